/*
 * Shows a date-time parameter as a button editor carrying the icon_datetime_normal drawable,
 * passing value, hint and click listener calls straight through to that editor.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherButtonEditor;
import com.fr.android.stable.IFResourceUtil;

public class IFFormParaDateTimeAttacher extends IFAbsFormParaWidgetAttacher {

    private IFParaWidgetAttacherButtonEditor dateText;

    public IFFormParaDateTimeAttacher(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dateText = new IFParaWidgetAttacherButtonEditor(context);
        dateText.setButtonResource(IFResourceUtil.getDrawableId(context, "icon_datetime_normal"));
        addView(dateText);

    }

    @Override
    public String getValue() {
        return dateText.getValue();
    }

    @Override
    public void setValue(String value) {
        // Unlike the drop-down attacher, the value is passed through unchanged.
        dateText.setValue(value);
    }

    @Override
    public void setHint(String hint) {
        dateText.setHint(hint);
    }

    @Override
    public void setClicklistener(OnClickListener clicklistener) {
        dateText.setClicklistener(clicklistener);
    }
}

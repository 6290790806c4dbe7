/*
 * Pad variant of the date-time attacher: a button editor with the icon_datetime_normal drawable,
 * to which value, hint and click listener calls pass straight through. The first usable width and
 * height it receives are forwarded to the editor, only once.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.view.ViewGroup;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherButtonEditor4Pad;
import com.fr.android.stable.IFResourceUtil;

public class IFFormParaDateTimeAttacher4Pad extends IFAbsFormParaWidgetAttacher {

    private IFParaWidgetAttacherButtonEditor4Pad dateText;
    /**
     * Becomes true after the first forward of a positive width; later size changes are ignored.
     */
    private boolean refresh = false;

    public IFFormParaDateTimeAttacher4Pad(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dateText = new IFParaWidgetAttacherButtonEditor4Pad(context);
        dateText.setButtonResource(IFResourceUtil.getDrawableId(context, "icon_datetime_normal"));
        addView(dateText);

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        //控件未赋值前是0
        if (dateText != null && !refresh && params.width > 0) {
            dateText.setSize(params.width, params.height);
            refresh = true;
        }
    }

    @Override
    public String getValue() {
        return dateText.getValue();
    }

    @Override
    public void setValue(String value) {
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

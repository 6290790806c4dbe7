/*
 * Shows a drop-down multi-choice parameter as a button editor with the icon_down_normal drawable.
 * Hint and click listener calls pass straight through, while setValue rewrites the comma
 * separators before display.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherButtonEditor;
import com.fr.android.stable.IFResourceUtil;

public class IFFormParaDropdownCheckboxAttacher extends IFAbsFormParaWidgetAttacher {
    private IFParaWidgetAttacherButtonEditor text;

    public IFFormParaDropdownCheckboxAttacher(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        text = new IFParaWidgetAttacherButtonEditor(context);
        text.setButtonResource(IFResourceUtil.getDrawableId(context, "icon_down_normal"));
        addView(text);
    }

    @Override
    public String getValue() {
        return text.getValue();
    }

    @Override
    public void setValue(String value) {
        // Values that IFStringUtils.isEmpty reports as empty go through unchanged, so replace is
        // never called on them.
        if (IFStringUtils.isEmpty(value)) {
            text.setValue(value);
        } else {
            // Every comma becomes the 、 mark, e.g. "A,B,C" is shown as "A、B、C".
            text.setValue(value.replace(",", "、"));
        }
    }

    @Override
    public void setHint(String hint) {
        text.setHint(hint);
    }

    @Override
    public void setClicklistener(OnClickListener clicklistener) {
        text.setClicklistener(clicklistener);
    }
}

/*
 * Pad variant of the drop-down check-box attacher: a button editor with the icon_down_normal
 * drawable, passing hint and click listener calls through and rewriting comma separators in
 * setValue. The first usable width and height it receives are forwarded to the editor, only once.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.view.ViewGroup;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherButtonEditor4Pad;
import com.fr.android.stable.IFResourceUtil;

public class IFFormParaDropdownCheckboxAttacher4Pad extends IFAbsFormParaWidgetAttacher {
    private IFParaWidgetAttacherButtonEditor4Pad text;
    /**
     * Becomes true after the first forward of a positive width; later size changes are ignored.
     */
    private boolean refresh = false;
    public IFFormParaDropdownCheckboxAttacher4Pad(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        text = new IFParaWidgetAttacherButtonEditor4Pad(context);
        text.setButtonResource(IFResourceUtil.getDrawableId(context, "icon_down_normal"));
        addView(text);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        //控件未赋值前是0
        if (text != null && !refresh && params.width > 0) {
            text.setSize(params.width, params.height);
            refresh = true;
        }
    }

    @Override
    public String getValue() {
        return text.getValue();
    }

    @Override
    public void setValue(String value) {
        // Values that IFStringUtils.isEmpty reports as empty pass through unchanged, so replace is
        // never called on them.
        if (IFStringUtils.isEmpty(value)) {
            text.setValue(value);
        } else {
            // Every comma becomes the 、 mark, e.g. "1,2" is shown as "1、2".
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

/*
 * Pad variant of the form button: one centred simple editor drawn with the button_searchs_normal
 * drawable, with getValue, setText and setClicklistener forwarded to it. It also passes the first
 * usable width and height it receives on to the editor, only once.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherSimpleEditor4Pad;
import com.fr.android.stable.IFResourceUtil;

public class IFFormParaButtonAttacher4Pad extends IFAbsFormParaWidgetAttacher {

    private IFParaWidgetAttacherSimpleEditor4Pad text;
    /**
     * Becomes true after the first forward of a positive width, so later layout changes do not
     * resize the editor.
     */
    private boolean refresh = false;

    public IFFormParaButtonAttacher4Pad(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER);
        text = new IFParaWidgetAttacherSimpleEditor4Pad(context);
        text.setCenter(true);
        text.setEditorResource(IFResourceUtil.getDrawableId(context, "button_searchs_normal"));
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
    public void setText(String name) {
        text.setValue(name);
    }

    @Override
    public void setClicklistener(OnClickListener clicklistener) {
        text.setClicklistener(clicklistener);
    }
}

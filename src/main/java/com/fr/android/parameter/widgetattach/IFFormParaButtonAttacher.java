/*
 * Presents a full-size form button as one centred simple editor drawn with the
 * button_searchs_normal drawable; getValue, setText and setClicklistener all pass straight through
 * to that editor.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherSimpleEditor;
import com.fr.android.stable.IFResourceUtil;

public class IFFormParaButtonAttacher extends IFAbsFormParaWidgetAttacher {

    private IFParaWidgetAttacherSimpleEditor text;

    public IFFormParaButtonAttacher(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        text = new IFParaWidgetAttacherSimpleEditor(context);
        text.setCenter(true);
        text.setEditorResource(IFResourceUtil.getDrawableId(context, "button_searchs_normal"));
        addView(text);
    }

    @Override
    public String getValue() {
        return text.getValue();
    }

    @Override
    public void setText(String name) {
        // The button's caption is stored as the editor's value, and getValue reads it back from
        // the same editor.
        text.setValue(name);
    }

    @Override
    public void setClicklistener(OnClickListener clicklistener) {
        text.setClicklistener(clicklistener);
    }
}

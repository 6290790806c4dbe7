/*
 * Wraps one toggle editor that lists items with the icon_many_press and icon_many_normal drawables
 * as its checked and unchecked marks. Value, delimiter and click listener calls pass through to
 * it. The last value set is cached so that it can be applied again whenever the item list is
 * replaced.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherToggleEditor;
import com.fr.android.stable.IFResourceUtil;

import java.util.ArrayList;

public class IFFormParaCheckbocGroupAttacher extends IFAbsFormParaWidgetAttacher {

    private IFParaWidgetAttacherToggleEditor editor;
    /**
     * Starts empty, so calling setItems before any setValue applies an empty value.
     */
    private String value = "";

    public IFFormParaCheckbocGroupAttacher(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editor = new IFParaWidgetAttacherToggleEditor(context);
        editor.setCheckedIcon(IFResourceUtil.getDrawableId(context, "icon_many_press"));
        editor.setUncheckedIcon(IFResourceUtil.getDrawableId(context, "icon_many_normal"));
        addView(editor);
    }

    @Override
    public void setItems(ArrayList<String> items) {
        editor.setItems(items);
        // Re-sending the cached value after new items keeps the selection chosen through setValue
        // when items arrive later; items must go in first, then the value.
        editor.setValue(value);
    }

    @Override
    public String getValue() {
        return editor.getValue();
    }

    @Override
    public void setValue(String value) {
        // Cached here as well as forwarded, so the next setItems can apply it again.
        this.value = value;
        editor.setValue(value);
    }

    @Override
    public void setDelimiter(String delimiter) {
        editor.setDelimiter(delimiter);
    }

    @Override
    public void setHint(String hint) {
    }

    @Override
    public void setClicklistener(OnClickListener clicklistener) {
        editor.setClicklistener(clicklistener);
    }
}

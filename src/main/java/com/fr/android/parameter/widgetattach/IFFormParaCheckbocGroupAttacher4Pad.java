/*
 * Pad variant of the check-box group: one toggle editor shows the items with the icon_many_press
 * and icon_many_normal drawables as checked and unchecked marks, and value, delimiter and click
 * calls pass through to it. The last value set is cached and applied again after each setItems.
 * The first usable width and height are forwarded to the editor, only once.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.view.ViewGroup;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherToggleEditor4Pad;
import com.fr.android.stable.IFResourceUtil;

import java.util.ArrayList;

public class IFFormParaCheckbocGroupAttacher4Pad extends IFAbsFormParaWidgetAttacher {

    private IFParaWidgetAttacherToggleEditor4Pad editor;
    private String value = "";
    /**
     * Becomes true after the first forward of a positive width; later size changes are not passed
     * on.
     */
    private boolean refresh = false;

    public IFFormParaCheckbocGroupAttacher4Pad(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editor = new IFParaWidgetAttacherToggleEditor4Pad(context);
        editor.setCheckedIcon(IFResourceUtil.getDrawableId(context, "icon_many_press"));
        editor.setUncheckedIcon(IFResourceUtil.getDrawableId(context, "icon_many_normal"));
        addView(editor);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        //控件未赋值前是0
        if (editor != null && !refresh && params.width > 0) {
            editor.setSize(params.width, params.height);
            refresh = true;
        }
    }

    @Override
    public void setItems(ArrayList<String> items) {
        editor.setItems(items);
        // Applies the cached value after the new items, so a selection set earlier survives an
        // item update.
        editor.setValue(value);
    }

    @Override
    public String getValue() {
        return editor.getValue();
    }

    @Override
    public void setValue(String value) {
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

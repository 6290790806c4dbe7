/*
 * Shows a combo widget's selected value as text in a dropdown attacher view, either the phone or
 * the pad variant, and reads and writes that text through it. createRenderer builds the view once
 * and fills its hint from "watermark" and its first text from the real value mapped to its shown
 * text. setText and getText work on the same attacher, so they need createRenderer to have run
 * first.
 */
package com.fr.android.form.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.parameter.widgetattach.IFAbsFormParaWidgetAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaDropdownCheckboxAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaDropdownCheckboxAttacher4Pad;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 下拉框、下拉复选框、下拉树控件: 显示所选值的文本, 点击时布局打开选择编辑器
 */
public class IFComboBox extends IFValueWidget {

    private IFAbsFormParaWidgetAttacher comboBox;

    public IFComboBox(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject options) {
        // The null check keeps one attacher per widget, so a later createRenderer call returns the
        // same view with its current text instead of rebuilding it.
        if (comboBox == null) {
            if (usePadLayoutView()) {
                comboBox = new IFFormParaDropdownCheckboxAttacher4Pad(context);
            } else {
                comboBox = new IFFormParaDropdownCheckboxAttacher(context);
            }
            comboBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            comboBox.setHint(options.optString("watermark"));
            // value keeps the real value while the view shows toShowText of it; e.g. if
            // realValue2Show maps "1" to "North", the field holds "1" and the view shows "North".
            value = initialValue(options);
            comboBox.setValue(toShowText(value));
        }
        return comboBox;
    }

    @Override
    public void setText(String text) {
        comboBox.setValue(text);
    }

    @Override
    public String getText() {
        return comboBox.getValue();
    }

    @Override
    public boolean hasEditor() {
        return true;
    }
}

/*
 * Wraps a CoreTextArea filled with the widget's value and watermark, sets its input field's
 * keyboard for the password and number types, and forwards edits to doWhenEdited. The display
 * value and the submitted value are the same text.
 */
package com.fr.android.parameter.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.parameter.ui.widget.core.CoreTextArea;
import com.fr.android.parameter.utils.IFParaEditListener;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 文本框、文本域、密码框、数字框的编辑器
 */
public class IFParaTextEditor extends IFParaBaseEditor {

    private CoreTextArea textArea;

    public IFParaTextEditor(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject options,
                            String sessionID, IFParaEditListener editListener) {
        super(context, jsCx, scope, options, sessionID, editListener);
        textArea = new CoreTextArea(context, this.options.optString("value"), this.options.optString("watermark"));
        textArea.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 文本框的第一个子控件就是输入框
        EditText input = (EditText) textArea.getChildAt(0);
        String type = getType();
        // Password hides the typed characters, and number allows decimals and a sign. Other types
        // keep the text area's own input type.
        if (IFComparatorUtils.equals("password", type)) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (IFComparatorUtils.equals("number", type)) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        textArea.setEditListener(new IFParaEditListener() {
            @Override
            public void onValueEdited() {
                doWhenEdited();
            }
        });
        addView(textArea);
    }

    @Override
    public String getValue() {
        return textArea.getValue();
    }

    @Override
    public String getRealValue() {
        // Same text as getValue, because this editor has no separate display form.
        return textArea.getValue();
    }

    @Override
    public void clean() {
        // Clears the text without calling doWhenEdited.
        textArea.setValue("");
    }

    @Override
    public void hideKeyboard() {
        // Delegates to the text area, which holds the input field.
        textArea.hideKeyboard();
    }
}

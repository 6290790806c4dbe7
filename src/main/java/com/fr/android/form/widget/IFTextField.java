/*
 * Displays a text-like widget's value in a padded TextView, choosing single or multiple lines and
 * password masking from the "type" option. createRenderer builds the view once and sets its first
 * text from initialValue. setText and getText then work on the same view, and hasEditor returns
 * true.
 */
package com.fr.android.form.widget;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 文本、多行文本、密码、数字控件: 显示当前值, 点击时布局打开对应的编辑器
 */
public class IFTextField extends IFValueWidget {

    private TextView textView;

    public IFTextField(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject options) {
        if (textView == null) {
            textView = new TextView(context);
            int padding = IFHelper.dip2px(context, 8);
            // Padding is horizontal only, so vertical placement is left to the gravity chosen
            // below.
            textView.setPadding(padding, 0, padding, 0);
            textView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
            textView.setTextSize(options.optInt("fontsize", IFUIConstants.TEXT_SIZE));
            textView.setHint(options.optString("watermark"));
            // Only type "textarea" wraps and is top-aligned; any other type, or none, stays on one
            // vertically centered line.
            boolean multiLine = IFStringUtils.equals(options.optString("type"), "textarea");
            textView.setSingleLine(!multiLine);
            textView.setGravity(multiLine ? Gravity.TOP | Gravity.LEFT : Gravity.CENTER_VERTICAL | Gravity.LEFT);
            if (IFStringUtils.equals(options.optString("type"), "password")) {
                // Masking changes only how the text is drawn; getText still returns the plain
                // characters.
                textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            value = initialValue(options);
            // The real value is shown directly here, not mapped through toShowText.
            textView.setText(value);
        }
        return textView;
    }

    @Override
    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public String getText() {
        return textView.getText().toString();
    }

    @Override
    public boolean hasEditor() {
        return true;
    }
}

/*
 * Shows a widget's text in a plain TextView, left-aligned and vertically centered, with no editor.
 * createRenderer builds the view once from the font size and shown value in the options; setText
 * and getText then work on that view, and isPlain returns true for it.
 */
package com.fr.android.form.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fr.android.stable.IFUIConstants;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 标签控件: 只显示文本, 没有编辑器
 */
public class IFLabel extends IFWidgetCollector {

    private TextView labelView;

    public IFLabel(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject options) {
        if (labelView == null) {
            labelView = new TextView(context);
            labelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            labelView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
            // fontsize falls back to the shared default when absent, and setTextSize(float) reads
            // the number as sp.
            labelView.setTextSize(options.optInt("fontsize", IFUIConstants.TEXT_SIZE));
            labelView.setText(valueInShow(options));
        }
        return labelView;
    }

    @Override
    public void setText(String text) {
        labelView.setText(text);
    }

    @Override
    public String getText() {
        // The TextView holds a CharSequence, so converting it to a String drops any styling spans.
        return labelView.getText().toString();
    }

    @Override
    public boolean isPlain() {
        return true;
    }
}

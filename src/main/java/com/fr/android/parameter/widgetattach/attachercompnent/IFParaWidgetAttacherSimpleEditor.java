/*
 * Single TextView filling a LinearLayout, for widgets that only show text. Unlike the button
 * editor, the click listener and background resource go on the TextView rather than the container,
 * and there is no hint setter.
 */
package com.fr.android.parameter.widgetattach.attachercompnent;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

/**
 * 表单控件上只显示一段文字的部件(按钮、标签等)
 */
public class IFParaWidgetAttacherSimpleEditor extends LinearLayout {

    protected TextView textView;

    public IFParaWidgetAttacherSimpleEditor(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView = new TextView(context);
        // Fills the container, so taps anywhere inside land on the TextView that holds the
        // listener.
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int padding = IFHelper.dip2px(context, IFUIConstants.FORM_WIDGET_PADDING_HORIZONTAL);
        textView.setPadding(padding, 0, padding, 0);
        addView(textView);
    }

    public void setCenter(boolean center) {
        // true centres both ways; false keeps only vertical centring, the constructor's default.
        textView.setGravity(center ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
    }

    public void setEditorResource(int resId) {
        textView.setBackgroundResource(resId);
    }

    public String getValue() {
        // Returns the displayed text; empty text gives an empty string.
        return String.valueOf(textView.getText());
    }

    public void setValue(String value) {
        textView.setText(value);
    }

    public void setClicklistener(View.OnClickListener listener) {
        textView.setOnClickListener(listener);
    }
}

/*
 * Horizontal row of a single-line text field and a fixed square icon, on the normal border
 * background. The displayed text is the value: setValue and getValue go straight to the TextView.
 * setClicklistener puts the listener on the whole row, so taps on the text or the icon reach it.
 */
package com.fr.android.parameter.widgetattach.attachercompnent;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * 表单控件上的文本框加尾部图标(日期、下拉等), 点击打开编辑器
 */
public class IFParaWidgetAttacherButtonEditor extends LinearLayout {

    protected TextView textView;
    protected ImageView button;

    public IFParaWidgetAttacherButtonEditor(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Fills its parent by default; the pad subclass replaces these params with a fixed size.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_border_bg_normal"));

        textView = new TextView(context);
        // Zero width with weight 1 makes the text take only the space left after the icon, so long
        // text is cut rather than pushing the icon out.
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        textLp.weight = 1;
        textView.setLayoutParams(textLp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        textView.setHintTextColor(IFUIConstants.TEXT_COLOR_LIGHT);
        textView.setSingleLine(true);
        // A single line with an end ellipsis keeps long values within the row's height.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int padding = IFHelper.dip2px(context, IFUIConstants.FORM_WIDGET_PADDING_HORIZONTAL);
        textView.setPadding(padding, 0, padding, 0);
        addView(textView);

        button = new ImageView(context);
        int size = IFHelper.dip2px(context, IFUIConstants.PARA_ICON_WIDTH);
        // Square icon of PARA_ICON_WIDTH dp on each side; it shows nothing until setButtonResource
        // is called.
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        addView(button);
    }

    public void setButtonResource(int resId) {
        button.setImageResource(resId);
    }

    public String getValue() {
        // getText never returns null, so an empty field reads back as an empty string.
        return String.valueOf(textView.getText());
    }

    public void setValue(String value) {
        textView.setText(value);
    }

    public void setHint(String hint) {
        textView.setHint(hint);
    }

    public void setClicklistener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}

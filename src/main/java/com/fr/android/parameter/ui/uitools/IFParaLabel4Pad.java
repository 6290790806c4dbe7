/*
 * A vertical pair of text views: a dark parameter name above a blue current value, with left and
 * right padding from a shared constant. setTitle and setValue only replace the two texts.
 */
package com.fr.android.parameter.ui.uitools;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

/**
 * 平板上的一个参数标签: 参数名和当前值。参数点击时记下它(IFParameter.didClickItem)。
 */
public class IFParaLabel4Pad extends LinearLayout {

    private TextView titleView;
    private TextView valueView;

    public IFParaLabel4Pad(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // dip2px converts the dp constant to pixels for this screen.
        int padding = IFHelper.dip2px(context, IFUIConstants.PADDING_LABEL_LEFT_RIGHT);
        setPadding(padding, 0, padding, 0);
        titleView = new TextView(context);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        valueView = new TextView(context);
        valueView.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        addView(titleView);
        addView(valueView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }
}

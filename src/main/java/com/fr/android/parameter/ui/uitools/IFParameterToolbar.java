/*
 * White bar with cancel on the left, a centered localized title, confirm on the right and a gray
 * bottom line. createButton builds both side buttons the same way; they differ only in text and
 * side rule. The confirm listener is also kept in a field so doOk can run it without a tap. The
 * cancel listener is only set on its button.
 */
package com.fr.android.parameter.ui.uitools;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

/**
 * 参数界面的标题栏: 左边取消, 中间标题, 右边确定(查询)
 */
public class IFParameterToolbar extends RelativeLayout {

    private static final int TOOLBAR_HEIGHT = 44;

    private TextView cancelButton;
    private TextView titleView;
    private TextView okButton;
    /**
     * Kept so doOk can call it; null until setOnOkListener is called.
     */
    private View.OnClickListener okListener;

    public IFParameterToolbar(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, TOOLBAR_HEIGHT)));
        setBackgroundColor(Color.WHITE);

        cancelButton = createButton(context, IFInternationalUtil.getString(context, "fr_cancel"), RelativeLayout.ALIGN_PARENT_LEFT);
        okButton = createButton(context, IFInternationalUtil.getString(context, "fr_confirm_sure"), RelativeLayout.ALIGN_PARENT_RIGHT);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(IFUIConstants.TITLE_SIZE);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        // Default text until setTitle replaces it.
        titleView.setText(IFInternationalUtil.getString(context, "fr_select_parameter_condition"));
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleLp);

        ImageView line = new ImageView(context);
        RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFUIConstants.LINE_HEIGHT);
        lineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line.setLayoutParams(lineLp);
        line.setBackgroundColor(Color.LTGRAY);

        // Added in this order, so the bottom line is drawn over the other views where they meet.
        addView(cancelButton);
        addView(titleView);
        addView(okButton);
        addView(line);
    }

    /**
     * Shared by cancel and confirm: blue, centered, padded on both sides, full height and pinned
     * to the side given by alignRule, such as ALIGN_PARENT_LEFT for cancel.
     */
    private TextView createButton(Context context, String text, int alignRule) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        button.setTextSize(IFUIConstants.BUTTON_SIZE);
        button.setGravity(Gravity.CENTER);
        int padding = IFHelper.dip2px(context, IFUIConstants.PADDING_LABEL_LEFT_RIGHT);
        button.setPadding(padding, 0, padding, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(alignRule);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        button.setLayoutParams(lp);
        return button;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnOkListener(View.OnClickListener listener) {
        // Replacing the listener changes both the button's click handler and what doOk runs.
        this.okListener = listener;
        okButton.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * 与点击确定相同
     */
    public void doOk() {
        // Does nothing until a confirm listener has been set.
        if (okListener != null) {
            okListener.onClick(okButton);
        }
    }
}

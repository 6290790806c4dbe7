/*
 * Fixed-height white bar laid out relatively. It holds a square back icon on the left, a centered
 * single-line title, a clean text on the right that stays hidden until a clean listener is set,
 * and a gray line along the bottom. A back tap and doBack both run the registered back listeners
 * in the order they were added. The clean button holds a single listener, and each call replaces
 * it.
 */
package com.fr.android.parameter.ui.uitools;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑器的标题栏: 左边返回, 中间标题, 右边清空
 */
public class IFParaTitle extends RelativeLayout {

    /**
     * Bar height in dp. It is also the back button's width, so that button is square.
     */
    private static final int TITLE_HEIGHT = 44;

    private ImageView backButton;
    private TextView titleView;
    private TextView cleanButton;
    private List<View.OnClickListener> backListeners = new ArrayList<View.OnClickListener>();

    public IFParaTitle(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, TITLE_HEIGHT)));
        setBackgroundColor(Color.WHITE);
        initBack(context);
        initTitle(context);
        initClean(context);
        initLine(context);
    }

    private void initBack(Context context) {
        backButton = new ImageView(context);
        backButton.setImageResource(IFResourceUtil.getDrawableId(context, "icon_leftblue_normal"));
        int padding = IFHelper.dip2px(context, IFUIConstants.BACK_BUTTON_PADDING);
        backButton.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(IFHelper.dip2px(context, TITLE_HEIGHT), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton.setLayoutParams(lp);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        addView(backButton);
    }

    private void initTitle(Context context) {
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(IFUIConstants.TITLE_SIZE);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        titleView.setSingleLine(true);
        // Long titles end in an ellipsis instead of wrapping.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Margins of one title-button width on each side keep the centered text clear of the back
        // and clean buttons.
        lp.leftMargin = IFHelper.dip2px(context, IFUIConstants.WIDTH_TITLE_BUTTON);
        lp.rightMargin = IFHelper.dip2px(context, IFUIConstants.WIDTH_TITLE_BUTTON);
        titleView.setLayoutParams(lp);
        addView(titleView);
    }

    private void initClean(Context context) {
        cleanButton = new TextView(context);
        cleanButton.setText(IFInternationalUtil.getString(context, "fr_para_clear"));
        cleanButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        cleanButton.setTextSize(IFUIConstants.TEXT_SIZE_SETTING_PANE_BUTTON);
        cleanButton.setGravity(Gravity.CENTER);
        cleanButton.setPadding(0, 0, IFHelper.dip2px(context, IFUIConstants.PADDING_LABEL_LEFT_RIGHT), 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        cleanButton.setLayoutParams(lp);
        cleanButton.setVisibility(GONE);
        addView(cleanButton);
    }

    private void initLine(Context context) {
        ImageView line = new ImageView(context);
        // LINE_HEIGHT is used as given, without dip2px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFUIConstants.LINE_HEIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.LTGRAY);
        addView(line);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 设置了清空的处理才显示清空按钮
     */
    public void addOnCleanListener(View.OnClickListener listener) {
        cleanButton.setOnClickListener(listener);
        // Passing null hides the button again.
        cleanButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void addOnBackListener(View.OnClickListener listener) {
        // Back listeners only accumulate: nothing removes them, and null is ignored.
        if (listener != null) {
            backListeners.add(listener);
        }
    }

    /**
     * 与点击返回按钮相同
     */
    public void doBack() {
        // Iterates over a copy, so a listener that adds another back listener while running does
        // not break the loop; the added one runs only on a later back. Each listener receives the
        // back button as its view.
        List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>(backListeners);
        for (View.OnClickListener listener : listeners) {
            listener.onClick(backButton);
        }
    }
}

/*
 * Builds one row of a contents list in code: a round cover on the left, then a column with a top
 * divider line above a horizontal row holding the name, an optional time hint and an update red
 * dot. The constructor runs initBaseLayout, initViewContent and initViewLayout in that order, so a
 * subclass can create extra views in initViewContent and attach them in initViewLayout. Each view
 * must exist before the layout step adds it. The public setters null-check their view before using
 * it.
 */
package com.fr.android.app.contents.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.CircleImageView;

/**
 * 目录列表的一行: 封面, 名称, 刷新时间提示, 分隔线和更新红点
 */
public class IFContentsBaseItem extends LinearLayout {

    /**
     * Sizes are in dp and are converted with dip2px where they are used.
     */
    private static final int COVER_SIZE = 40;
    private static final int PADDING = 5;
    private static final int RED_DOT_SIZE = 10;

    protected LinearLayout checkBoxLayout;
    protected LinearLayout coverLayout;
    protected LinearLayout textLayout;
    protected ImageView checkBox;
    protected ImageView coverView;
    protected View lineView;
    protected TextView textView;
    protected TextView timeHint;
    protected ImageView updateMark;

    /**
     * 子类重写这三步, 它们在构造函数里依次执行
     */
    public IFContentsBaseItem(Context context) {
        // These hooks run inside the superclass constructor, before any subclass instance field
        // initializers, so an override must not rely on subclass instance fields.
        super(context);
        initBaseLayout();
        initViewContent();
        initViewLayout();
    }

    protected void initBaseLayout() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    protected void initViewContent() {
        int padding = IFHelper.dip2px(getContext(), PADDING);

        coverLayout = new LinearLayout(getContext());
        coverLayout.setGravity(Gravity.CENTER);
        // Horizontal padding is twice the vertical: with PADDING at 5 dp that is 10 dp left and
        // right and 5 dp top and bottom.
        coverLayout.setPadding(padding * 2, padding, padding * 2, padding);
        coverLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        int coverSize = IFHelper.dip2px(getContext(), COVER_SIZE);
        CircleImageView circleImageView = new CircleImageView(getContext());
        circleImageView.setBorderColor(Color.WHITE);
        circleImageView.setBorderWidth(IFHelper.dip2px(getContext(), 1));
        // The cover is a fixed 40 dp square drawn as a circle with a 1 dp white border.
        circleImageView.setLayoutParams(new LinearLayout.LayoutParams(coverSize, coverSize));
        coverView = circleImageView;

        textLayout = new LinearLayout(getContext());
        textLayout.setOrientation(VERTICAL);
        // Width 0 with weight 1 gives the text column all the width left after the cover and any
        // view a subclass adds.
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        lineView = new View(getContext());
        lineView.setBackgroundColor(IFUIConstants.DIVIDING_LINE_GREY);
        lineView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, IFUIConstants.LINE_HEIGHT));

        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(IFUIConstants.TEXT_SIZE);
        textView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        textView.setPadding(0, 0, padding, 0);
        // The same weight approach inside the row: the name takes what the time hint and red dot
        // leave, and is ellipsized at the end.
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        // A separate hook lets subclasses build a different time hint. initViewLayout adds
        // timeHint, so an override must still assign it.
        initTimeHint();

        updateMark = new ImageView(getContext());
        int dotSize = IFHelper.dip2px(getContext(), RED_DOT_SIZE);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
        // A right margin of three times the padding (15 dp) keeps the dot away from the row edge.
        dotParams.setMargins(0, 0, padding * 3, 0);
        updateMark.setLayoutParams(dotParams);
        updateMark.setImageDrawable(IFResourceUtil.getDrawableById(getContext(), "update_decoration"));
        // Stays hidden until setUpdated(true).
        updateMark.setVisibility(GONE);
    }

    protected void initTimeHint() {
        timeHint = new TextView(getContext());
        timeHint.setSingleLine();
        timeHint.setTextSize(11);
        timeHint.setTextColor(IFUIConstants.TEXT_COLOR_LIGHT);
        timeHint.setGravity(Gravity.CENTER_VERTICAL);
        timeHint.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        timeHint.setVisibility(GONE);
    }

    protected void initViewLayout() {
        coverLayout.addView(coverView);
        addView(coverLayout);

        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        row.addView(textView);
        row.addView(timeHint);
        row.addView(updateMark);

        // The divider is added first so it sits at the top of the text column and does not extend
        // under the cover.
        textLayout.addView(lineView);
        textLayout.addView(row);
        addView(textLayout);
    }

    public void setNoLine(boolean isNoLine) {
        if (lineView != null) {
            // INVISIBLE rather than GONE keeps the line's height, so a row with its line hidden
            // stays the same height as the others.
            lineView.setVisibility(isNoLine ? INVISIBLE : VISIBLE);
        }
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * 空的提示不显示
     */
    public void setTimeHint(String hint) {
        if (timeHint != null) {
            timeHint.setText(hint);
            // The text is always set; IFStringUtils.isEmpty only decides whether the view shows.
            timeHint.setVisibility(IFStringUtils.isEmpty(hint) ? GONE : VISIBLE);
        }
    }

    public void setUpdated(boolean isUpdated) {
        if (updateMark != null) {
            updateMark.setVisibility(isUpdated ? VISIBLE : GONE);
        }
    }

    public CircleImageView getCoverView() {
        // Returns null if coverView is not a CircleImageView; the adapters pass the result
        // straight to IFImageHelper.
        return coverView instanceof CircleImageView ? (CircleImageView) coverView : null;
    }
}

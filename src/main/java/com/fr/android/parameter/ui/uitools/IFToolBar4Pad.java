/*
 * Builds the tablet toolbar in its constructor by adding children left to right: a back icon, a
 * title that takes the spare width, a text page button, then filter, collect, share, save and
 * submit icons. The filter and collect icons go into the inherited fields, so the base class hide
 * methods can reach them. Callers wire each button through its own setOn...Listener and can remove
 * the page, save or submit button afterwards. Every child exists once the constructor returns, and
 * the setters and hide methods here rely on that.
 */
package com.fr.android.parameter.ui.uitools;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * 平板上报表和表单的顶部工具栏: 返回、标题, 右侧翻页、筛选、收藏、分享、暂存、提交
 */
public class IFToolBar4Pad extends IFToolBar {

    /**
     * Toolbar height in dp, converted to pixels with IFHelper.dip2px for the layout params set in
     * the constructor.
     */
    private static final int TOOLBAR_HEIGHT = 50;
    /**
     * Width and height in dp of each square icon made by createIcon.
     */
    private static final int ICON_SIZE = 44;

    private ImageView backButton;
    private TextView titleView;
    private TextView pageButton;
    private ImageView shareButton;
    private ImageView submitButton;
    private ImageView saveButton;

    public IFToolBar4Pad(Context context, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // The bar fills the parent's width at a fixed height of TOOLBAR_HEIGHT dp.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, TOOLBAR_HEIGHT)));

        backButton = createIcon(context, "icon_leftblue_normal");
        addView(backButton);

        titleView = new TextView(context);
        // Zero width with weight 1 gives the title all the space left after the fixed-size
        // children, which pushes the page button and icons to the right edge. Single line with an
        // end ellipsis keeps a long title from growing the bar.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLp.weight = 1;
        titleView.setLayoutParams(titleLp);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(IFUIConstants.TITLE_SIZE);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(title);
        addView(titleView);

        pageButton = new TextView(context);
        pageButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageButton.setGravity(Gravity.CENTER);
        pageButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        pageButton.setTextSize(IFUIConstants.TEXT_SIZE_SETTING_PANE_BUTTON);
        int padding = IFHelper.dip2px(context, IFUIConstants.PADDING_LABEL_LEFT_RIGHT);
        pageButton.setPadding(padding, 0, padding, 0);
        pageButton.setText(IFInternationalUtil.getString(context, "fr_para_page"));
        addView(pageButton);

        // Stored in the inherited fields rather than in local ones so that IFToolBar.hideFilter
        // and hideCollect can hide them.
        filterButton = createIcon(context, "fr_para_toolbar_filter");
        addView(filterButton);
        collectButton = createIcon(context, "fr_para_toolbar_collect");
        addView(collectButton);
        shareButton = createIcon(context, "fr_para_toolbar_share");
        addView(shareButton);
        saveButton = createIcon(context, "icon_temporary_save");
        addView(saveButton);
        submitButton = createIcon(context, "icon_sure_submit");
        addView(submitButton);
    }

    /**
     * Makes an ICON_SIZE dp square ImageView with equal padding on every side and a drawable
     * looked up by name, so every toolbar icon has the same size.
     */
    private ImageView createIcon(Context context, String drawableName) {
        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, ICON_SIZE), IFHelper.dip2px(context, ICON_SIZE)));
        int padding = IFHelper.dip2px(context, IFUIConstants.PADDING_REPORT_ICON_TOOL_BAR);
        icon.setPadding(padding, padding, padding, padding);
        icon.setImageResource(IFResourceUtil.getDrawableId(context, drawableName));
        return icon;
    }

    /**
     * Hiding is one-way: nothing in the toolbar sets submit, save or page back to visible.
     */
    public void hideSubmit() {
        submitButton.setVisibility(GONE);
    }

    public void hideSave() {
        saveButton.setVisibility(GONE);
    }

    public void hidePage() {
        pageButton.setVisibility(GONE);
    }

    /**
     * The cast holds because the constructor fills collectButton with an ImageView from
     * createIcon.
     */
    public void setCollectIcon(int resId) {
        ((ImageView) collectButton).setImageResource(resId);
    }

    public void setOnBackListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setOnPageChooserListener(View.OnClickListener listener) {
        pageButton.setOnClickListener(listener);
    }

    public void setOnFilterListener(View.OnClickListener listener) {
        filterButton.setOnClickListener(listener);
    }

    public void setOnCollectListener(View.OnClickListener listener) {
        collectButton.setOnClickListener(listener);
    }

    public void setOnShareListener(View.OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    public void setOnSubmitListener(View.OnClickListener listener) {
        submitButton.setOnClickListener(listener);
    }

    public void setOnSaveListener(View.OnClickListener listener) {
        saveButton.setOnClickListener(listener);
    }
}

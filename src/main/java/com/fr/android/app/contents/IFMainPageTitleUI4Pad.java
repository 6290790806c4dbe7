/*
 * Builds the pad home page's action bar in code: a title pinned left, two tab labels centered, and
 * a right-hand row holding the search bar, an edit text button and an options icon. Callers attach
 * click listeners through the setOnClick methods, then call clickIndex or clickLike to recolor the
 * tabs and switch which right-hand controls show. The searching flag is shared state: the wrapped
 * search listener sets and clears it, and exitSearchAndHideInput reads it before each tab switch.
 */
package com.fr.android.app.contents;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * pad主页的ActionBar: 左边标题, 中间首页和收藏两个标签, 右边搜索, 编辑(收藏夹)和选项
 */
public class IFMainPageTitleUI4Pad extends RelativeLayout {

    /**
     * Widths are in dp and go through IFHelper.dip2px before being used as pixel sizes.
     */
    private static final int TAB_WIDTH = 90;
    private static final int BUTTON_WIDTH = 60;

    private TextView titleView;
    private LinearLayout centerLayout;
    private TextView indexTab;
    private TextView likeTab;
    private IFSearchToolBar4Pad searchToolBar;
    private TextView editButton;
    private ImageView optionsButton;
    /**
     * Becomes true the first time the search field gains focus and stays true until the search bar
     * reports onExitSearch; losing focus alone does not clear it.
     */
    private boolean searching = false;

    public IFMainPageTitleUI4Pad(Context context) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Used only as the title's left padding.
        int padding = IFHelper.dip2px(context, IFUIConstants.PADDING_HORIZONTAL);

        titleView = new TextView(context);
        titleView.setTextSize(IFUIConstants.TITLE_SIZE);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(padding, 0, 0, 0);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(ALIGN_PARENT_LEFT);
        titleView.setLayoutParams(titleParams);

        centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.HORIZONTAL);
        centerLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // CENTER_IN_PARENT centers the tab group in the whole bar, independent of how wide the
        // title or the right-hand row is.
        centerParams.addRule(CENTER_IN_PARENT);
        centerLayout.setLayoutParams(centerParams);
        // Both tabs start in the light color, so no tab looks selected until clickIndex or
        // clickLike runs.
        indexTab = createTab(context, "fr_index");
        likeTab = createTab(context, "fr_favorites");
        centerLayout.addView(indexTab);
        centerLayout.addView(likeTab);

        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightLayout.setLayoutParams(rightParams);

        searchToolBar = new IFSearchToolBar4Pad(context) {
        };

        editButton = new TextView(context);
        editButton.setGravity(Gravity.CENTER);
        editButton.setTextSize(IFUIConstants.BUTTON_SIZE);
        editButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        editButton.setText(IFInternationalUtil.getString(context, "fr_edit"));
        editButton.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, BUTTON_WIDTH), LayoutParams.MATCH_PARENT));
        // Edit and options start hidden. Edit appears only through clickLike, and options only
        // once setOnClickOptions receives a non-null listener.
        editButton.setVisibility(GONE);

        optionsButton = new ImageView(context);
        optionsButton.setScaleType(ImageView.ScaleType.CENTER);
        optionsButton.setImageResource(IFResourceUtil.getDrawableId(context, "fr_icon_setting"));
        optionsButton.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, BUTTON_WIDTH), LayoutParams.MATCH_PARENT));
        optionsButton.setVisibility(GONE);

        // The order of addView sets the left-to-right order inside the right row: search, then
        // edit, then options.
        rightLayout.addView(searchToolBar);
        rightLayout.addView(editButton);
        rightLayout.addView(optionsButton);

        // Children draw in the order they are added, so rightLayout draws over the title and tabs
        // wherever they overlap.
        addView(titleView);
        addView(centerLayout);
        addView(rightLayout);
    }

    /**
     * Builds one center tab. It is TAB_WIDTH dp wide and full bar height, takes its text from
     * IFInternationalUtil by the given key, and starts in the unselected light color.
     */
    private TextView createTab(Context context, String textName) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(IFUIConstants.BUTTON_SIZE);
        tab.setTextColor(IFUIConstants.TEXT_COLOR_LIGHT);
        tab.setText(IFInternationalUtil.getString(context, textName));
        tab.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, TAB_WIDTH), LayoutParams.MATCH_PARENT));
        return tab;
    }

    /**
     * 离线时不显示首页和收藏标签
     */
    public void changeCenterLayout(boolean show) {
        centerLayout.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnClickIndex(View.OnClickListener listener) {
        indexTab.setOnClickListener(listener);
    }

    public void setOnClickLike(View.OnClickListener listener) {
        likeTab.setOnClickListener(listener);
    }

    public void setOnClickOptions(View.OnClickListener listener) {
        optionsButton.setOnClickListener(listener);
        // Passing null both clears the listener and hides the button, so the button is visible
        // exactly when a handler is set.
        optionsButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setOnClickEdit(View.OnClickListener listener) {
        editButton.setOnClickListener(listener);
    }

    /**
     * 选中首页标签, 首页没有编辑
     */
    public void clickIndex(Activity activity) {
        // Ends any active search and hides the keyboard before the tab changes, so search input
        // does not carry over to the other tab.
        exitSearchAndHideInput(activity);
        indexTab.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        likeTab.setTextColor(IFUIConstants.TEXT_COLOR_LIGHT);
        searchToolBar.setVisibility(VISIBLE);
        // The index tab keeps the search bar visible and never shows the edit button.
        hideEdit();
    }

    /**
     * 选中收藏标签, 收藏夹可以编辑
     */
    public void clickLike(Activity activity) {
        exitSearchAndHideInput(activity);
        indexTab.setTextColor(IFUIConstants.TEXT_COLOR_LIGHT);
        likeTab.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        // The favorites tab hides search and resets the edit label to its non-editing text before
        // showing the button, so each entry to the tab starts with the "edit" label.
        searchToolBar.setVisibility(GONE);
        setEditing(false);
        editButton.setVisibility(VISIBLE);
    }

    public void hideEdit() {
        editButton.setVisibility(GONE);
    }

    /**
     * 收藏夹编辑时按钮为取消
     */
    public void setEditing(boolean editing) {
        // Changes only the label. The list's actual edit state is held elsewhere, for example in
        // IFCollectionAdapter.setInEdit.
        editButton.setText(IFInternationalUtil.getString(getContext(), editing ? "fr_cancel" : "fr_edit"));
    }

    public void setUITitle(String title) {
        titleView.setText(title);
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Delegates to the search bar. The searching flag is cleared only when the bar then calls
     * onExitSearch on the listener installed in setOnSearchListener.
     */
    public void exitSearch() {
        searchToolBar.exitSearch();
    }

    public void setOnSearchListener(final IFSearchToolBar4Pad.OnSearchListener onSearchListener) {
        // Wraps the given listener so this bar can track searching. If the outer listener is null,
        // events still update the flag but are not forwarded.
        searchToolBar.setOnSearchListener(new IFSearchToolBar4Pad.OnSearchListener() {
            @Override
            public void onFilterData(String filterStr) {
                if (onSearchListener != null) {
                    onSearchListener.onFilterData(filterStr);
                }
            }

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus sets the flag; a false value here leaves it unchanged.
                if (hasFocus) {
                    searching = true;
                }
                if (onSearchListener != null) {
                    onSearchListener.onFocusChange(view, hasFocus);
                }
            }

            @Override
            public void onExitSearch() {
                searching = false;
                if (onSearchListener != null) {
                    onSearchListener.onExitSearch();
                }
            }
        });
    }

    /**
     * Called by both tab clicks. If activity is null or nothing has focus, the keyboard step is
     * skipped; otherwise the soft input is hidden using the focused view's window token with flags
     * 0.
     */
    private void exitSearchAndHideInput(Activity activity) {
        if (searching) {
            exitSearch();
        }
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}

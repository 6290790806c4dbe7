/*
 * Builds the portrait phone form view as a vertical column: a title bar, a pull-to-refresh area
 * holding the form's layouts, and a bottom toolbar, with a linkage bubble overlaid at the bottom
 * right. The constructor runs initLayout and then initBubble only when data is given; with null
 * data, getBottomBar returns null and the bubble methods return early. initLayout builds one
 * layout per item's "el" through IFLayoutFactory and leaves the last one in newLayout, which
 * refreshes and bubble jumps then act on. The bubble counts down a list of linked widget names and
 * jumps to the first name on each click.
 */
package com.fr.android.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.app.model.IFAppConfig;
import com.fr.android.parameter.ui.uitools.IFToolBar;
import com.fr.android.report.IFReportToolbar;
import com.fr.android.report.IFTopActionViewBar;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.layout.IFLayoutFactory;
import com.fr.android.utils.IFContextManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 表单-手机竖屏: 标题栏, 可下拉刷新的表单布局, 底部工具栏 (筛选、收藏、分享), 右下角的联动气泡.
 */
public class IFForm4Phone extends IFForm {

    private IFTopActionViewBar titleBar;
    private IFReportToolbar toolbar;

    public IFForm4Phone(Context context,
                        org.mozilla.javascript.Context cx,
                        Scriptable parentScope,
                        String uiTitle,
                        JSONObject data,
                        String sessionID,
                        boolean isFavourite,
                        int entryinfoid,
                        int showWidth,
                        int showHeight) {
        // The base class gets everything except data; data goes to initLayout, which subclasses
        // override.
        super(context, cx, parentScope, uiTitle, sessionID, isFavourite, entryinfoid, showWidth, showHeight);
        if (data == null) {
            return;
        }
        initLayout(context, data);
        initBubble(context);
    }

    protected void initLayout(Context context, JSONObject data) {
        LinearLayout mainParent = new LinearLayout(context);
        mainParent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainParent.setOrientation(LinearLayout.VERTICAL);

        titleBar = new IFTopActionViewBar(context, uiTitle);
        // The 50 dp height is converted to pixels for the device.
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 50)));
        titleBar.setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        mainParent.addView(titleBar);

        main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        drawArea = new LinearLayout(context);
        // main fills drawArea, and drawArea is the view that the refresh layout wraps below.
        drawArea.addView(main, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        JSONArray items = data.optJSONArray("items");
        JSONObject widgetBackground = null;
        if (items == null) {
            // With no items the error message shows, but the refresh area and toolbar are still
            // built below.
            showErrorMessage(ERROR_DATA_EMPTY);
        } else {
            widgetBackground = getWidgetBackground(items);
            for (int i = 0; i < items.length(); i++) {
                JSONObject el = items.optJSONObject(i).optJSONObject("el");
                if (el == null) {
                    // 兼容旧格式: 整个数据就是一个布局
                    oldFromCompat(data);
                    // Once the compatibility path has taken the whole data as one layout, the
                    // remaining items are not read.
                    break;
                }
                // Each new layout overwrites newLayout, so after the loop it holds the last layout
                // created.
                newLayout = IFLayoutFactory.createLayout(context, jsCx, parentScope, el, sessionID, entryinfoid, showWidth, showHeight);
                if (newLayout == null) {
                    continue;
                }
                // Height 0 with weight 1 splits main's height equally among the layouts.
                newLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                newLayout.setHandler(this);
                main.addView(newLayout);
                if (widgetBackground != null) {
                    // The widget background goes to the refresh layout together with drawArea.
                    // Each layout is set transparent so its own colour does not cover that
                    // background.
                    newLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        // initRefreshLayout must run before pull2RefreshLayout is used on the next line.
        initRefreshLayout();
        // Weight 1 gives the refresh area all the height left between the title bar and the
        // toolbar.
        pull2RefreshLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        pull2RefreshLayout.addRefreshViewWithBackground(drawArea, widgetBackground);
        mainParent.addView(pull2RefreshLayout);

        initToolbar(context);
        mainParent.addView(toolbar);
        addView(mainParent);
    }

    private void initToolbar(Context context) {
        toolbar = new IFReportToolbar(context);
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 50)));
        toolbar.hidePage();
        // A form already in the favourites starts with the pressed like icon.
        if (isFavourite) {
            toolbar.setCollectIcon(IFResourceUtil.getDrawableId(context, "icon_like_press"));
        }
        // The collect button is hidden when the app is offline or when the context manager asks
        // for no collect button.
        if (IFAppConfig.isOffLine || IFContextManager.isNoShowCollectButton()) {
            toolbar.hideCollect();
        }
        toolbar.setOnFilterListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doFilter();
            }
        });
        toolbar.setOnCollectListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doCollection();
            }
        });
        toolbar.setOnShareListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare();
            }
        });
    }

    /**
     * 联动气泡, 在右下角, 有联动的控件时才显示
     */
    private void initBubble(Context context) {
        // The outer layout fills the whole view, and its gravity and padding place the bubble 15
        // dp from the right and 60 dp from the bottom.
        LinearLayout bubbleOuterLayout = new LinearLayout(context);
        bubbleOuterLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bubbleOuterLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        bubbleOuterLayout.setPadding(0, 0, IFHelper.dip2px(context, 15), IFHelper.dip2px(context, 60));

        bubble = new TextView(context);
        bubble.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, 25), IFHelper.dip2px(context, 38)));
        bubble.setPadding(IFHelper.dip2px(context, 8), IFHelper.dip2px(context, 1), 0, 0);
        bubble.setTextSize(17);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundResource(IFResourceUtil.getDrawableId(context, "icon_linkage_normal"));
        // Hidden until doMakeNotificationBubble gets widgets to show.
        bubble.setVisibility(View.GONE);
        bubbleOuterLayout.addView(bubble);
        addView(bubbleOuterLayout);
    }

    /**
     * 气泡显示还没看的联动控件数, 每点一次跳到下一个. The list is kept by the activity, which hands it to the
     * content UI rebuilt after a rotation.
     */
    @Override
    public void doMakeNotificationBubble(List<String> linkWidgets) {
        // Does nothing before initBubble has run or when there are no widget names.
        if (bubble == null || linkWidgets == null || linkWidgets.isEmpty()) {
            return;
        }
        // Inside an IFFormActivity, the list is stored on the activity and the bubble uses
        // whatever the activity hands back. Otherwise the given list is used directly.
        if (getContext() instanceof IFFormActivity) {
            ((IFFormActivity) getContext()).setLastWidgets(linkWidgets);
            bubbleLinkWidgets = ((IFFormActivity) getContext()).getLastWidgets();
        } else {
            bubbleLinkWidgets = linkWidgets;
        }
        bubble.setVisibility(View.VISIBLE);
        addBubbleClickListener();
    }

    private void addBubbleClickListener() {
        if (bubbleLinkWidgets.isEmpty()) {
            return;
        }
        // widgetName is captured when the listener is set, and the listener is set again after
        // each removal, so every click jumps to the head of the list at that moment.
        final String widgetName = bubbleLinkWidgets.get(0);
        // The text shows how many names remain: with three names it reads 3, and after one click
        // it reads 2.
        bubble.setText(String.valueOf(bubbleLinkWidgets.size()));
        bubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the list is empty when the bubble is clicked, the bubble hides without
                // jumping anywhere.
                if (bubbleLinkWidgets.isEmpty()) {
                    bubble.setVisibility(View.GONE);
                    return;
                }
                if (newLayout != null) {
                    newLayout.jump2Widget(widgetName);
                }
                // Removing the head and registering again moves the bubble on to the next widget
                // with a lower count.
                bubbleLinkWidgets.remove(0);
                if (bubbleLinkWidgets.isEmpty()) {
                    bubble.setVisibility(View.GONE);
                } else {
                    addBubbleClickListener();
                }
            }
        });
    }

    @Override
    public void doClickBubble() {
        if (bubble != null) {
            // performClick runs the bubble's listener as if it were tapped.
            bubble.performClick();
        }
    }

    @Override
    public void doRefreshLayout(String widgetName) {
        if (newLayout != null) {
            newLayout.refreshLayout(widgetName);
        }
    }

    @Override
    public IFToolBar getBottomBar() {
        return toolbar;
    }

    @Override
    protected boolean isOrientationPortrait() {
        // The phone form always reports portrait.
        return true;
    }

    @Override
    public void checkToolBarVisible(boolean isVisible) {
        if (toolbar != null) {
            // GONE rather than INVISIBLE, so a hidden toolbar gives its height back to the column.
            toolbar.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }
}

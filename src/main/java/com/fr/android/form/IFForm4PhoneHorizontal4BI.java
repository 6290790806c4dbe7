/*
 * Builds the landscape phone view of a BI form and a bubble that walks the user through linked
 * widgets. The constructor turns each entry of the JSON "items" array into a fit layout and puts
 * it in a horizontal container with a toolbar. The container is wrapped in a pull-to-refresh
 * layout. initBubble then adds a bubble layer that the toolbar's show and hide callbacks move up
 * and down. The bubble reads linked widget names from the hosting IFFormActivity, uses them one
 * per tap and writes the remaining names back.
 */
package com.fr.android.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.app.model.IFAppConfig;
import com.fr.android.parameter.ui.uitools.IFToolBar;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.IFHorizontalContainer;
import com.fr.android.ui.layout.IFFitLayout4PhoneHorizontal4BI;
import com.fr.android.utils.IFContextManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 表单-手机横屏-BI
 */

public class IFForm4PhoneHorizontal4BI extends IFForm{

    /**
     * Set only when initLayout gets as far as building it, so getBottomBar returns null when the
     * JSON had no items or an item lacked "el".
     */
    private IFHorizontalContainer container;

    /**
     * Copied from hasParam; decides whether the toolbar gets a filter button.
     */
    private boolean showFilter;

    /**
     * When true, no collect button is registered.
     */
    private boolean isHomePage;
    /**
     * Full-size layer whose bottom padding changeBubbleLocation adjusts; stays null when the
     * constructor returns early, which is why that method checks for null.
     */
    private LinearLayout bubbleOuterLayout;

    public IFForm4PhoneHorizontal4BI(Context context, org.mozilla.javascript.Context jsCx,
                                     Scriptable parentScope, String ui_title, JSONObject form_json, String sessionID,
                                     boolean isFavourite,boolean hasParam, boolean isHomePage, int entryinfoid, int showWidth,int showHeight) {
        super(context, jsCx, parentScope, ui_title, sessionID, isFavourite, entryinfoid,showWidth,showHeight);
        this.showFilter = hasParam;
        this.isHomePage = isHomePage;

        // With no form JSON, no content, container or bubble is created at all.
        if (form_json == null) {
            return;
        }

        // Runs before initBubble, so the bubble layer is added to this form after the refresh
        // layout that holds the content.
        initLayout(context, form_json);

        initBubble(context);
    }

    private void initLayout(final Context context, JSONObject form_json) {
        // A missing "items" array shows error 1 and builds no container, but the constructor still
        // goes on to build the bubble.
        JSONArray items = form_json.optJSONArray("items");
        if (items == null) {
            showErrorMessage(1);
            return;
        }

        // When a background is found it is drawn by the refresh layout, so each item layout is
        // made transparent below to let it show through.
        JSONObject bg = getWidgetBackground(items);

        int len = items.length();
        // Each pass overwrites newLayout, so only the last item's layout ends up in the container;
        // an item without "el" stops the whole build with error 2.
        for (int i = 0; i < len; i++) {
            JSONObject item = items.optJSONObject(i);
            JSONObject obj = item.optJSONObject("el");
            if (obj == null) {
                showErrorMessage(2);
                return;
            }
            try{
                // If construction throws, newLayout keeps the previous item's layout, or its
                // earlier value on the first item.
                newLayout = new IFFitLayout4PhoneHorizontal4BI(context, jsCx, parentScope,obj,sessionID, entryinfoid,showWidth, this.showHeight);
            }catch(JSONException e){
                IFLogger.error(e.getMessage());
            }

            if (newLayout != null) {
                // Height is the screen height minus 80 dp; for example, 1080 px at density 3 gives
                // about 1080 - 240 = 840 px.
                if(newLayout instanceof IFFitLayout4PhoneHorizontal4BI){
                    ((IFFitLayout4PhoneHorizontal4BI)newLayout).setAbsHeight(IFDeviceUtils.getScreenHeight(getContext()) - IFHelper.dip2px(getContext(), 80));
                }
                newLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // Registers this form as the layout's handler, so the layout can call back into
                // this form.
                newLayout.setHandler(this);

                if (bg != null) {
                    newLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        // The toolbar callbacks keep the bubble above the toolbar: shown adds 50 dp of bottom
        // padding, hidden removes it.
        container = new IFHorizontalContainer(context, this.uiTitle, new IFHorizontalContainer.OnShowOrHideToolBarListener() {
            @Override
            public void doWhenShowToolBar() {
                changeBubbleLocation(true);
            }

            @Override
            public void doWhenHideToolBar() {
                changeBubbleLocation(false);
            }
        }, true);
        container.setContent(newLayout);
        initToolListener(context);
        // Must run before the next line, which uses pull2RefreshLayout.
        initRefreshLayout();
        pull2RefreshLayout.addRefreshViewWithBackground(container, bg);
        addView(pull2RefreshLayout);
    }

    private void initToolListener(final Context context) {
        // The back button forwards to the activity's back handling, so the context must be an
        // Activity.
        container.registerBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).onBackPressed();
            }
        });
        if (showFilter) {
            // setClickToolbar is called before the filter action; the same order is used for the
            // collect button below.
            container.registerFilterButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.setClickToolbar();
                    doFilter();
                }
            });
        }
        // The collect button is left out on the home page, in offline mode, or when the context
        // manager hides it; isFavourite gives its initial state.
        if (!isHomePage && !IFAppConfig.isOffLine && !IFContextManager.isNoShowCollectButton()) {
            container.registerCollectButton(isFavourite, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.setClickToolbar();
                    doCollection();
                }
            });
        }
    }

    /**
     * Intentionally empty for this form.
     */
    @Override
    public void doRefreshLayout(String layoutName) {
    }

    /**
     * 创建消息气泡 初始位置为右下角
     */
    private void initBubble(Context context) {
        // The bubble ends up at the bottom right: the outer layer has bottom gravity, and the
        // inner vertical layout is right-aligned with 15 dp of right padding.
        bubbleOuterLayout = new LinearLayout(context);
        LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bubbleOuterLayout.setLayoutParams(outerParams);
        bubbleOuterLayout.setGravity(Gravity.BOTTOM);

        LinearLayout verticalLayout = new LinearLayout(context);
        verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setPadding(0, 0, IFHelper.dip2px(context, 15), 0);
        verticalLayout.setHorizontalGravity(Gravity.RIGHT);
        verticalLayout.setVerticalGravity(Gravity.BOTTOM);

        // The bubble is 25 x 38 dp, has white 17 sp text for the count, and stays hidden until
        // linked widgets arrive.
        bubble = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(IFHelper.dip2px(context, 25),
                IFHelper.dip2px(context, 38));
        bubble.setLayoutParams(params);
        bubble.setPadding(IFHelper.dip2px(context, 8), IFHelper.dip2px(context, 1), 0, 0);
        bubble.setTextSize(17);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundResource(IFResourceUtil.getDrawableId(context, "icon_linkage_normal"));
        bubble.setVisibility(View.GONE);
        verticalLayout.addView(bubble);

        bubbleOuterLayout.addView(verticalLayout);

        this.addView(bubbleOuterLayout);
    }

    @Override
    public void doMakeNotificationBubble(List<String> linkWidgets) {
        // A null or empty list is ignored and the bubble keeps its state; otherwise the list is
        // stored in the activity and read back, so the bubble works on the list the activity
        // holds.
        if (linkWidgets != null && !linkWidgets.isEmpty()) {
            ((IFFormActivity) getContext()).setLastWidgets(linkWidgets);
            bubbleLinkWidgets = ((IFFormActivity) getContext()).getLastWidgets();
            bubble.setVisibility(View.VISIBLE);
            addBubbleClickListener();
        }
    }

    @Override
    public void doClickBubble() {
        if (bubble != null) {
            bubble.performClick();
        }
    }

    /**
     * 气泡跟随工具栏的显示和隐藏
     */
    private void changeBubbleLocation(boolean isShow) {
        if (bubbleOuterLayout != null) {
            bubbleOuterLayout.setPadding(0, 0, 0, isShow ? IFHelper.dip2px(getContext(), 50) : 0);
        }
    }

    /**
     * Each tap jumps to the first name. With several names left it removes that name and calls
     * itself again to refresh the count, and with one left it hides the bubble. Example: [a, b, c]
     * shows 3; a tap jumps to a and shows 2; the next jumps to b and shows 1; the last jumps to c
     * and hides. An empty list leaves the old listener in place.
     */
    private void addBubbleClickListener() {
        if (!bubbleLinkWidgets.isEmpty()) {
            final String widgetName = bubbleLinkWidgets.get(0);
            // Re-enabled here because the multi-name listener disables the bubble until this
            // recursive call sets the next listener.
            bubble.setEnabled(true);
            if (bubbleLinkWidgets.size() > 1) {
                bubble.setText(String.valueOf(bubbleLinkWidgets.size()));
                bubble.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        bubble.setEnabled(false);
                        if (newLayout != null) {
                            newLayout.jump2Widget(widgetName);
                        }
                        // Removal happens before the recursive call, so the next listener captures
                        // the following name; the shortened list is then saved back to the
                        // activity.
                        bubbleLinkWidgets.remove(0);
                        addBubbleClickListener();
                        ((IFFormActivity) getContext()).setLastWidgets(bubbleLinkWidgets);
                    }
                });
            } else {
                bubble.setText("1");
                bubble.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (newLayout != null) {
                            newLayout.jump2Widget(widgetName);
                        }
                        bubble.setVisibility(View.GONE);
                        bubbleLinkWidgets.clear();
                    }
                });
            }

        }

    }

    @Override
    protected boolean isOrientationPortrait() {
        return false;
    }

    @Override
    public IFToolBar getBottomBar() {
        return container == null ? null : container.getToolBar();
    }

}

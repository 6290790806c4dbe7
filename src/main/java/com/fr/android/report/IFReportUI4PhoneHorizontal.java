/*
 * Lays out a report for landscape phone use. The system action bar is hidden, and an
 * IFHorizontalContainer wraps mainBasePage and supplies its own title bar and toolbar. The full
 * constructor runs initParas and then builds the layout, the widgets and the container in that
 * order. Toolbar buttons route to the operator for paging, filtering and collecting. Unlike the
 * portrait parent, no timer-based resize is used, and the page simply fills its parent.
 */
package com.fr.android.report;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fr.android.app.model.IFAppConfig;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.ui.IFHorizontalContainer;
import com.fr.android.ui.IFHorizontalScrollView;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 手机横版报表界面
 */
public class IFReportUI4PhoneHorizontal extends IFReportUI4Phone {

    /**
     * Set in initContainer; it stays null when paras or pageContent is null.
     */
    protected IFHorizontalContainer container;

    /*============
    常规构造函数
    ==============*/
    public IFReportUI4PhoneHorizontal(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String reportTitle, JSONObject paras, String sessionId, IFReportShowType showType, IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight) {
        // currentScale defaults to 0.
        this(context, jsContext, globalScope, reportTitle, paras, sessionId, showType, hyperLinkDynamicHandler, entryInfoId, showWidth, showHeight, 0);
    }

    public IFReportUI4PhoneHorizontal(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String reportTitle, JSONObject paras, String sessionId, IFReportShowType showType, IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight, float currentScale) {
        this(context, jsContext, globalScope, reportTitle, paras, sessionId, showType, false, hyperLinkDynamicHandler, entryInfoId, showWidth, showHeight, currentScale);
    }

    public IFReportUI4PhoneHorizontal(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String reportTitle, JSONObject paras, String sessionId, IFReportShowType showType, boolean isFavourite, IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight) {
        this(context, jsContext, globalScope, reportTitle, paras, sessionId, showType, isFavourite, hyperLinkDynamicHandler, entryInfoId, showWidth, showHeight, 0);
    }

    public IFReportUI4PhoneHorizontal(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String reportTitle, JSONObject paras, String sessionId, IFReportShowType showType, boolean isFavourite, IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight, float currentScale) {
        // Uses the parent's minimal constructor, so none of the portrait init runs; all setup
        // happens in the steps below.
        super(context, jsContext, globalScope, sessionId, reportTitle, entryInfoId, showWidth, showHeight);
        this.isFavourite = isFavourite;
        this.showType = showType;
        this.currentScale = currentScale;
        initParas(paras);

        // When this returns early there is no container, so getBottomPhoneBar returns null and
        // getTitleUI returns a detached bar.
        if (paras == null || pageContent == null) {
            return;
        }
        initCanNotCountTotal(paras);
        initActionBar(context);
        initLayout(context);
        initWidget(context, jsContext, globalScope, sessionId, hyperLinkDynamicHandler);
        // initContainer sets mainBasePage as the container's content, so it must run after
        // initLayout creates that page.
        initContainer(context);
        setReportIndex4Grid();
    }

    @Override
    protected void initActionBar(Context context) {
        actionBar4Report = ((Activity) context).getActionBar();
        if (actionBar4Report != null) {
            // The title is shown by the container instead of the system action bar.
            actionBar4Report.hide();
        }
    }

    protected void initContainer(Context context) {
        // Buttons are registered in configureTool before the collect icon and page state are
        // applied, and the container is added last as the only visible content.
        container = new IFHorizontalContainer(context, uiTitle, null, false);
        container.setContent(mainBasePage);
        configureTool(context);
        container.configureCollectIcon(isFavourite);
        container.configurePage(this);
        addView(container);
    }

    protected void configureTool(Context context) {
        // The back button defers to the activity's own back handling.
        container.registerBackListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        // The page button is registered only when there is more than one page.
        if (1 < totalPages) {
            container.registerPageButton(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setClickToolbar is called on the container before each operator action.
                    container.setClickToolbar();
                    getOperator().showPages();
                }
            });
        }
        container.registerFilterButton(new OnClickListener() {
            @Override
            public void onClick(View view) {
                container.setClickToolbar();
                getOperator().doFilter();
            }
        });
        // The collect button is registered only online and when the collect button is not globally
        // hidden.
        if (!IFAppConfig.isOffLine && !(IFContextManager.isNoShowCollectButton())) {
            container.registerCollectButton(isFavourite, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    container.setClickToolbar();
                    getOperator().doCollection();
                }
            });
        }
    }

    @Override
    protected void initLayout(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER);

        sub = new LinearLayout(context);
        frozenColLayout = new LinearLayout(context);
        mainBasePage = new IFReportMainBasePage(context);
        int paddingLeftRight = IFHelper.dip2px(context, 2);
        mainBasePage.setPadding(paddingLeftRight, paddingLeftRight, paddingLeftRight, paddingLeftRight);

        sub.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        sub.setOrientation(LinearLayout.VERTICAL);
        frozenColLayout.setOrientation(LinearLayout.VERTICAL);
        frozenColLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mainBasePage.setOrientation(LinearLayout.HORIZONTAL);
        // Fills the parent in both directions, unlike the portrait layout, which wraps and is
        // resized later.
        mainBasePage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        horizontalScrollView = new IFHorizontalScrollView(context);
        horizontalScrollView.setFillViewport(true);
        horizontalScrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        horizontalScrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);

    }

    @Override
    protected void initWidget(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String sessionId, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
        // No bottom phone bar is added here, because the toolbar comes from the container.
        initAllWidgetWithBlock(context, jsContext, globalScope, sessionId, hyperLinkDynamicHandler);
    }

    //添加报表表格
    @Override
    protected void addReportletGrid() {
        // The background is drawn from pageBackJSON, frozen columns stay fixed at the left, and
        // the rest scrolls inside horizontalScrollView; the listener links mainBasePage to that
        // scroll view.
        mainBasePage.setBackgroundDrawable(new IFReportUIBackgroundPane(pageBackJSON));
        mainBasePage.addView(frozenColLayout);
        horizontalScrollView.addView(sub);
        mainBasePage.addView(horizontalScrollView);
        mainBasePage.setHorizontalScrollStatusListener(horizontalScrollView);
    }

    //获取底部工具栏的引用
    @Override
    public IFReportToolbar getBottomPhoneBar() {
        // Returns null when no container was created.
        return container == null ? null : container.getToolBar();
    }

    //顶部标题栏
    @Override
    public IFTopActionViewBar getTitleUI() {
        if (container != null) {
            return container.getTitleBar();
        } else {
            // Returns a new, unattached bar instead of null, so callers need no null check, but
            // changes made to it are never displayed.
            return new IFTopActionViewBar(getContext());
        }
    }

    @Override
    public void initWidgetNames(String currentKey) {
        if (grid != null) {
            grid.initReportWidgetName(currentKey);
        }
    }

    @Override
    protected boolean isOrientationPortrait() {
        // Always false for this class.
        return false;
    }

    @Override
    public void setHasFilter(boolean hasFilter) {
        // hideFilter takes the inverse, so hasFilter false hides the filter button. Requires the
        // container to exist.
        container.getToolBar().hideFilter(!hasFilter);
    }

    @Override
    public void setHideCollect(boolean hideCollect) {
        // Only ever hides; passing false leaves the collect button as it is.
        if (!hideCollect) {
            return;
        }
        container.getToolBar().hideCollect();
    }
}

/*
 * Builds the portrait phone screen for a report. The constructor chain funnels into one full
 * constructor that reads the parameters, takes the title bar from the activity's action bar,
 * builds the page layout and widgets, and then adds a bottom toolbar for CPT, CPR and NULL node
 * types. When the toolbar is shown, the page height is not known during construction, so a timer
 * polls the view size on the main thread and resizes the page once a nonzero height appears.
 * setDimension sets an explicit size instead, and getTitleUI and getBottomPhoneBar hand the bars
 * to the rest of the report code.
 */
package com.fr.android.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fr.android.app.IFNodeType;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.IFHorizontalScrollView;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 手机版报表界面
 */
public class IFReportUI4Phone extends IFReportUI {

    /**
     * Milliseconds before the first size poll that initLayout schedules.
     */
    private static final int DELAY = 100;
    /**
     * Milliseconds between size polls; polling goes on until a nonzero height is read or the
     * activity is finishing.
     */
    private static final int PERIOD = 300;
    /**
     * Title bar; it is the action bar's custom view when that view is an IFTopActionViewBar, and
     * otherwise a fresh instance that this class never attaches.
     */
    protected IFTopActionViewBar titleUI4Phone;
    /**
     * Stays null for node types other than CPT, CPR and NULL, so callers of getBottomPhoneBar must
     * handle null.
     */
    protected IFReportToolbar bottomPhoneBar;
    /**
     * When true, the bottom toolbar shows the pressed collect icon.
     */
    protected boolean isFavourite = false;

    public IFReportUI4Phone(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String reportTitle, JSONObject paras, String sessionId, IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight) {
        // Delegates with VIEW show type and not favourite, then strips the bars for embedding;
        // setInWidget runs after the full construction so it can remove the views that
        // construction added.
        this(context, jsContext, globalScope, reportTitle, paras, sessionId, IFReportShowType.VIEW, hyperLinkDynamicHandler, entryInfoId, showWidth, showHeight);
        setInWidget(context, paras);
    }

    public IFReportUI4Phone(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String reportTitle, JSONObject paras, String sessionId, IFReportShowType showType, IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight) {
        this(context, jsContext, globalScope, reportTitle, paras, sessionId, showType, false, hyperLinkDynamicHandler, entryInfoId, showWidth, showHeight);
    }

    public IFReportUI4Phone(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String reportTitle, JSONObject paras, String sessionId, IFReportShowType showType, IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight, float currentScale) {
        this(context, jsContext, globalScope, reportTitle, paras, sessionId, showType, false, hyperLinkDynamicHandler, entryInfoId, showWidth, showHeight, currentScale);
    }

    public IFReportUI4Phone(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String reportTitle, JSONObject paras, String sessionId, IFReportShowType showType, boolean isFavourite, IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight) {
        // A currentScale of 0 is passed when the caller gives none.
        this(context, jsContext, globalScope, reportTitle, paras, sessionId, showType, isFavourite, hyperLinkDynamicHandler, entryInfoId, showWidth, showHeight, 0);
    }

    public IFReportUI4Phone(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String reportTitle, JSONObject paras, String sessionId, IFReportShowType showType, boolean isFavourite, IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight, float currentScale) {
        super(context, jsContext, globalScope, sessionId, reportTitle, entryInfoId, showWidth, showHeight);
        this.isFavourite = isFavourite;
        this.showType = showType;
        this.currentScale = currentScale;
        // A null paras leaves the view unset: no action bar, layout or widgets are created.
        if (paras == null) {
            return;
        }
        // pageContent is tested only after initParas and initActionBar have run; when it is null,
        // layout and widgets are skipped and only the action bar is set up.
        initCanNotCountTotal(paras);
        initParas(paras);
        initActionBar(context);
        if (pageContent == null) {
            return;
        }
        // initLayout creates mainBasePage, sub, frozenColLayout and horizontalScrollView before
        // initWidget fills the view, so this order must be kept.
        initLayout(context);
        initWidget(context, jsContext, globalScope, sessionId, hyperLinkDynamicHandler);
        setReportIndex4Grid();
    }

    /**
     * Minimal constructor that runs only the base setup, with no parameters read and no layout;
     * IFReportUI4PhoneHorizontal calls it and runs its own init sequence.
     */
    public IFReportUI4Phone(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String sessionId, String reportTitle, int entryInfoId, int showWidth, int showHeight) {
        super(context, jsContext, globalScope, sessionId, reportTitle, entryInfoId, showWidth, showHeight);
    }

    /**
     * 如果报表块是内嵌在其它WidgetUI里，设定
     *
     * @param context
     * @param paras
     */
    private void setInWidget(Context context, JSONObject paras) {
        // Hides both bars, removes every child and re-adds only mainBasePage, filling the parent
        // with a transparent background (color 0); if mainBasePage is null the view ends up empty.
        if (titleUI4Phone != null) {
            titleUI4Phone.setVisibility(View.GONE);
        }
        if (bottomPhoneBar != null) {
            bottomPhoneBar.setVisibility(View.GONE);
        }
        this.removeAllViews();
        if (mainBasePage != null) {
            this.addView(mainBasePage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mainBasePage.setBackgroundColor(0);
        }
    }

    @Override
    protected void initActionBar(Context context) {
        // The context must be an Activity, or this cast throws.
        actionBar4Report = ((Activity) context).getActionBar();
        if (actionBar4Report != null) {
            actionBar4Report.show();
            View v = actionBar4Report.getCustomView();
            // A fresh bar built from uiTitle is replaced by the action bar's custom view when that
            // view is an IFTopActionViewBar, and only in that case is the back button wired to the
            // activity's back handling.
            titleUI4Phone = new IFTopActionViewBar(context, uiTitle);
            titleUI4Phone.noShowBackText();
            if (v instanceof IFTopActionViewBar) {
                titleUI4Phone = (IFTopActionViewBar) v;
                if (titleUI4Phone != null) {
                    titleUI4Phone.setOnBackListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Activity) getContext()).onBackPressed();
                        }
                    });
                }
            }
        }
    }

    protected void initLayout(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER);

        sub = new LinearLayout(context);
        frozenColLayout = new LinearLayout(context);

        mainBasePage = new IFReportMainBasePage(context);
        // Adds 2 dp of padding on every side; refreshLayoutParams and setDimension subtract 2 × 2
        // dp to allow for it.
        int paddingLeftRight = IFHelper.dip2px(context, 2);
        mainBasePage.setPadding(paddingLeftRight, paddingLeftRight, paddingLeftRight, paddingLeftRight);
        //在创建之之前无法获取到页面的高度，通过下面的方法做异步处理
        if (showToolbar) {
            final Timer timer = new Timer();
            // The Handler binds to the looper of the constructing thread, so getHeight and
            // getWidth are read there and not on the Timer's background thread.
            final Handler myHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        // Stops polling once the activity is finishing, so the timer does not keep
                        // posting for a closed screen.
                        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
                            timer.cancel();
                            return;
                        }
                        pageHeight = getHeight();
                        pageWidth = getWidth();
                        // A height of 0 means the view has not been laid out yet, so polling
                        // continues every PERIOD ms.
                        if (pageHeight != 0) {
                            //布局初始化完成后，重新布局
                            refreshLayoutParams();
                            timer.cancel();
                        }
                    }
                }
            };
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    myHandler.sendMessage(message);
                }
            };
            // First tick after 100 ms, then one every 300 ms until cancelled.
            timer.schedule(task, DELAY, PERIOD);
        } else {
            // Without the toolbar no resize is scheduled, and sub just wraps its content width and
            // fills the height.
            sub.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        sub.setOrientation(LinearLayout.VERTICAL);
        frozenColLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        frozenColLayout.setOrientation(LinearLayout.VERTICAL);
        mainBasePage.setOrientation(LinearLayout.HORIZONTAL);
        mainBasePage.setGravity(Gravity.TOP | Gravity.LEFT);
        // The height wraps content until refreshLayoutParams or setDimension gives it a fixed
        // value.
        mainBasePage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        horizontalScrollView = new IFHorizontalScrollView(context);
        horizontalScrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        horizontalScrollView.setFillViewport(true);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void initWidget(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String sessionId, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
        // Widgets are added before the bottom bar, so the toolbar ends up below them.
        initAllWidgetWithBlock(context, jsContext, globalScope, sessionId, hyperLinkDynamicHandler);
        initBottomPhoneBar(context);
    }

    protected void initBottomPhoneBar(Context context) {
        //初始化底部工具栏
        if (!(nodeType.isSameType(IFNodeType.CPT)) && !(nodeType.isSameType(IFNodeType.CPR)) && !(nodeType.isSameType(IFNodeType.NULL))) {
            return;
        }
        bottomPhoneBar = new IFReportToolbar(context, this);
        // Page controls are hidden when there are one or zero pages.
        if (totalPages <= 1) {
            bottomPhoneBar.hidePage();
        }
        if (isFavourite) {
            bottomPhoneBar.setCollectIcon(IFResourceUtil.getDrawableId(context, "icon_like_press"));
        }
        if (IFContextManager.isNoShowCollectButton()) {
            bottomPhoneBar.hideCollect();
        }
        addToolBar(bottomPhoneBar);
    }

    /**
     * 刷新布局的高宽
     */
    private void refreshLayoutParams() {
        int dip4 = IFHelper.dip2px(getContext(), 4);
        // In portrait, 40 dp, 4 dp and 3 px are taken from the measured height; at density 2 a
        // pageHeight of 1600 gives 1600 - 80 - 8 - 3 = 1509. Landscape uses the full height.
        int mainBasePageHeight = IFDeviceUtils.isLandScape(getContext()) ? pageHeight : pageHeight - IFHelper.dip2px(getContext(), 40) - dip4 - 3;

        // On a pad with the toolbar shown, this replaces the value above and subtracts only 40 dp,
        // whatever the orientation.
        if (IFContextManager.isPad() && showToolbar) {
            mainBasePageHeight = pageHeight - IFHelper.dip2px(getContext(), 40);
        }
        if (mainBasePage != null) {
            mainBasePage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mainBasePageHeight));
        }

        //cpt或cpr块时，水平滑动控件的高再减去上下padding
        if (nodeType.isSameType(IFNodeType.CPT) || nodeType.isSameType(IFNodeType.CPR)) {
            // Removes 2 dp of padding at the top and the bottom; at density 2 this turns 1509 into
            // 1509 - 8 = 1501.
            int dip = 2 * IFHelper.dip2px(getContext(), 2);
            if (horizontalScrollView != null) {
                horizontalScrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mainBasePageHeight - dip));
            }
        }
    }

    protected void addToolBar(IFReportToolbar bottomToolBar) {
        // The toolbar is a fixed 50 dp tall and full width, and it is appended after the existing
        // children.
        LinearLayout.LayoutParams toolbarPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 50));
        this.addView(bottomToolBar, toolbarPara);
    }

    public void setDimension(int width, int height) {
        this.setLayoutParams(new LayoutParams(width, height));
        this.setGravity(Gravity.TOP);
        if (mainBasePage != null) {
            // This local value hides the pageHeight field, which is left unchanged. 30 dp is
            // reserved for the toolbar; at density 2 a height of 1000 gives 940, and showHeight
            // becomes 940 - 8 = 932.
            int pageHeight = showToolbar ? height - IFHelper.dip2px(getContext(), 30) : height;
            mainBasePage.setLayoutParams(new LayoutParams(width, pageHeight));
            //以下得是去掉padding的值
            showHeight = pageHeight - 2 * IFHelper.dip2px(context, 2F);
        }
    }

    //获取底部工具栏的引用
    @Override
    public IFReportToolbar getBottomPhoneBar() {
        // May be null; see bottomPhoneBar.
        return this.bottomPhoneBar;
    }

    //顶部标题栏
    @Override
    public IFTopActionViewBar getTitleUI() {
        return this.titleUI4Phone;
    }

    @Override
    protected boolean isOrientationPortrait() {
        // Always true for this class.
        return true;
    }

    /**
     * 初始化控件名称
     * @param currentName 控件名称
     */
    public void initWidgetNames(String currentName){
        // Does nothing when grid has not been created yet.
        if(grid != null){
            grid.initReportWidgetName(currentName);
        }
    }
}

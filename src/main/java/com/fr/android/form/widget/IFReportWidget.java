/*
 * Shows a paged report inside a form widget and sizes it to fit the screen or the widget's own
 * box. preToloadRender reads size, fit and toolbar settings from the options. Page 1 is then
 * fetched from the local cache when offline, or from the server's "load_content_mobile" action
 * otherwise. Each page's JSON goes through loadReportUI, which adds the widget's toolbar,
 * background and fit settings before the base class builds the view; createRenderer sizes an
 * IFReportUI4Phone from the first detail grid. Paging, parameter reloads and hyperlink reloads
 * send the same request and cache each good response by page index, and a chosen state opens a
 * 3-second useReportUI window.
 */
package com.fr.android.form.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.IFNodeType;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.cache.IFCacheManager;
import com.fr.android.form.IFFormUIBackgroundPane;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.report.IFReportUI4Phone;
import com.fr.android.report.IFWidgetGrid;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.Callback;
import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.core.CoreFitLayoutParams;
import com.fr.android.utils.IFHyperLinkDynamicHandler;
import com.fr.android.utils.IFLinkManager;
import com.fr.android.utils.IFMotionEventHelper;
import com.fr.android.utils.IFNetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFReportWidget extends IFWidget implements Callback<JSONObject> {

    /**
     * Delay in milliseconds before the runnable posted by startCountTime clears useReportUI.
     */
    private final static long DO_TIME = 3000;

    private IFReportUI4Phone reportUI;
    /**
     * Page used by parameter and hyperlink reloads. It starts at 1 to match the first load and
     * changes only in reloadWithPageIndex; the arrows read the renderer's own page instead.
     */
    private int currentPageIndex = 1;
    /**
     * View id of the pager bar, so the title label can be placed LEFT_OF it inside the title row.
     */
    private final static int PAGE_ID = 10;
    /**
     * Gap in dp on each side of the report; the sizing code doubles it to get the total padding.
     */
    private final static int PRE_GAP = 2;

    /**
     * Written into every loaded page's JSON by loadReportUI.
     */
    private JSONObject widgetBackground;
    private boolean showToolBar;
    private boolean useReportUI;

    private Handler timeHandler = null;
    private Runnable timeRunnable = null;

    private int widgetShowWidth;
    private int widgetShowHeight;
    /**
     * Holds horFit and verFit. getPhoneRelayoutWidthHeight reads them as ints: 1 fits the width, 2
     * fits the height, 3 keeps the grid size, and any other value runs the auto rules. A page that
     * carries its own fitConfig replaces this one.
     */
    private JSONObject fitConfig;
    private int showCount;
    private boolean isMaxHeightLimit4Phone;
    /**
     * Fraction of the form's show height that caps the container height when
     * isMaxHeightLimit4Phone is set; the fit-height mode always uses it.
     */
    private double maxHeightPercent4Phone;
    /**
     * In pad layout, 0 means the widget keeps the width and height given in the options; any other
     * value sizes it with the phone rules.
     */
    private int compState;
    private boolean singlLineWidget;
    private transient boolean isChosenState = false;
    private transient int coreParamfitX;
    private transient int coreParamfitY;
    /**
     * Set only on the phone path of createRenderer and returned by getNoActiveHeight; it stays 0
     * otherwise.
     */
    private transient int endShowNoActiveHeight;

    public IFReportWidget(Context context, org.mozilla.javascript.Context cx, Scriptable scriptable, JSONObject options, String sessionID, int entryinfoid, boolean usePadLayout) {
        super(context, cx, scriptable, options, sessionID, entryinfoid, usePadLayout);
    }

    /**
     * Copies the options into fields. The sizing methods read these fields, so they take effect
     * only for renderers built after this runs.
     */
    protected void preToloadRender(Context context, JSONObject options) {
        super.preToloadRender(context, options);

        if (options == null) {
            return;
        }

        this.showToolBar = options.optBoolean("showToolbar");
        this.widgetBackground = options.optJSONObject("widgetBackground");
        try {
            // fitConfig is rebuilt here with the option strings. An absent option becomes "",
            // which optInt cannot parse, so it reads as 0 and selects the auto rules.
            fitConfig = new JSONObject();
            fitConfig.put("horFit", options.optString("horFit"));
            fitConfig.put("verFit", options.optString("verFit"));
        } catch (JSONException e) {
        }
        this.widgetShowWidth = options.optInt("width");
        this.widgetShowHeight = options.optInt("height");
        this.showCount = options.optInt("showCount", 0);
        isMaxHeightLimit4Phone = options.optBoolean("isMaxHeightLimit4Phone");
        // The default of .75 applies only if the key is absent. The block below then overrides it
        // on phone layout by turning the cap on at 0.8, so pad layout without the key keeps the
        // cap off.
        maxHeightPercent4Phone = options.optDouble("maxHeightPercent4Phone", .75);
        //如果没有isMaxHeightLimit4Phone这个字段就走默认逻辑
        if (!options.has("isMaxHeightLimit4Phone") && !usePadLayout) {
            isMaxHeightLimit4Phone = true;
            maxHeightPercent4Phone = .8;
        }
        compState = options.optInt("compState");
        singlLineWidget = options.optBoolean("single_line");
        coreParamfitX = options.optInt("corefitx");
        coreParamfitY = options.optInt("corefity");
    }

    /**
     * Apart from the null check the options are unused here; loading always starts at page 1.
     */
    protected void loadWidgetRender(Context context, JSONObject options) {
        if (options == null) {
            return;
        }
        loadJSONWithoutPara();
    }

    /**
     * Drops the previous report view first, so loading a new page does not stack a second report
     * inside the widget.
     */
    protected View createRenderer(Context context, org.mozilla.javascript.Context cx, JSONObject reportOptions) {
        removeView(reportUI);
        // Works out both the outer layout size and the report content size; see
        // getPhoneRelayoutWidthHeight.
        IFReportShowHeightWidth rsh = getReportWidgetHeight(reportOptions);
        try {
            IFHyperLinkDynamicHandler form = null;
            if (context instanceof IFHyperLinkDynamicHandler) {
                form = (IFHyperLinkDynamicHandler) context;
            }
            // Gives the page JSON the FRM node type when it has none, before the renderer is built
            // from it.
            checkPageDataNodeType(reportOptions);
            this.reportUI = new IFReportUI4Phone(context, cx, this.parentScope, "", reportOptions, getSessionID(), form, entryInfoID, rsh.getWidth(), rsh.getHeight());
        } catch (Exception e) {
            IFLogger.error("error in IFReportWidget When Cast");
        }
        // Phone layout uses list-item params with the screen-based width and records the no-active
        // height. Pad layout with compState 0 keeps its current layout params. Every other case
        // gets CoreFitLayoutParams with the fit position and the height change.
        if (IFDeviceUtils.isPhone() && !usePadLayout) {
            endShowNoActiveHeight = rsh.getWidgetLayoutHeight();
            this.setLayoutParams(new AbsListView.LayoutParams(getReportShowWidth(), rsh.getWidgetLayoutHeight()));
        } else if (!((usePadLayout && compState == 0))) {
            this.setLayoutParams(new CoreFitLayoutParams(reportOptions.optString("type"), coreParamfitX, coreParamfitY, rsh.getWidgetLayoutWidth(), rsh.getWidgetLayoutHeight(), rsh.getChangeParamHeight()));
        }
        return reportUI;
    }

    /**
     * Returns a width as well as a height. The phone path passes true as the single-line flag,
     * which shadows the field inside getPhoneRelayoutWidthHeight.
     */
    private IFReportShowHeightWidth getReportWidgetHeight(JSONObject reportOptions) {
        if (usePadLayoutView()) {
            return getPadRelayoutWidthHeight(reportOptions);
        }
        return getPhoneRelayoutWidthHeight(reportOptions, true);
    }

    /**
     * When compState is not 0, the phone rules apply; a multi-line widget then keeps the options
     * height as its outer height. Otherwise the content box is the options box minus padding and a
     * 35dp title bar. For example, 400x300 px at density 2 gives padding 8 and a bar of 70, so
     * content is 392x222.
     */
    private IFReportShowHeightWidth getPadRelayoutWidthHeight(JSONObject reportOptions) {
        if (compState != 0) {
            IFReportShowHeightWidth reportShowHeightWidth = getPhoneRelayoutWidthHeight(reportOptions, singlLineWidget);
            if (!singlLineWidget) {
                reportShowHeightWidth.setWidgetLayoutHeight(widgetShowHeight);
            }
            return reportShowHeightWidth;
        }
        int padding = 2 * IFHelper.dip2px(getContext(), PRE_GAP);
        int toolBarHeight = 0;
        if (shouldShowTitleLayout()) {
            toolBarHeight = IFHelper.dip2px(getContext(), 35);
        }

        float height = widgetShowHeight - padding - toolBarHeight;
        float width = widgetShowWidth - padding;
        return new IFReportShowHeightWidth(widgetShowWidth, widgetShowHeight, width, height);
    }

    @Override
    public int getNoActiveHeight() {
        return endShowNoActiveHeight;
    }

    /**
     * Works out the container size (rongQi) and the content size (w, h) from the first grid and
     * the screen, then adds the title bar and padding to the container height. The shown height is
     * the form's show height; the width is getReportShowWidth.
     */
    private IFReportShowHeightWidth getPhoneRelayoutWidthHeight(JSONObject reportOptions, boolean singlLineWidget) {
        final IFWidgetGrid page = getReportGrid(reportOptions);
        float showDimenHeight = IFUIHelper.getFormShowHeight(getContext());
        float showMaxHeight = (float) (showDimenHeight * this.maxHeightPercent4Phone);
        float showDimenWidth = getReportShowWidth();
        float gridPageWidth = (page == null ? 0f : page.getGridWidth());
        float gridPageHeight = (page == null ? 0f : page.getGridHeight());

        float rongQiHeight = 0;
        float rongQiWidth = 0;
        float w = 0;
        float h = 0;
        float scale = 1;
        int scaleDirection = 0;
        // Landscape reads horFit and portrait reads verFit. With no fitConfig, landscape fits the
        // width (1) and portrait uses the auto rules (0).
        if (IFDeviceUtils.isLandScape(getContext())) {
            scaleDirection = fitConfig == null ? 1 : fitConfig.optInt("horFit", 0);
        } else {
            scaleDirection = fitConfig == null ? 0 : fitConfig.optInt("verFit", 0);
        }
        // Fit width. With a show width of 700 and a 350x400 grid, scale is 2 and h is 800; with a
        // cap of 1000*0.8=800 the container is 800 high.
        if (scaleDirection == 1) {
            rongQiWidth = showDimenWidth;
            w = showDimenWidth;
            scale = showDimenWidth / gridPageWidth;
            h = gridPageHeight * scale;
            rongQiHeight = isMaxHeightLimit4Phone ? Math.min(gridPageHeight * scale, showMaxHeight) : gridPageHeight * scale;
        } else if (scaleDirection == 2) {
            rongQiHeight = showMaxHeight;
            h = showMaxHeight;
            scale = showMaxHeight / gridPageHeight;
            rongQiWidth = showDimenWidth;
            w = gridPageWidth * scale;
        } else if (scaleDirection == 3) {
            rongQiWidth = showDimenWidth;
            w = gridPageWidth;
            h = gridPageHeight;
            rongQiHeight = isMaxHeightLimit4Phone ? Math.min(gridPageHeight, showMaxHeight) : gridPageHeight;
        } else {
            if (isMaxHeightLimit4Phone) {
                // The width ratio is larger than the height ratio, so height binds. Example:
                // screen 700x1000, cap 800, grid 200x1000. The width ratio of 3.5 exceeds 1.5, so
                // scale = min(1.5, 0.8) = 0.8, giving content 160x800 and a container 800 high.
                if ((showDimenWidth / gridPageWidth) > (showDimenHeight / gridPageHeight)) {
                    if (showDimenWidth / gridPageWidth > 1.5f) {
                        rongQiWidth = showDimenWidth;
                        scale = Math.min(Math.min(1.5f, showDimenWidth / gridPageWidth), showMaxHeight / gridPageHeight);
                        w = gridPageWidth * scale;
                        h = gridPageHeight * scale;
                        rongQiHeight = Math.min(h, showMaxHeight);
                    } else {
                        rongQiWidth = showDimenWidth;
                        scale = Math.min(1.5f, gridPageWidth / showDimenWidth);
                        w = gridPageWidth / scale;
                        h = gridPageHeight / scale;
                        rongQiHeight = Math.min(h, showMaxHeight);
                    }
                } else {
                    // Width binds. Enlargement is capped at 1.5x, and in the else branch shrinking
                    // stops at 0.3. A grid 3500 wide on 700 has a ratio of 0.2, so scale is 0.3
                    // and w becomes 1050, wider than the container.
                    if (showDimenWidth / gridPageWidth > 1.5f) {
                        rongQiWidth = showDimenWidth;
                        scale = Math.min(showDimenWidth / gridPageWidth, 1.5f);
                        w = gridPageWidth * scale;
                        h = gridPageHeight * scale;
                        rongQiHeight = Math.min(h, showMaxHeight);
                    } else {
                        rongQiWidth = showDimenWidth;
                        scale = Math.max(showDimenWidth / gridPageWidth, 0.3f);
                        w = gridPageWidth * scale;
                        h = gridPageHeight * scale;
                        rongQiHeight = Math.min(h, showMaxHeight);
                    }
                }
            } else {
                // With no cap, a narrow grid is enlarged up to 1.5x and a wide one is shrunk by a
                // divisor of up to 1.5. The container height equals the content height.
                if (showDimenWidth / gridPageWidth > 1) {
                    scale = Math.min(1.5F, showDimenWidth / gridPageWidth);
                    rongQiWidth = showDimenWidth;
                    w = gridPageWidth * scale;
                    rongQiHeight = gridPageHeight * scale;
                    h = rongQiHeight;
                } else {
                    scale = Math.min(1.5F, gridPageWidth / showDimenWidth);
                    rongQiWidth = showDimenWidth;
                    w = gridPageWidth / scale;
                    rongQiHeight = gridPageHeight / scale;
                    h = rongQiHeight;
                }
            }
        }

        // The 35dp title bar counts only when the title row is shown. The padding goes on the
        // returned outer height, but not on rongQiHeight itself.
        rongQiHeight += shouldShowTitleLayout() ? IFHelper.dip2px(getContext(), 35) : 0;
        int padding = 2 * IFHelper.dip2px(getContext(), PRE_GAP);
        // A single-line pad widget also reports how much taller the container is than the options
        // height. For example, 500 against 400 gives 100.
        if (singlLineWidget && usePadLayout) {
            return new IFReportShowHeightWidth(rongQiWidth, rongQiHeight + padding, w, h, rongQiHeight - widgetShowHeight);
        }
        return new IFReportShowHeightWidth(rongQiWidth, rongQiHeight + padding, w, h);

    }

    /**
     * Uses the first entry of pageContent.detail and returns null when the page has no details.
     * The grid sizes then count as 0.
     */
    private IFWidgetGrid getReportGrid(JSONObject options) {
        final JSONObject pageContent = options.optJSONObject("pageContent");
        if (pageContent != null) {
            final JSONArray detail = pageContent.optJSONArray("detail");
            if (detail != null && detail.length() > 0) {
                return new IFWidgetGrid(getContext(), detail.optJSONObject(0));
            }
        }
        return null;
    }

    /**
     * Both orientation branches compute the same value: screen width minus 10dp of side gaps and
     * the doubled PRE_GAP. At density 2 on a 1080 px screen that is 1080-20-8=1052. Pad views
     * instead use the options width minus padding.
     */
    private int getReportShowWidth() {
        int padding = 2 * IFHelper.dip2px(getContext(), PRE_GAP);
        int leftRightGap = 2 * IFHelper.dip2px(getContext(), 5);
        int screenWidth;
        if (IFDeviceUtils.isPortrait(getContext())) {
            screenWidth = IFDeviceUtils.getScreenWidth(getContext()) - leftRightGap - padding;
        } else {
            screenWidth = IFDeviceUtils.getScreenWidth(getContext()) - leftRightGap - padding;
        }

        if (usePadLayoutView()) {
            return widgetShowWidth - padding;
        }
        return screenWidth;
    }

    /**
     * Passes the new size to the report, less the title bar height when that bar shows. The only
     * exception is a phone in landscape that is not single, where the full height is passed. A
     * single widget in landscape therefore also gets the full height.
     */
    public void setDimension(int width, int height, boolean onChosenState, boolean isSingle) {
        super.setDimension(width, height, onChosenState, isSingle);
        if (reportUI != null) {
            int toolBarHeight = 0;
            if (shouldShowTitleLayout()) {
                toolBarHeight = IFHelper.dip2px(getContext(), 35);
            }
            if (IFDeviceUtils.isPad()) {
                reportUI.setDimension(width, height - toolBarHeight);
            } else {
                if (isSingle && IFDeviceUtils.isPortrait(getContext())) {
                    reportUI.setDimension(width, height - toolBarHeight);
                } else if (IFDeviceUtils.isLandScape(getContext())) {
                    reportUI.setDimension(width, height);
                } else {
                    reportUI.setDimension(width, height - toolBarHeight);
                }
            }
        }
    }

    @Override
    public void changeDimenInvalidate(int width, int height, boolean onChosenState, boolean isSingle) {
        setDimension(width, height, onChosenState, isSingle);
    }

    /**
     * Loads page 1. When offline it reads the cache. Online, an error whose message contains the
     * localized unregistered-function text shows a not-supported notice, and any other error is
     * ignored. A good response is rendered and cached as page 1.
     */
    private void loadJSONWithoutPara() {
        if (IFAppConfig.isOffLine) {
            this.loadReportPageOffLine(1);
        } else {
            Map<String, String> others = new HashMap<String, String>();
            others.put("sessionID", sessionID);
            others.put("pageIndex", "1");
            others.put("widgetName", widgetName);
            IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), "fr_form", "load_content_mobile", others, new Callback<JSONObject>() {
                @Override
                public void load(final JSONObject data) {
                    if (data == null || data.has("exception")) {
                        String message = data == null ? "" : data.optString("message");
                        if (message != null && message.indexOf(IFInternationalUtil.getString("fr_unregistered_function")) != -1) {
                            IFUIMessager.info(getContext(), IFInternationalUtil.getString("fr_earlier_form_not_supported"));
                        }
                    } else {
                        loadReportUI(data);
                        cacheReportPageNumberJSON(1, data);
                    }
                }

                @Override
                public void loadFail() {
                    IFLogger.error("load ReportWidget Fail");
                }
            });
        }
    }

    /**
     * Merges in both directions: a fitConfig in the page replaces the widget's, and otherwise the
     * widget's is written into the page. It runs before the view is built, so sizing sees the
     * merged value.
     */
    protected void putFitConfigFormReportToPage(JSONObject pageData) {
        if (pageData != null) {
            if (pageData.has("fitConfig")) {
                fitConfig = pageData.optJSONObject("fitConfig");
            } else {
                try {
                    pageData.put("fitConfig", fitConfig);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Passes the widget name to the report in lower case, only when a report exists and the name
     * is not empty.
     */
    private void initReportWidgetName() {
        if (this.reportUI != null) {
            if (IFStringUtils.isNotEmpty(widgetName)) {
                this.reportUI.initWidgetNames(widgetName.toLowerCase());
            }
        }
    }

    /**
     * Reads the cached page for this entry, widget and page number. The database is closed before
     * rendering, and a missing page arrives at loadReportUI as whatever the cache returns.
     */
    protected void loadReportPageOffLine(int pageNumber) {
        IFCacheManager manager = new IFCacheManager(IFContextHelper.getDeviceContext());
        JSONObject data = manager.getFormWidgetReportPage(entryInfoID, widgetName, pageNumber);
        manager.closeDB();
        loadReportUI(data);
    }

    /**
     * Stores a page under entry id, widget name and page number, the same key the offline loader
     * reads.
     */
    public void cacheReportPageNumberJSON(final int pageNumber, final JSONObject pageContent) {
        IFCacheManager manager = new IFCacheManager(IFContextHelper.getDeviceContext());
        manager.cacheFormReportWidget(entryInfoID, widgetName, pageNumber, pageContent);
        manager.closeDB();
    }

    /**
     * Builds a parameter object from the widgets listed in valueDependence. A leading "$" is
     * stripped, the widget is looked up in this session, and its value is stored under the
     * upper-cased name, so "$area" becomes "AREA". Names with no widget are skipped. A reload
     * still runs even if the object stays "{}".
     */
    public void loadWithDefaultParaInWidget() {
        if (widgetOptions == null) {
            return;
        }
        JSONArray valueDep = widgetOptions.optJSONArray("valueDependence");
        if (valueDep != null) {
            JSONObject paras = new JSONObject();
            int size = valueDep.length();
            for (int i = 0; i < size; i++) {
                String tmpStr = valueDep.optString(i);
                if (!IFStringUtils.isEmpty(tmpStr)) {
                    if (tmpStr.startsWith("$")) {
                        tmpStr = tmpStr.substring(1);
                    }
                    IFWidget tmpWidget = IFLinkManager.getWidget(tmpStr, this.sessionID);
                    if (tmpWidget != null) {
                        try {
                            paras.put(tmpStr.toUpperCase(), tmpWidget.getValue());
                        } catch (JSONException e) {
                            IFLogger.error("Error in IFReportWidget loadWithDefaultParaInReport" + e.getMessage());
                        }
                    }
                }
            }
            reloadJSONWithPara(paras.toString());
        }
    }

    /**
     * Shown when the base class wants a title or the toolbar is on. This same test adds the 35dp
     * bar in the size calculations.
     */
    protected boolean shouldShowTitleLayout() {
        return super.shouldShowTitleLayout() || showToolBar;
    }

    /**
     * Replaces any earlier mainLine with a vertical stack: a 35dp title row, a 2px grey rule, then
     * the renderer. newPage reads reportUI, so reportUI has to be set before this runs. The pager
     * is built every time but attached only when the toolbar is on.
     */
    protected void initTitleLayout(Context context, View renderer, JSONObject widgetTitle) {
        if (mainLine != null) {
            removeView(mainLine);
            mainLine = null;
        }

        mainLine = new LinearLayout(context);
        mainLine.setBackgroundColor(Color.TRANSPARENT);
        mainLine.setWillNotCacheDrawing(true);
        mainLine.setOrientation(LinearLayout.VERTICAL);
        mainLine.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));

        RelativeLayout title = new RelativeLayout(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 35));
        title.setLayoutParams(titleParams);
        mainLine.addView(title);

        LinearLayout page = newPage(context);

        /*添加label*/
        if (widgetTitle != null) {
            // Without a title background of its own, the title row is white.
            JSONObject titleBackground = widgetTitle.optJSONObject("widgetBackground");
            if (titleBackground != null) {
                title.setBackgroundDrawable(new IFFormUIBackgroundPane(titleBackground));
            } else {
                title.setBackgroundColor(Color.WHITE);
            }

            TextView titleValue = new TextView(context);
            title.addView(titleValue);
            titleValue.setText(widgetTitle.optString("value"));
            titleValue.setTextColor(IFHelper.rgb2Color(widgetTitle.optString("color")));
            titleValue.setSingleLine(true);
            titleValue.setEllipsize(TextUtils.TruncateAt.END);

            titleValue.setTextSize(20);
            titleValue.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            params.addRule(RelativeLayout.LEFT_OF, PAGE_ID);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            titleValue.setLayoutParams(params);
        }
        if (showToolBar) {
            title.addView(page);
        }

        LinearLayout gapLine = new LinearLayout(context);
        gapLine.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)));
        gapLine.setBackgroundColor(Color.parseColor("#e7edf2"));
        mainLine.addView(gapLine);
        mainLine.addView(renderer);

        addView(mainLine);
    }

    /**
     * Builds the pager: back arrow, "current/total" label, forward arrow, aligned to the right of
     * the title row. The label text is taken once, when the pager is built.
     */
    private LinearLayout newPage(Context context) {
        LinearLayout page = new LinearLayout(context);
        page.setId(PAGE_ID);
        page.setOrientation(LinearLayout.HORIZONTAL);
        page.setGravity(Gravity.CENTER);
        page.setPadding(IFHelper.dip2px(context, 20), 0, IFHelper.dip2px(context, 20), 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        page.setLayoutParams(params);

        TextView pageInfo = new TextView(context);
        pageInfo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageInfo.setText(reportUI.getCurPageIndex() + "/" + reportUI.getTotalPages());
        pageInfo.setGravity(Gravity.CENTER_VERTICAL);
        pageInfo.setTextColor(Color.parseColor("#007aff"));
        pageInfo.setTextSize(20);

        ImageView toLastPage = new ImageView(context);
        toLastPage.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(getContext(), 30), ViewGroup.LayoutParams.MATCH_PARENT));
        Drawable leftDrawable = IFResourceUtil.getDrawableById(context, "icon_leftblue_normal");
        toLastPage.setImageDrawable(leftDrawable);
        toLastPage.setPadding(IFHelper.dip2px(context, 7), 0, IFHelper.dip2px(context, 7), 0);

        ImageView toNextPage = new ImageView(context);
        toNextPage.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(getContext(), 30), ViewGroup.LayoutParams.MATCH_PARENT));
        Drawable rightDrawable = IFResourceUtil.getDrawableById(context, "icon_rightblue_normal");

        toNextPage.setImageDrawable(rightDrawable);
        toNextPage.setPadding(IFHelper.dip2px(context, 7), 0, IFHelper.dip2px(context, 7), 0);

        toLastPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toLastPage();
            }
        });
        toNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The total is read from the report at click time, not when the pager is built.
                toNextPage(reportUI.getTotalPages());
            }
        });
        page.addView(toLastPage);
        page.addView(pageInfo);
        page.addView(toNextPage);
        return page;
    }

    private void checkPageDataNodeType(JSONObject pageData) {
        if (pageData != null) {
            if (!pageData.has("nodeType")) {
                try {
                    pageData.put("nodeType", IFNodeType.FRM.toInt());
                } catch (JSONException e) {
                    IFLogger.error(e.getMessage());
                }
            }
        }
    }

    /**
     * The value is sent as the "__parameters__" string of a reload at currentPageIndex.
     */
    public void setValue(String value) {
        this.reloadJSONWithPara(value);
    }

    /**
     * Marks the page with the widget's toolbar flag and background, merges the fit config, has the
     * base class build the view, then passes widget names on. This order lets the sizing code see
     * the merged settings.
     */
    private void loadReportUI(JSONObject pageData) {
        if (pageData != null) {
            try {
                pageData.put("showToolbar", showToolBar);
                pageData.put("widgetBackground", widgetBackground);
            } catch (Exception e) {
                IFLogger.error("error in showToolbar or widgetBackground");
            }
        }
        putFitConfigFormReportToPage(pageData);
        initView4WidgetWhenLoadEnd(getContext(), pageData);
        initReportWidgetName();
    }

    /**
     * Hides only the report view, not this widget, and needs a report to exist.
     */
    public void setVisible(boolean visible) {
        reportUI.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public boolean isVisible() {
        return this.reportUI.getVisibility() == VISIBLE;
    }

    /**
     * This widget carries no text: setText ignores its input and getText returns null.
     */
    public void setText(String text) {
    }

    public String getText() {
        return null;
    }

    @Override
    public boolean isSupportChosenState() {
        return true;
    }

    /**
     * Only logs the event before and after; the result comes unchanged from the base class.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        IFMotionEventHelper.logOut(ev, "dis  reprotWidget ---> ");
        boolean end = super.dispatchTouchEvent(ev);
        IFMotionEventHelper.logOut(ev, "dis  reprotWidget ---> ", end);
        return end;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        IFMotionEventHelper.logOut(event, "onTouch  reprotWidget  ---> ");

        boolean superEnd = super.onTouchEvent(event);
        IFMotionEventHelper.logOut(event, "onTouch  reprotWidget  ---> ", superEnd);

        return superEnd;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Sets useReportUI and posts a runnable that clears it after DO_TIME. The Handler and Runnable
     * are made once and reused, and the Handler binds to the looper of the thread that first calls
     * this.
     */
    private void startCountTime() {
        useReportUI = true;
        if (timeHandler == null) {
            timeHandler = new Handler();
        }
        if (timeRunnable == null) {
            timeRunnable = new Runnable() {
                @Override
                public void run() {
                    stopCountTime();
                }
            };
        }

        timeHandler.postDelayed(timeRunnable, DO_TIME);
    }

    /**
     * timeRunnable is only set together with timeHandler, so a non-null runnable means the handler
     * exists.
     */
    private void stopCountTime() {
        if (timeRunnable != null) {
            timeHandler.removeCallbacks(timeRunnable);
        }
        useReportUI = false;
    }

    /**
     * Stops before starting, so choosing the widget again restarts the 3-second window instead of
     * leaving two runnables queued.
     */
    public void makeChosenState() {
        isChosenState = true;
        stopCountTime();
        startCountTime();
    }

    public boolean isSingleLineWidget() {
        return singlLineWidget;
    }

    public void cancelChosenState() {
        stopCountTime();
        isChosenState = false;
    }

    public boolean isChosenState() {
        return isChosenState;
    }

    /**
     * Counts from the report's current page. On page 1 the index becomes 0 and nothing loads.
     */
    private void toLastPage() {
        int index = reportUI.getCurPageIndex() - 1;
        if (index > 0) {
            reloadWithPageIndex(index);
        }
    }

    /**
     * On the last page the index passes totalPages and nothing loads.
     */
    private void toNextPage(int totalPages) {
        int index = reportUI.getCurPageIndex() + 1;
        if (index <= totalPages) {
            reloadWithPageIndex(index);
        }
    }

    /**
     * Records the index before the request, so later parameter and hyperlink reloads use it even
     * if this request fails. A null response is ignored; a good one is rendered and cached under
     * the captured index.
     */
    private void reloadWithPageIndex(final int index) {
        currentPageIndex = index;
        if (IFAppConfig.isOffLine) {
            loadReportPageOffLine(index);
        } else {
            Map<String, String> others = new HashMap<String, String>();
            others.put("sessionID", sessionID);
            others.put("pageIndex", index + "");
            others.put("widgetName", widgetName);
            IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), "fr_form", "load_content_mobile", others, new Callback<JSONObject>() {
                @Override
                public void load(final JSONObject data) {
                    if (data == null) {
                        return;
                    }
                    loadReportUI(data);
                    cacheReportPageNumberJSON(index, data);
                }

                @Override
                public void loadFail() {

                }
            });
        }
    }

    /**
     * Offline, the parameters are not used; the cached current page is reloaded as it is.
     */
    private void reloadJSONWithPara(final String parasString) {

        if (IFAppConfig.isOffLine) {
            loadReportPageOffLine(currentPageIndex);
        } else {
            Map<String, String> others = new HashMap<String, String>();
            others.put("sessionID", sessionID);
            others.put("pageIndex", currentPageIndex + "");
            others.put("widgetName", widgetName);
            others.put("__parameters__", parasString);
            // Parameter reloads ask the server not to use its cache. The response is cached under
            // the page index the request asked for.
            others.put("noCache", "T");
            final int pageIndex = currentPageIndex;
            IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), "fr_form", "load_content_mobile", others, new Callback<JSONObject>() {
                @Override
                public void load(final JSONObject data) {
                    if (data == null) {
                        return;
                    }
                    loadReportUI(data);
                    cacheReportPageNumberJSON(pageIndex, data);

                }

                @Override
                public void loadFail() {

                }
            });
        }
    }

    /**
     * Updates the title first, then reloads. Online, isDoingHyperlink drops any request made while
     * one is still running; the flag is cleared on a null response, on success and on failure. The
     * offline path does not touch the flag.
     */
    public void doHyperLinkDynamic(String paras) {
        doHyperlinkDynamicWithTitle(paras);

        if (IFAppConfig.isOffLine) {
            loadReportPageOffLine(currentPageIndex);
        } else {
            if (this.isDoingHyperlink) {
                return;
            }
            this.isDoingHyperlink = true;
            Map<String, String> others = new HashMap<String, String>();
            others.put("sessionID", sessionID);
            others.put("pageIndex", currentPageIndex + "");
            others.put("widgetName", widgetName);
            others.put("__parameters__", paras);
            others.put("noCache", "T");
            final int pageIndex = currentPageIndex;

            IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), "fr_form", "load_content_mobile", others, new Callback<JSONObject>() {
                @Override
                public void load(final JSONObject data) {
                    if (data == null) {
                        isDoingHyperlink = false;
                        return;
                    }
                    loadReportUI(data);
                    cacheReportPageNumberJSON(pageIndex, data);

                    isDoingHyperlink = false;
                }

                @Override
                public void loadFail() {
                    isDoingHyperlink = false;
                }
            });
        }
    }

    /**
     * 父子表处理联动，对于单值、列表等存在联动的时候的处理
     */
    @Override
    public void dealRelateReport(String para) {
        // The linked value goes into the parameter reload as the parameter string.
        setValue(para);
    }

    /**
     * Report widgets always allow a title row.
     */
    protected boolean canHasTitle() {
        return true;
    }
}

/*
 * Displays one report page built from page JSON: initParas copies the JSON into fields, then
 * initAllWidgetWithBlock or initAllTypeGrid build up to four grids into sub and frozenColLayout,
 * and addReportletGrid places them in mainBasePage beside a horizontal scroll view. The
 * frozen-column grid and the main grid follow each other's vertical scroll, and resetScale resizes
 * all grids together while zoomScale records the zoom. Scripts run through the Rhino context and
 * scope given to the constructor, and cell lookups search the grids in the order of getGrids. In a
 * writeable report, edits gather in writeDataList until they are verified and submitted through
 * the network helper or stored in the local temp table. Subclasses must create sub,
 * frozenColLayout, mainBasePage and horizontalScrollView before the grid builders run, as those
 * use them without null checks.
 */
package com.fr.android.report;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.IFNodeType;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.cache.IFCacheConstants;
import com.fr.android.cache.IFCacheProducer;
import com.fr.android.base.IFUtils;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.parameter.ui.fragment.IFEditorFragmentWrite;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.report.event.Operator;
import com.fr.android.script.IFJSEventContants;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.Callback;
import com.fr.android.ui.IFHorizontalScrollView;
import com.fr.android.utils.IFHyperLinkDynamicHandler;
import com.fr.android.utils.IFNetworkHelper;
import com.fr.android.write.IFWriteDataNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * Shows one page of a report: the frozen corner, frozen rows, frozen columns and the scrolled
 * grid, kept in step while scrolling and zooming. It also runs the report's events and, in a
 * writeable report, keeps the edited cells until they are verified and submitted.
 */
public abstract class IFReportUI extends LinearLayout {

    /**
     * Two scales closer than this count as equal in doubleTap, so a zoom of 0.999 against an
     * initial 1.0 is treated as the initial scale.
     */
    private static final float DOUBLE_TAP_MIN_GAP = 0.01f;
    // the content view, which also holds the editors (IFReportContentUI sets this id)
    private static final int CONTENT_UI_ID = 999;

    protected Context context;
    /**
     * Rhino context and scope that fireAction evaluates scripts in; release sets both to null,
     * which turns fireAction into a no-op.
     */
    protected org.mozilla.javascript.Context jsCx;
    protected Scriptable scope;
    protected String sessionId;
    protected String uiTitle;
    protected int entryInfoId;
    protected String entryId;
    /**
     * Passed to every grid constructor as the available display size.
     */
    protected int showWidth;
    protected int showHeight;
    protected int pageHeight;
    protected int pageWidth;

    protected IFReportShowType showType = IFReportShowType.VIEW;
    protected IFNodeType nodeType = IFNodeType.CPT;
    /**
     * Passed to every grid constructor; the zoom shown later is tracked in zoomScale, which
     * getCurrentScale returns.
     */
    protected float currentScale = 0;
    protected JSONObject paras;
    protected JSONObject pageContent;
    protected JSONObject pageBackJSON;
    protected JSONObject fitConfig;
    protected boolean showToolbar = true;
    /**
     * Set by initCanNotCountTotal; the toolbar shows "?" instead of a total when it is true.
     */
    protected boolean canNotCountTotal = false;
    /**
     * Both counts are 1-based and default to page 1 of 1 when the page JSON lacks them.
     */
    protected int totalPages = 1;
    protected int curPageIndex = 1;
    /**
     * Index of the sheet shown here; edits are keyed by it, and only edits for this index are
     * painted on the grids.
     */
    protected int reportIndex = 0;

    protected ActionBar actionBar4Report;
    protected LinearLayout sub;
    protected LinearLayout frozenColLayout;
    protected IFReportMainBasePage mainBasePage;
    protected IFHorizontalScrollView horizontalScrollView;

    protected IFAbstractGrid grid;
    protected IFFrozenGrid cornerGrid;
    protected IFFrozenGrid4Row frozenRowGrid;
    protected IFFrozenGrid4Col frozenColGrid;

    protected Operator operator;
    protected JSONArray reportListeners;
    protected boolean unloadCheck = true;
    protected boolean hasSubmitButton = false;
    /**
     * Holds at most one node per sheet, column and row, because onFragReturn removes an older node
     * for the same cell before adding; emptied by a successful submit and by release.
     */
    protected List<IFWriteDataNode> writeDataList = new ArrayList<IFWriteDataNode>();
    protected IFCell currentJSCell;

    /**
     * Zero until a grid is built; initZoomScale sets it to the grid's initial scale and resetScale
     * to each clamped new scale.
     */
    private float zoomScale = 0;
    /**
     * Pinch state: a start distance of 0 means no two-finger gesture is under way, and the start
     * value is the zoom when the gesture began.
     */
    private float scaleStartDistance = 0;
    private float scaleStartValue = 0;
    /**
     * True only while ScrollFollower is moving the other list, so that list's own listener does
     * not move this one back.
     */
    private boolean syncingScroll = false;

    public IFReportUI(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, String sessionId,
                      String reportTitle, int entryInfoId, int showWidth, int showHeight) {
        // Only stores the arguments; no views are built until a subclass calls the init methods.
        super(context);
        this.context = context;
        this.jsCx = jsCx;
        this.scope = scope;
        this.sessionId = sessionId;
        this.uiTitle = reportTitle;
        this.entryInfoId = entryInfoId;
        this.showWidth = showWidth;
        this.showHeight = showHeight;
    }

    /**
     * A page of unknown length reports no total page count.
     */
    protected void initCanNotCountTotal(JSONObject paras) {
        if (paras != null) {
            // Missing key or a null page both leave the total countable.
            canNotCountTotal = paras.optBoolean("canNotCountTotal", false);
        }
    }

    /**
     * Reads the page JSON. A null page leaves everything at its default.
     */
    protected void initParas(JSONObject paras) {
        if (paras == null) {
            // Returning before the assignment means a null page also keeps the previously stored
            // paras.
            return;
        }
        this.paras = paras;
        // opt lookups give null for missing keys; a null pageContent makes initAllWidgetWithBlock
        // build nothing.
        pageContent = paras.optJSONObject("pageContent");
        pageBackJSON = paras.optJSONObject("pageBackground");
        fitConfig = paras.optJSONObject("fitConfig");
        totalPages = paras.optInt("reportTotalPage", 1);
        curPageIndex = paras.optInt("currentPageIndex", 1);
        reportIndex = paras.optInt("reportIndex", 0);
        showToolbar = paras.optBoolean("showToolbar", true);
        nodeType = IFNodeType.makeNodeType(paras.optInt("nodeType", IFNodeType.CPT.toInt()));
        entryId = paras.optString("entryId");
        // When the key is present it replaces pageBackground, and if its value is not an object
        // optJSONObject yields null, clearing the background options.
        if (paras.has("widgetBackground")) {
            pageBackJSON = paras.optJSONObject("widgetBackground");
        }
    }

    /**
     * Empty hooks for subclasses to override.
     */
    protected void initActionBar(Context context) {
    }

    protected void initLayout(Context context) {
    }

    protected abstract void initWidget(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope,
                                       String sessionId, IFHyperLinkDynamicHandler hyperLinkDynamicHandler);

    /**
     * A view page holds "detail", a list of blocks: one report block gets frozen parts, several
     * blocks are shown whole. A write page is one sheet laid out at its top level.
     */
    protected void initAllWidgetWithBlock(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope,
                                          String sessionId, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
        // Without page content nothing is added to this view, not even mainBasePage.
        if (pageContent == null) {
            return;
        }
        JSONArray detail = pageContent.optJSONArray("detail");
        // No block list means the page content itself is a single sheet, passed as both the frozen
        // and the grid options.
        if (detail == null) {
            initAllTypeGrid(context, jsContext, globalScope, pageContent, pageContent, sessionId, hyperLinkDynamicHandler);
            return;
        }
        JSONObject first = detail.optJSONObject(0);
        // A single block of any type other than "simplechart" gets frozen parts; a lone chart or
        // two or more blocks fall through to one whole grid.
        if (detail.length() == 1 && first != null && !IFComparatorUtils.equals(first.optString("type"), "simplechart")) {
            initAllTypeGrid(context, jsContext, globalScope, first, first, sessionId, hyperLinkDynamicHandler);
            return;
        }
        // This IFGrid receives the whole block array; the frozen grids are not created on this
        // path, so they keep whatever value they had, null on a new view.
        grid = new IFGrid(context, jsContext, globalScope, detail, sessionId, hyperLinkDynamicHandler,
                this, showWidth, showHeight, currentScale);
        sub.addView(grid, new LinearLayout.LayoutParams(grid.getGridWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        fillPageView(grid);
        // Runs after the grid exists so zoomScale starts at that grid's initial scale.
        initZoomScale();
        addReportletGrid();
    }

    /**
     * Builds the frozen corner, frozen rows, frozen columns and the scrolled grid of one sheet.
     *
     * @param frozenOptions options the frozen parts are read from
     * @param gridOptions   options the scrolled grid is read from
     */
    protected void initAllTypeGrid(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope,
                                   JSONObject frozenOptions, JSONObject gridOptions, String sessionId,
                                   IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
        // Both arguments may still be block lists; each is reduced to its first block.
        frozenOptions = getSheetOptions(frozenOptions);
        gridOptions = getSheetOptions(gridOptions);
        // All three frozen grids read the same options; only those that produce a page view are
        // added to the layout below.
        cornerGrid = new IFFrozenGrid(context, jsContext, globalScope, frozenOptions, sessionId, showType,
                hyperLinkDynamicHandler, this, showWidth, showHeight, currentScale);
        frozenRowGrid = new IFFrozenGrid4Row(context, jsContext, globalScope, frozenOptions, sessionId, showType,
                hyperLinkDynamicHandler, this, showWidth, showHeight, currentScale);
        frozenColGrid = new IFFrozenGrid4Col(context, jsContext, globalScope, frozenOptions, sessionId, showType,
                hyperLinkDynamicHandler, this, showWidth, showHeight, currentScale);
        grid = new IFGrid(context, jsContext, globalScope, gridOptions, sessionId, showType,
                hyperLinkDynamicHandler, this, showWidth, showHeight, currentScale);

        if (cornerGrid.getPageView() != null) {
            // The corner keeps its fixed size at the top of the frozen-column strip, and the
            // frozen columns (height 0, weight 1) take the rest of the strip's height.
            frozenColLayout.addView(cornerGrid, new LinearLayout.LayoutParams(cornerGrid.getGridWidth(), cornerGrid.getGridHeight()));
            fillPageView(cornerGrid);
        }
        if (frozenColGrid.getPageView() != null) {
            frozenColLayout.addView(frozenColGrid, new LinearLayout.LayoutParams(frozenColGrid.getGridWidth(), 0, 1));
            fillPageView(frozenColGrid);
        }
        if (frozenRowGrid.getPageView() != null) {
            // Frozen rows sit above the main grid inside sub, so they scroll sideways with it but
            // stay put vertically.
            sub.addView(frozenRowGrid, new LinearLayout.LayoutParams(frozenRowGrid.getGridWidth(), frozenRowGrid.getGridHeight()));
            fillPageView(frozenRowGrid);
        }
        // The main grid is always added, even when it has no page view, and takes the height the
        // frozen rows leave.
        sub.addView(grid, new LinearLayout.LayoutParams(grid.getGridWidth(), 0, 1));
        fillPageView(grid);
        // the frozen columns run down the whole page, like the grid beside them
        frozenColLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs after both grids are built, because it needs their page views.
        syncFrozenColumns();
        initZoomScale();
        // Each build path ends here, so the build must run once per view: adding frozenColLayout
        // or sub a second time would throw, as a view can have only one parent.
        addReportletGrid();
    }

    /**
     * A page of blocks is laid out by its first block.
     */
    private static JSONObject getSheetOptions(JSONObject options) {
        // Example: {"detail":[A,B]} gives A; no detail array, or a first entry that is not an
        // object, gives the options unchanged; null gives null.
        JSONArray detail = options == null ? null : options.optJSONArray("detail");
        if (detail != null && detail.optJSONObject(0) != null) {
            return detail.optJSONObject(0);
        }
        return options;
    }

    private void fillPageView(IFAbstractGrid g) {
        if (g.getPageView() != null) {
            // The page view fills the grid so it follows the grid's size when resetScale changes
            // its layout params.
            g.getPageView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Skipped while the scroll view is null or the grid has no double-tap listener.
        if (horizontalScrollView != null && g.getPageViewDoubleTapListener() != null) {
            horizontalScrollView.registerDoubleTapListener(g.getPageViewDoubleTapListener());
        }
    }

    /**
     * The frozen columns follow the grid's rows up and down, and the other way round.
     */
    private void syncFrozenColumns() {
        // Needs page views in both grids; otherwise neither list follows the other.
        if (frozenColGrid == null || frozenColGrid.getPageView() == null || grid == null || grid.getPageView() == null) {
            return;
        }
        // Each grid gets a follower pointing at the other, so scrolling either list moves both.
        grid.setScrollListener(new ScrollFollower(frozenColGrid));
        frozenColGrid.setScrollListener(new ScrollFollower(grid));
    }

    /**
     * Copies the first visible position and its top offset from the list that scrolled onto the
     * follower's list.
     */
    private class ScrollFollower implements AbsListView.OnScrollListener {
        private IFAbstractGrid follower;

        ScrollFollower(IFAbstractGrid follower) {
            this.follower = follower;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View first = view.getChildAt(0);
            IFPageShowView other = follower.getPageView();
            // Also returns when the scrolled list has no children yet or the follower has no page
            // view.
            if (syncingScroll || first == null || other == null) {
                return;
            }
            // only a real difference moves the other list: each move lays it out and tells back
            View otherFirst = other.getChildAt(0);
            if (otherFirst != null && other.getFirstVisiblePosition() == firstVisibleItem && otherFirst.getTop() == first.getTop()) {
                return;
            }
            // The flag is set around the move so that the other list's listener, if it fires
            // during setSelectionFromTop, does not push this list back.
            syncingScroll = true;
            // Example: the grid shows row 12 with its top 30px above the edge, so getTop() is -30
            // and the frozen columns are set to item 12 at -30.
            other.setSelectionFromTop(firstVisibleItem, first.getTop());
            syncingScroll = false;
        }
    }

    private void initZoomScale() {
        // Without a grid the zoom is taken as 1.
        zoomScale = grid == null ? 1 : grid.getInitScale();
    }

    /**
     * Puts the frozen columns left of the horizontally scrolled part and the page into this view.
     */
    protected void addReportletGrid() {
        // The frozen-column strip is added first, so it stays left of the horizontally scrolled
        // part.
        mainBasePage.setBackgroundDrawable(new IFReportUIBackgroundPane(pageBackJSON));
        mainBasePage.addView(frozenColLayout);
        horizontalScrollView.addView(sub);
        mainBasePage.addView(horizontalScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mainBasePage.setHorizontalScrollStatusListener(horizontalScrollView);
        // Height 0 with weight 1 gives the page all height that other children of this view leave.
        addView(mainBasePage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected void setReportIndex4Grid() {
        if (paras != null) {
            // Keeps the current index when the key is missing.
            reportIndex = paras.optInt("reportIndex", reportIndex);
        }
    }

    protected boolean isWriteType() {
        return showType == IFReportShowType.WRITE;
    }

    protected abstract boolean isOrientationPortrait();

    /**
     * Both return null here; subclasses with a toolbar or title override them, and setHasFilter
     * and setHideCollect do nothing while the toolbar is null.
     */
    public IFReportToolbar getBottomPhoneBar() {
        return null;
    }

    public View getTitleUI() {
        return null;
    }

    public void setHasFilter(boolean hasFilter) {
        if (getBottomPhoneBar() != null) {
            getBottomPhoneBar().hideFilter(!hasFilter);
        }
    }

    public void setHideCollect(boolean hideCollect) {
        // Only hides; passing false does not show the icon again, which showCollect does instead.
        if (hideCollect && getBottomPhoneBar() != null) {
            getBottomPhoneBar().hideCollect();
        }
    }

    /**
     * Swiping past the left or right edge of the page turns it.
     */
    public void setSwipeListener(IFSwipeListener swipeListener) {
        // Has no effect until a subclass has created mainBasePage.
        if (mainBasePage != null) {
            mainBasePage.setSwipeListener(swipeListener);
        }
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        // The toolbar reaches the report's actions through this; while it is null the toolbar
        // buttons do nothing.
        this.operator = operator;
    }

    public int getCurPageIndex() {
        return curPageIndex;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public boolean isCanNotCountTotal() {
        return canNotCountTotal;
    }

    public int getEntryinfoid() {
        return entryInfoId;
    }

    public int getReportIndex() {
        return reportIndex;
    }

    public JSONObject getFitConfig() {
        return fitConfig;
    }

    public float getCurrentScale() {
        return zoomScale;
    }

    public IFAbstractGrid[] getGrids() {
        // Fixed order: corner, frozen rows, frozen columns, main grid; entries can be null and
        // callers skip those.
        return new IFAbstractGrid[]{cornerGrid, frozenRowGrid, frozenColGrid, grid};
    }

    public void setSheetName(String sheetName) {
        // Applies to the grids that exist at call time, so it must run after they are built.
        for (IFAbstractGrid g : getGrids()) {
            if (g != null) {
                g.setSheetName(sheetName);
            }
        }
    }

    public void setCellReportId() {
        for (IFAbstractGrid g : getGrids()) {
            if (g != null) {
                g.setReportId(entryId, entryInfoId);
            }
        }
    }

    // zoom

    public void doubleTap(MotionEvent e) {
        // Cycles the zoom: away from the initial scale it goes back there; at the initial scale it
        // goes to the maximum, or to the minimum if the maximum is not above it. Example: init 1,
        // max 2.5 gives 1 to 2.5 and 2.5 to 1; with max 1 and min 0.5 a tap goes to 0.5.
        if (grid == null) {
            return;
        }
        float init = grid.getInitScale();
        if (Math.abs(zoomScale - init) > DOUBLE_TAP_MIN_GAP) {
            resetScale(init);
        } else if (grid.getMaxScale() - init > DOUBLE_TAP_MIN_GAP) {
            resetScale(grid.getMaxScale());
        } else {
            resetScale(grid.getMinScale());
        }
    }

    /**
     * Two fingers zoom the page between the grid's smallest and largest scale.
     *
     * @return true while the gesture is a zoom
     */
    public boolean scaleAction(MotionEvent ev) {
        // Fewer than two pointers ends any pinch and returns false, so the event is not treated as
        // a zoom.
        if (grid == null || ev.getPointerCount() < 2) {
            scaleStartDistance = 0;
            return false;
        }
        float dx = ev.getX(0) - ev.getX(1);
        float dy = ev.getY(0) - ev.getY(1);
        // Distance between the first two pointers only; further fingers are ignored.
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        int action = ev.getActionMasked();
        // When one finger lifts, the pinch restarts on the next two-pointer event from the zoom
        // reached so far.
        if (action == MotionEvent.ACTION_POINTER_UP) {
            scaleStartDistance = 0;
        } else if (scaleStartDistance <= 0 || action == MotionEvent.ACTION_POINTER_DOWN) {
            scaleStartDistance = distance;
            scaleStartValue = zoomScale;
        } else if (action == MotionEvent.ACTION_MOVE && distance > 0) {
            // The zoom scales with the finger distance: starting at 200px and zoom 1.0, a distance
            // of 300px asks for 1.5, which resetScale then clamps. A zero distance is skipped.
            resetScale(scaleStartValue * distance / scaleStartDistance);
        }
        // Returns true for every two-pointer event, including a finger lifting.
        return true;
    }

    /**
     * Shows every part of the page at the given scale, kept within the grid's limits.
     */
    public void resetScale(float scale) {
        if (grid == null) {
            return;
        }
        // Clamped into the grid's range: with min 0.5 and max 3, a request of 4 gives 3 and 0.2
        // gives 0.5.
        float end = Math.max(grid.getMinScale(), Math.min(grid.getMaxScale(), scale));
        zoomScale = end;
        for (IFAbstractGrid g : getGrids()) {
            // Grids with an initial scale of 0 are skipped, since the ratio below divides by it.
            if (g == null || g.getPageView() == null || g.getInitScale() == 0) {
                continue;
            }
            g.resetCurrentScale(end);
            // Each grid's ratio is relative to its own initial scale: grid width 400, init 0.8 and
            // end 1.2 give a ratio of 1.5 and a width of 600.
            float ratio = end / g.getInitScale();
            ViewGroup.LayoutParams lp = g.getLayoutParams();
            if (lp != null) {
                lp.width = (int) (g.getGridWidth() * ratio);
                // Only the corner and frozen rows get a new height; the frozen columns and main
                // grid keep their weighted height, which fills their column.
                if (g == cornerGrid || g == frozenRowGrid) {
                    lp.height = (int) (g.getGridHeight() * ratio);
                }
                g.setLayoutParams(lp);
            }
        }
    }

    /**
     * Keeps a picture of the page for the page gallery.
     */
    public void cacheCurrentPageIndexView(String reportId) {
        // Draws mainBasePage, or the whole view when that page has not been created.
        View page = mainBasePage == null ? this : mainBasePage;
        // Skips a view not yet laid out, which also avoids dividing by a zero size below.
        if (page.getWidth() <= 0 || page.getHeight() <= 0) {
            return;
        }
        try {
            int width = (int) IFReportCachePages.getCacheBitmapWidth();
            int height = (int) IFReportCachePages.getCacheBitmapHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            // Fits the whole page while keeping its aspect: a 300x400 cache and a 1080x1920 page
            // give min(0.278, 0.208) = 0.208, so the drawing covers about 225x400 and the rest
            // stays white.
            float ratio = Math.min((float) width / page.getWidth(), (float) height / page.getHeight());
            canvas.scale(ratio, ratio);
            page.draw(canvas);
            // Stored under the current page number and the given report id.
            IFReportCachePages.cacheReportPageBitmap(bitmap, curPageIndex, reportId);
        } catch (Exception e) {
            // Any failure is only logged, and no picture is stored for the page.
            IFLogger.error("Error in caching the page picture: " + e.getMessage());
        }
    }

    // scripts and events

    public void setReportListeners(JSONArray listeners) {
        this.reportListeners = listeners;
    }

    /**
     * Runs every report listener of the event, in their order.
     */
    public void fireReportEvent(String eventName) {
        // A null listener array counts as empty; each entry names its event under "eventName" and
        // its script under "action".
        int count = reportListeners == null ? 0 : reportListeners.length();
        for (int i = 0; i < count; i++) {
            JSONObject listener = reportListeners.optJSONObject(i);
            if (listener != null && IFComparatorUtils.equals(eventName, listener.optString("eventName"))) {
                // A failing action is logged inside fireAction, so the listeners after it still
                // run.
                fireAction(listener.optString("action"));
            }
        }
    }

    public void fireAction(String action) {
        // Does nothing after release, because that clears jsCx and scope.
        if (IFStringUtils.isEmpty(action) || jsCx == null || scope == null) {
            return;
        }
        try {
            // The action is wrapped and called at once, so "function(){...}" is run as
            // "(function(){...})()".
            jsCx.evaluateString(scope, "(" + action + ")()", "action", 0, null);
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
    }

    void setCurrentJSCell(IFCell cell) {
        // The cell that getCurrentJSCell reports to scripts.
        this.currentJSCell = cell;
    }

    /**
     * The cell a script runs for: the one last tapped.
     */
    public String getCurrentJSCell() {
        // Gives "" when no cell has been set.
        return currentJSCell == null ? "" : currentJSCell.getLocation();
    }

    public IFCell getCell(int col, int row) {
        for (IFAbstractGrid g : getGrids()) {
            if (g != null && g.getPageView() != null) {
                // The first grid in getGrids order that has a cell at this column and row wins.
                IFCell cell = g.getCell(col, row);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    public String getCellValue(int col, int row) {
        IFCell cell = getCell(col, row);
        // A missing cell reads as "".
        return cell == null ? "" : cell.getCellValue();
    }

    /**
     * Shows a value in a cell, as a script sets it.
     */
    public void setCellValue(int col, int row, String value) {
        IFCell cell = getCell(col, row);
        if (cell != null) {
            // Every grid is redrawn, not only the one holding the cell; a missing cell changes
            // nothing.
            cell.setData(value);
            refreshGrids();
        }
    }

    public IFBaseWidget getWidgetByCell(int col, int row) {
        IFCell cell = getCell(col, row);
        // A cell counts as a widget only when it carries widget options, and the cell itself is
        // returned.
        return cell != null && cell.getWidgetOptions() != null ? cell : null;
    }

    public IFBaseWidget getWidgetByName(String name) {
        IFBaseWidget[] widgets = getWidgetsByName(name);
        // The first match in getGrids order, or null when none match.
        return widgets.length > 0 ? widgets[0] : null;
    }

    public IFBaseWidget[] getWidgetsByName(String name) {
        List<IFBaseWidget> widgets = new ArrayList<IFBaseWidget>();
        for (IFAbstractGrid g : getGrids()) {
            if (g == null || g.getPageView() == null) {
                continue;
            }
            for (IFCell cell : g.allCellsTmp) {
                // Names are compared with IFComparatorUtils.equalsNoCap; cells without widget
                // options are never matched.
                if (cell.getWidgetOptions() != null && IFComparatorUtils.equalsNoCap(name, cell.getWidgetName())) {
                    widgets.add(cell);
                }
            }
        }
        return widgets.toArray(new IFBaseWidget[widgets.size()]);
    }

    private void refreshGrids() {
        for (IFAbstractGrid g : getGrids()) {
            if (g != null && g.getPageView() != null) {
                g.refreshUI();
            }
        }
    }

    // writing

    public void setSubmitParas(boolean unloadCheck, boolean hasSubmitButton) {
        // unloadCheck decides whether doSubmit verifies before submitting.
        this.unloadCheck = unloadCheck;
        this.hasSubmitButton = hasSubmitButton;
    }

    public boolean needSubmit() {
        // True while any edit is kept, until a successful submit or release empties the list.
        return !writeDataList.isEmpty();
    }

    /**
     * Opens the editor of a writeable cell over the content view (id 999).
     */
    void editCell(IFCell cell) {
        // The editor needs an Activity for its fragment manager; in any other context no editor
        // opens.
        if (!(context instanceof Activity)) {
            return;
        }
        JSONObject options;
        try {
            // The cell must carry widget options; they are copied through a string so that "value"
            // goes into the copy, not the cell's own options.
            options = new JSONObject(cell.getWidgetOptions().toString());
            options.put("value", cell.getCellValue());
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
            return;
        }
        Bundle args = new Bundle();
        args.putString("widgetJson", options.toString());
        args.putString("sessionID", sessionId);
        args.putString("widgetName", cell.getWidgetName());
        // An empty map, which becomes the string "{}".
        args.putString("depPara", new HashMap<String, String>().toString());
        args.putInt("col", cell.getColumn());
        args.putInt("row", cell.getRow());
        args.putInt("reportIndex", reportIndex);
        args.putString("reportlet", cell.getReportName());
        args.putInt("entryInfoId", entryInfoId);
        // The editor replaces whatever is in the content container, is tagged with the cell
        // location and joins the back stack, so Back closes it.
        IFEditorFragmentWrite fragment = new IFEditorFragmentWrite();
        fragment.setArguments(args);
        ((Activity) context).getFragmentManager().beginTransaction()
                .replace(CONTENT_UI_ID, fragment, cell.getLocation())
                .addToBackStack(null)
                .commit();
    }

    /**
     * An edited cell: its value is shown and kept until it is submitted.
     */
    public void onFragReturn(int reportIndex, int col, int row, String type, String value, String realValue) {
        String showValue = value;
        // Values holding "date_milliseconds" are turned into a time string for display, and that
        // converted text is what the node stores as its shown value; realValue is kept as given.
        if (IFStringUtils.isNotBlank(showValue) && showValue.contains("date_milliseconds")) {
            showValue = IFUIHelper.getTimeStr(showValue);
        }
        // Walks backward so remove(i) cannot skip an entry; dropping the older node for the same
        // cell means the last edit wins, e.g. two edits of one cell on sheet 0 leave only the
        // second.
        for (int i = writeDataList.size() - 1; i >= 0; i--) {
            IFWriteDataNode node = writeDataList.get(i);
            if (node.getReportIndex() == reportIndex && node.getCol() == col && node.getRow() == row) {
                writeDataList.remove(i);
            }
        }
        // The new node goes to the end, so the list is ordered by each cell's latest edit.
        writeDataList.add(new IFWriteDataNode(reportIndex, col, row, showValue, realValue, type));
        // kept edits of another sheet stay in the list but are not painted on this one
        if (reportIndex == this.reportIndex) {
            setCellValue(col, row, showValue);
        }
    }

    public void getSubmitResult(int reportIndex, int row, int col, String value, String realValue, String type) {
        // Takes row before col, and forwards them in the col, row order onFragReturn expects.
        onFragReturn(reportIndex, col, row, type, value, realValue);
    }

    /**
     * An edit that was given up leaves the cell as it was.
     */
    public void restoreNormalEdit(int row, int col) {
        // Every grid is redrawn from its cells' current data.
        refreshGrids();
    }

    /**
     * Refills the cells from stored edits (a JSON array of edited cells).
     */
    public void setWriteData(String data) {
        // Null or empty data changes nothing.
        if (IFStringUtils.isEmpty(data)) {
            return;
        }
        try {
            // Malformed JSON stops the loop with a log entry; nodes applied before the bad entry
            // stay applied.
            JSONArray nodes = new JSONArray(data);
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject json = nodes.optJSONObject(i);
                if (json != null) {
                    IFWriteDataNode node = IFWriteDataNode.fromJSONObject(json);
                    // The real value is read straight from the JSON, while the shown value passes
                    // through onFragReturn's date conversion again.
                    onFragReturn(node.getReportIndex(), node.getCol(), node.getRow(), node.getType(),
                            node.getShowValue(), json.optString("realValue"));
                }
            }
        } catch (JSONException e) {
            IFLogger.error("Error in write data: " + e.getMessage());
        }
    }

    public String getWriteData() {
        // The serialized form of the kept edits, which doSaveTempData stores as the draft.
        return IFUtils.list2JSONArray(writeDataList).toString();
    }

    public String generateReportXML() {
        // Covers every kept edit, tagged with this view's sheet index.
        return IFUtils.getReportXML(writeDataList, reportIndex);
    }

    /**
     * The save button: submits, verifying first when the report asks for it.
     */
    public void doSubmit() {
        // With unloadCheck set, submission happens only after verification passes; otherwise the
        // edits go out unchecked.
        if (unloadCheck) {
            verifyAndSubmitReport();
        } else {
            writeReport();
        }
    }

    public void verifyReport() {
        // Without a callback the result is only shown to the user: a toast on success, the failure
        // messages otherwise.
        verify(null);
    }

    public void writeReport() {
        submit();
    }

    public void verifyAndSubmitReport() {
        verify(new Callback<String>() {
            @Override
            public void load(String data) {
                submit();
            }

            @Override
            public void loadFail() {
            }
        });
    }

    public void verifyAndWrite(Callback<String> callback) {
        verify(callback);
    }

    private Map<String, String> getWriteParas() {
        // Both server calls send the session id and the report XML built from the edits as they
        // are at the time of the call.
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("sessionID", sessionId);
        paras.put("reportXML", generateReportXML());
        return paras;
    }

    /**
     * Asks the server to check the edits against the report's rules. The answer lists the broken
     * rules, each with its message; an empty list passes.
     */
    private void verify(final Callback<String> passed) {
        // Runs asynchronously; edits made after this call are not part of the request.
        IFNetworkHelper.loadJSONArrayAsync(IFBaseFSConfig.getCurrentUrl(), "fr_write", "write_verify", getWriteParas(),
                new Callback<JSONArray>() {
                    @Override
                    public void load(JSONArray data) {
                        // A null answer is handled like a failed request.
                        if (data == null) {
                            loadFail();
                            return;
                        }
                        // An empty list of broken rules passes: the callback gets "success", or
                        // without a callback a toast is shown.
                        if (data.length() == 0) {
                            if (passed != null) {
                                passed.load("success");
                            } else {
                                IFUIMessager.toast(context, IFInternationalUtil.getString(context, "fr_verify_succeeded"), IFUIConstants.TOAST_LENGTH_NORMAL);
                            }
                            return;
                        }
                        // The messages of all broken rules are joined by newlines, e.g. two
                        // failures give "A\nB".
                        StringBuilder message = new StringBuilder();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject failure = data.optJSONObject(i);
                            if (failure != null) {
                                message.append(message.length() > 0 ? "\n" : "").append(failure.optString("message"));
                            }
                        }
                        IFUITopMessager.topInfo(context, message.toString(), IFUIConstants.TEXT_COLOR_RED);
                        if (passed != null) {
                            passed.loadFail();
                        }
                    }

                    @Override
                    public void loadFail() {
                        IFUITopMessager.topInfo(context, IFInternationalUtil.getString(context, "fr_verify_failed"),
                                IFUIConstants.TEXT_COLOR_RED);
                        if (passed != null) {
                            passed.loadFail();
                        }
                    }
                });
    }

    /**
     * Sends the edits. The answer's first entry tells whether they were kept.
     */
    private void submit() {
        // The before-write event runs before the request is sent.
        fireReportEvent(IFJSEventContants.REPORT_NAME_BEFORE_WRITE);
        IFNetworkHelper.loadJSONArrayAsync(IFBaseFSConfig.getCurrentUrl(), "fr_write", "submit_w_report", getWriteParas(),
                new Callback<JSONArray>() {
                    @Override
                    public void load(JSONArray data) {
                        // Success needs a first entry that is an object with "success" true;
                        // anything else, a null answer included, counts as failure.
                        JSONObject result = data == null ? null : data.optJSONObject(0);
                        if (result != null && result.optBoolean("success")) {
                            // Clearing the edits first makes needSubmit false before the
                            // after-write and success events run.
                            writeDataList.clear();
                            fireReportEvent(IFJSEventContants.REPORT_NAME_AFTER_WRITE);
                            fireReportEvent(IFJSEventContants.REPORT_NAME_WRITE_SUCCESS);
                            IFUIMessager.toast(context, IFInternationalUtil.getString(context, "fr_submit_succeeded"), IFUIConstants.TOAST_LENGTH_NORMAL);
                        } else {
                            // Shows the server's message, or a generic text when it has none.
                            String message = result == null ? "" : result.optString("message");
                            failSubmit(IFStringUtils.isEmpty(message) ? IFInternationalUtil.getString(context, "fr_submit_failed") : message);
                        }
                    }

                    @Override
                    public void loadFail() {
                        failSubmit(IFInternationalUtil.getString(context, "fr_submit_failed"));
                    }
                });
    }

    private void failSubmit(String message) {
        // The after-write event fires on both outcomes, then the failure event; the edits stay
        // kept so a later submit can send them again.
        fireReportEvent(IFJSEventContants.REPORT_NAME_AFTER_WRITE);
        fireReportEvent(IFJSEventContants.REPORT_NAME_WRITE_FAILURE);
        IFUITopMessager.topInfo(context, message, IFUIConstants.TEXT_COLOR_RED);
    }

    /**
     * Keeps the edits of the page for later in the temp storage.
     */
    protected void doSaveTempData(Context context) {
        // Drafts are keyed by server URL, user, entry id and title; the edits are stored as the
        // JSON from getWriteData.
        IFCacheProducer producer = new IFCacheProducer(context);
        try {
            SQLiteDatabase db = producer.getWritableDatabase();
            ContentValues values = new ContentValues();
            // A missing URL or user is stored as "", so the same values serve both as columns and
            // as the update key.
            values.put("serverurl", IFStringUtils.isEmpty(IFBaseFSConfig.getCurrentUrl()) ? "" : IFBaseFSConfig.getCurrentUrl());
            values.put("username", IFStringUtils.isEmpty(IFBaseFSConfig.getCurrentUser()) ? "" : IFBaseFSConfig.getCurrentUser());
            // The reportlet column holds the entry id as well.
            values.put("reportlet", entryId);
            values.put("entryid", entryId);
            values.put("title", uiTitle);
            values.put("errorinfo", "");
            values.put("tempdata", getWriteData());
            // a draft already kept under this entry and title (one opened from the temp storage
            // page) is replaced, as the download does; delete and error marking key on the same
            if (db.update(IFCacheConstants.TABLE_OFFLINE_TEMP_DATA, values, "serverurl = ? and username = ? and entryid = ? and title = ?",
                    new String[]{values.getAsString("serverurl"), values.getAsString("username"), String.valueOf(entryId), String.valueOf(uiTitle)}) == 0) {
                // Inserts only when no existing draft matched the key.
                db.insert(IFCacheConstants.TABLE_OFFLINE_TEMP_DATA, null, values);
            }
            // The toast is shown only when no exception was thrown before it.
            IFUIMessager.toast(context, IFInternationalUtil.getString(context, "fr_temporarily_store_succeeded"), IFUIConstants.TOAST_LENGTH_NORMAL);
        } catch (Exception e) {
            IFLogger.error("Error in temp storage: " + e.getMessage());
        } finally {
            // The database helper is closed on every path.
            producer.close();
        }
    }

    public void release() {
        // Edits that were neither submitted nor stored are dropped; afterwards scripts, zoom and
        // toolbar actions do nothing, since the JS context, grids and operator are null.
        removeAllViews();
        writeDataList.clear();
        grid = null;
        cornerGrid = null;
        frozenRowGrid = null;
        frozenColGrid = null;
        operator = null;
        jsCx = null;
        scope = null;
    }
}

/*
 * initChart turns the chart JSON into plot, title, legend and border parts, and marks the layout
 * as stale. Layout then runs lazily, through layoutIfNeeded, on the next draw, touch or animation.
 * Touches are turned into chart coordinates and sent to the part found on press. A part's onClick
 * can store hyperlinks that run once the tap ends. Data refreshes go out through IFNetworkHelper,
 * and each chart in the answer is found in IFChartManager by id, then rebuilt through changeData.
 */
package com.fr.android.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.base.IFBaseViewActivity;
import com.fr.android.base.IFChartHandler;
import com.fr.android.chart.legend.IFLegendGlyph;
import com.fr.android.chart.plot.IFChartPlotFactory;
import com.fr.android.chart.plot.IFPlotGlyph;
import com.fr.android.chart.shape.IFChangeChartButton;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.chart.title.IFChartTitleGlyph;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.script.IFHyperlink;
import com.fr.android.script.IFHyperlinkFactory;
import com.fr.android.script.IFHyperlinkPopUI;
import com.fr.android.script.IFJSJavaScriptInterface;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLine;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.Callback;
import com.fr.android.ui.IFWidget;
import com.fr.android.utils.IFHyperLinkDynamicHandler;
import com.fr.android.utils.IFNetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 原生图表：由 chartAttr（plotType、plotGlyph、title、legend、info）画出绘图区、标题、图例和边框，
 * 处理触摸（数据点、数据提示、图例、切换按钮）、动画、超链接和数据刷新。The chart is laid out in its
 * bounds (set by initDimension) and drawn scaled by the page scale.
 */
public class IFChartGlyph extends View {

    /**
     * The plot's animation factor runs from 0 to ANIMATION_END (100) over this many milliseconds.
     */
    private static final long ANIMATION_TIME = 800L;
    private static final float ANIMATION_END = 100f;
    /**
     * dealAuto takes auto refresh periods below this many seconds as "off".
     */
    private static final int MIN_AUTO_SECOND = 2;
    private static final long SECOND_TIME = 1000L;
    private static final float CHANGE_BUTTON_GAP = 4f;

    protected org.mozilla.javascript.Context jsCx;
    protected Scriptable parentScope;
    protected String sessionID;
    protected String widgetName;
    protected JSONObject chartAttr;
    protected double reportScale = 1.0;
    protected float pageScale = 1.0f;
    /**
     * This is in unscaled chart units with origin 0,0, and it stays null until initDimension.
     * Measuring, drawing, touch and layout all do nothing or fall back while it is null.
     */
    protected IFChartRect bounds;
    protected double startX;
    protected double startY;

    protected IFPlotGlyph plotGlyph;
    protected IFChartTitleGlyph titleGlyph;
    protected IFLegendGlyph legendGlyph;
    protected IFRectangleGlyph chartBorderGlyph;

    /**
     * This is sent as "chartID" with each refresh request.
     */
    protected String chartID = "";
    protected String chartPainterID = "";
    /**
     * More than one chart makes layout reserve room for a change button.
     */
    protected int chartCount = 1;
    protected int selectIndex = 0;

    protected boolean isImage = false;
    protected Bitmap chartImage;
    protected boolean supportZoom = true;
    protected boolean showDataTip = true;
    protected boolean showDataTipInfo = true;
    /**
     * A chart with a widget name answers touches only while this is true.
     */
    protected boolean onChooseState = false;
    IFChartActionModel actionModel = IFChartActionModel.ANIMATE;
    protected IFChartDelegate chartDelegate;
    protected ArrayList<IFWidget> widgets;

    protected IFChangeChartButton changeButton;

    /**
     * This is the part found under the finger on ACTION_DOWN, and it is cleared on ACTION_UP and
     * ACTION_CANCEL.
     */
    private IFChartHandler targetGlyph;
    /**
     * The press position is in unscaled chart units, and it is null when no finger is down.
     */
    protected IFPoint2D pressPoint;
    private boolean moved = false;
    /**
     * The period is kept apart from the timer, so that onAttachedToWindow can start the timer
     * again after a detach.
     */
    private long autoSeconds = 0;
    /**
     * A target's onClick stores this through getClickAttr, and dealClickAttr uses it up after the
     * tap.
     */
    private String clickHyperlink;
    private boolean doRelateOnly = false;
    /**
     * This is set by anything that changes size or content, and cleared only at the end of
     * layoutIfNeeded.
     */
    private boolean needLayout = true;
    private ValueAnimator animator;
    private CountDownTimer autoRefreshTimer;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This is posted on ACTION_DOWN and removed on moving past the touch slop, on up, on cancel
     * and on detach. It starts a long drag only if the finger has stayed put and a target was
     * found.
     */
    private Runnable longPressRun = new Runnable() {
        @Override
        public void run() {
            if (targetGlyph != null && !moved && pressPoint != null) {
                targetGlyph.longDragStart(pressPoint, IFChartGlyph.this);
            }
        }
    };

    public IFChartGlyph(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject chartAttr,
                        double reportScale, String sessionID, String widgetName) {
        super(context);
        this.jsCx = jsCx;
        this.parentScope = parentScope;
        this.reportScale = reportScale;
        this.sessionID = sessionID;
        this.widgetName = widgetName;
        // Builds the parts at once; the size still has to come from initDimension before anything
        // is drawn.
        initChart(chartAttr);
    }

    /**
     * A chart shown as a picture (setIsImage, setChartImage).
     */
    public IFChartGlyph(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String sessionID, String widgetName) {
        // No chartAttr is given here, so plotGlyph and the other parts stay null, and only a
        // bitmap set by setChartImage can be drawn.
        super(context);
        this.jsCx = jsCx;
        this.parentScope = parentScope;
        this.sessionID = sessionID;
        this.widgetName = widgetName;
    }

    /**
     * Builds plot, title, legend and border from the chart JSON. An unknown plot type leaves the
     * chart without plot (title and border only).
     */
    protected void initChart(JSONObject attr) {
        // The attribute is stored even when null; in that case the parts from an earlier call are
        // kept as they were.
        this.chartAttr = attr;
        if (attr == null) {
            return;
        }
        plotGlyph = IFChartPlotFactory.createPlotGlyph(attr.optJSONObject("plotGlyph"), attr.optString("plotType"), this);
        if (plotGlyph == null) {
            IFLogger.error("Chart plot type not supported: " + attr.optString("plotType"));
        } else {
            // The flags set earlier through setShowDataTip and setShowDataTipInfo carry over to
            // each rebuilt plot.
            plotGlyph.setShowDataTip(showDataTip);
            plotGlyph.setShowDataTipInfo(showDataTipInfo);
        }
        titleGlyph = attr.optJSONObject("title") == null ? null : new IFChartTitleGlyph(attr.optJSONObject("title"));
        // The legend reads its entries from the plot, so it is left out when there is no plot.
        legendGlyph = attr.optJSONObject("legend") == null || plotGlyph == null ? null : new IFLegendGlyph(attr.optJSONObject("legend"), plotGlyph);
        chartBorderGlyph = new IFRectangleGlyph(attr);
        // Without an "info" key the border gets a default IFGeneralInfo.
        if (!attr.has("info")) {
            chartBorderGlyph.setGeneralInfo(new IFGeneralInfo());
        }
        needLayout = true;
    }

    // ---------------------------------------------------------------- size and layout

    /**
     * The chart takes w x h from (x, y) of its parent.
     */
    public void initDimension(double x, double y, double width, double height) {
        this.startX = x;
        this.startY = y;
        // The chart lays itself out from its own origin; x and y are only stored.
        this.bounds = new IFChartRect(0, 0, width, height);
        needLayout = true;
        requestLayout();
    }

    public IFChartRect getBounds() {
        return bounds;
    }

    public void setPageScale(float pageScale) {
        // No relayout is flagged, because layout stays in unscaled units and only the canvas scale
        // and measured size change.
        this.pageScale = pageScale;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bounds == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // For example, a width of 200 at pageScale 1.5 asks for 300 pixels, which resolveSize may
        // cut down to the parent's limit.
        int width = resolveSize((int) (bounds.getWidth() * pageScale), widthMeasureSpec);
        int height = resolveSize((int) (bounds.getHeight() * pageScale), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void refreshChartView() {
        needLayout = true;
        requestLayout();
        invalidate();
    }

    /**
     * Lays the chart out now if its size or content changed since the last layout.
     */
    public void layoutIfNeeded() {
        // Image charts are never laid out, since they only draw their bitmap.
        if (!needLayout || bounds == null || isImage) {
            return;
        }
        if (chartBorderGlyph != null) {
            chartBorderGlyph.setBounds(bounds.clone());
        }
        // The button is dropped first, so that a layout for a single chart leaves none behind.
        changeButton = null;
        IFChartGlyphLayout.doLayout(paint, this);
        // The flag is cleared only after doLayout, so every earlier return keeps the layout
        // pending.
        needLayout = false;
    }

    /**
     * Room for the button that opens the chart gallery (several charts in one cell), at the top
     * right.
     */
    public void initChangeButtons(IFChartRect leftBounds) {
        // With a single chart no button is made and leftBounds is untouched.
        if (chartCount <= 1) {
            return;
        }
        double gap = IFHelper.dip2px4Chart(CHANGE_BUTTON_GAP);
        // For example, with leftBounds at 0,0 sized 300 x 200, the button sits at x = 300 - WIDTH
        // - gap, y = 0. The rest of the rect then starts at y = HEIGHT + gap, with height 200 -
        // HEIGHT - gap.
        changeButton = new IFChangeChartButton(leftBounds.getMaxX() - IFChangeChartButton.WIDTH - gap, leftBounds.getY());
        leftBounds.setRect(leftBounds.getX(), leftBounds.getY() + IFChangeChartButton.HEIGHT + gap,
                leftBounds.getWidth(), leftBounds.getHeight() - IFChangeChartButton.HEIGHT - gap);
    }

    public IFChangeChartButton getChangeButton() {
        return changeButton;
    }

    public IFChartTitleGlyph getTitleGlyph() {
        return titleGlyph;
    }

    public IFPlotGlyph getPlotGlyph() {
        return plotGlyph;
    }

    public IFLegendGlyph getLegendGlyph() {
        return legendGlyph;
    }

    public IFLine getBorderStyle() {
        // A chart without a border part reports NONE.
        return chartBorderGlyph == null ? IFLine.NONE : chartBorderGlyph.getBorderStyle();
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bounds == null) {
            return;
        }
        canvas.save();
        // Drawing happens in unscaled chart units and the canvas scales it; restore undoes this on
        // both paths.
        canvas.scale(pageScale, pageScale);
        if (isImage) {
            if (chartImage != null) {
                // The bitmap is stretched into the whole bounds.
                canvas.drawBitmap(chartImage, null, bounds.getRectF(), paint);
            }
            canvas.restore();
            return;
        }
        // Layout happens lazily here on the first draw after any change.
        layoutIfNeeded();
        drawChart(canvas);
        canvas.restore();
    }

    /**
     * Parts are drawn in this order so later ones lie on top: border, title, plot, legend, then
     * the data tip above the legend, and the change button last. The paint is reset before the
     * border and the title, but the plot and the legend get it as it was left.
     */
    protected void drawChart(Canvas canvas) {
        if (chartBorderGlyph != null) {
            paint.reset();
            chartBorderGlyph.draw(canvas, paint);
        }
        if (titleGlyph != null) {
            paint.reset();
            titleGlyph.draw(canvas, paint);
        }
        if (plotGlyph != null) {
            plotGlyph.draw(canvas, paint);
        }
        if (legendGlyph != null) {
            legendGlyph.draw(canvas, paint);
        }
        if (plotGlyph != null) {
            plotGlyph.drawDataTip(canvas, paint);
        }
        drawChangeButtons(canvas, paint);
    }

    protected void drawChangeButtons(Canvas canvas, Paint paint) {
        if (changeButton != null) {
            paint.reset();
            paint.setAntiAlias(true);
            changeButton.draw(canvas, paint);
        }
    }

    // ---------------------------------------------------------------- animation

    public void setActionModel(IFChartActionModel actionModel) {
        this.actionModel = actionModel;
    }

    public IFChartActionModel getActionModel() {
        return actionModel;
    }

    /**
     * Grows the shapes of the plot in (ANIMATE) or shows them at once (NOANIMATE).
     */
    public void startAnimation(IFChartActionModel model) {
        // Layout runs first so the plot's shapes exist before their factor is set.
        layoutIfNeeded();
        // A running animation is cancelled so that two animators never set the factor together.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (plotGlyph == null) {
            invalidate();
            return;
        }
        final IFAnimationValueSetter setter = plotGlyph.getAnimationsShapes();
        setter.dealClearListFactor();
        // Any model other than ANIMATE shows the shapes fully at once, with factor 100.
        if (model != IFChartActionModel.ANIMATE) {
            setter.setFactor(ANIMATION_END);
            invalidate();
            return;
        }
        // The factor starts at 0. Each animator frame then sets it from the animated value, going
        // from 0 to 100 over 800 ms, and redraws.
        setter.setFactor(0);
        animator = ValueAnimator.ofFloat(0, ANIMATION_END);
        animator.setDuration(ANIMATION_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setter.setFactor((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Redraw at once (a tip was chosen).
     */
    public void setNeedRefreshNoAnimate(boolean needRefresh) {
        if (needRefresh) {
            invalidate();
        }
    }

    /**
     * Lay out again and animate (series shown or hidden).
     */
    public void setNeedAnimateDraw(boolean needAnimate) {
        if (needAnimate) {
            // The flag is set before startAnimation so that its layoutIfNeeded really lays out
            // again.
            needLayout = true;
            startAnimation(actionModel);
        }
    }

    // ---------------------------------------------------------------- touch

    /**
     * Records the part under the finger; the first one found wins.
     */
    public void findWithGlyph(IFChartHandler handler) {
        // findTargetGlyph clears the target before asking the parts, so only the first part asked
        // that claims the point is kept.
        if (targetGlyph == null) {
            targetGlyph = handler;
        }
    }

    public IFChartHandler getTargetGlyph() {
        return targetGlyph;
    }

    protected void findTargetGlyph(IFPoint2D point) {
        targetGlyph = null;
        layoutIfNeeded();
        // The parts are asked in this order: change button, then the legend, then the plot.
        if (changeButton != null) {
            changeButton.findOnMoveGlyph(point, this);
        }
        // The legend is drawn over the plot (a big bubble may reach under it), so it is asked first.
        if (targetGlyph == null && legendGlyph != null && legendGlyph.isVisible()) {
            legendGlyph.findOnMoveGlyph(point, this);
        }
        if (targetGlyph == null && plotGlyph != null) {
            plotGlyph.findOnMoveGlyph(point, this);
        }
    }

    /**
     * A chart in a report cell answers touches at once; a form widget's chart only once the
     * widget is chosen (until then the touches go to the widget).
     */
    protected boolean isTouchEnabled() {
        // An empty widget name means the chart sits in a report cell.
        return IFStringUtils.isEmpty(widgetName) || onChooseState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the parent handle the whole gesture.
        if (isImage || bounds == null || !isTouchEnabled()) {
            return false;
        }
        // Touch pixels are brought back to chart units; for example, x = 150 at pageScale 1.5
        // becomes 100.
        IFPoint2D point = new IFPoint2D(event.getX() / pageScale, event.getY() / pageScale);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressPoint = point;
                moved = false;
                findTargetGlyph(point);
                postDelayed(longPressRun, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement within the system touch slop still counts as a tap; beyond it the
                // gesture becomes a drag or a swipe, and long press is called off.
                if (pressPoint != null && pressPoint.distance(point) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                    removeCallbacks(longPressRun);
                    if (targetGlyph != null && targetGlyph.isDragEnable()) {
                        // A drag always gets the press point and the current point, not the step
                        // since the last move.
                        targetGlyph.doOnMove(pressPoint, point, this);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressRun);
                IFChartHandler target = targetGlyph;
                // On a tap, onClick may store links through getClickAttr, and dealClickAttr then
                // runs them.
                if (!moved && target != null) {
                    target.onClick(point, this);
                    dealClickAttr();
                } else if (moved && pressPoint != null) {
                    dealSwipe(pressPoint, point);
                }
                // The state is reset so that the next gesture starts clean.
                targetGlyph = null;
                pressPoint = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRun);
                targetGlyph = null;
                pressPoint = null;
                return true;
            default:
                // Any other action is still claimed, so the gesture stream keeps coming to this
                // view.
                return true;
        }
    }

    /**
     * A swipe across the chart; the pad switches charts with it.
     */
    protected void dealSwipe(IFPoint2D pressPoint, IFPoint2D point) {
    }

    /**
     * The hyperlinks of the tapped point, handled once the tap is done.
     */
    public void getClickAttr(String hyperlink) {
        this.clickHyperlink = hyperlink;
    }

    /**
     * Only the widget relations of the links run (the other links wait in the data tip).
     */
    public void setDoRelateOnly(boolean doRelateOnly) {
        this.doRelateOnly = doRelateOnly;
    }

    private void dealClickAttr() {
        String hyperlink = clickHyperlink;
        boolean relateOnly = doRelateOnly;
        // The stored values are cleared before use, so that links from one tap never run again on
        // a later tap.
        clickHyperlink = null;
        doRelateOnly = false;
        if (IFStringUtils.isEmpty(hyperlink)) {
            return;
        }
        // In relate-only mode just the widget relations run, and the other links are left alone.
        if (relateOnly) {
            try {
                IFJSJavaScriptInterface.dealRelateModule(new JSONArray(hyperlink), widgetName, sessionID);
            } catch (JSONException e) {
                IFLogger.error("Error in new JSONArray Hyperlink");
            }
        } else {
            dealHyperlink(hyperlink);
        }
    }

    /**
     * Runs the widget relations of the links, then offers the others (one runs at once, several
     * pop up a list).
     */
    public void dealHyperlink(String hyperlink) {
        if (IFStringUtils.isEmpty(hyperlink)) {
            return;
        }
        try {
            doHyperlinks(getContext(), jsCx, parentScope, sessionID, new JSONArray(hyperlink), widgetName);
        } catch (JSONException e) {
            IFLogger.error("Error in new JSONArray Hyperlink");
        }
    }

    private static void doHyperlinks(final Context context, org.mozilla.javascript.Context jsCx, Scriptable scope,
                                     String sessionID, JSONArray links, String widgetName) {
        // Relations run first over the whole list. Then only the links whose type is not a
        // relation module, and which are not null, are gathered for the popup.
        IFJSJavaScriptInterface.dealRelateModule(links, widgetName, sessionID);
        JSONArray others = new JSONArray();
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            if (link != null && !IFHyperlinkFactory.isRelatedModule(link.optString("type"))) {
                others.put(link);
            }
        }
        IFHyperLinkDynamicHandler handler = new IFHyperLinkDynamicHandler() {
            @Override
            public void doHyperLinkDynamic(String parameters) {
                // Dynamic links are passed on only when the context is an IFBaseViewActivity;
                // otherwise they are dropped.
                if (context instanceof IFBaseViewActivity) {
                    ((IFBaseViewActivity) context).doHyperLinkDynamic(parameters);
                }
            }
        };
        IFHyperlink[] hyperlinks = IFHyperlinkFactory.createPopArrayHyperlinks(context, jsCx, scope, sessionID, others, handler);
        IFHyperlinkPopUI.popHyperlink(context, hyperlinks);
    }

    /**
     * Hyperlinks of a GIS map marker (called by the map plug-in by reflection).
     */
    public static void doHyperlink4Gis(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope,
                                       String sessionID, JSONArray links, String widgetName) {
        // A null context or link list does nothing.
        if (context == null || links == null) {
            return;
        }
        doHyperlinks(context, jsCx, parentScope, sessionID, links, widgetName);
    }

    // ---------------------------------------------------------------- data refresh

    /**
     * Refresh by a relation from a report cell: the charts related to this one are fetched with
     * the parameters (JSON text) and redrawn.
     */
    public void dealChartAjax(String parameters) {
        requestRelateData("chartlink", "refresh_relate_data", parameters);
    }

    /**
     * Refresh by a parameter of the form.
     */
    public void dealChartAjax4Form(String parameters) {
        requestRelateData("chartlink", "refresh_relate_data", parameters);
    }

    public void relate() {
        // This is the same request as dealChartAjax, with no extra parameters.
        requestRelateData("chartlink", "refresh_relate_data", null);
    }

    /**
     * Timed refresh.
     */
    public void autoAjax() {
        requestRelateData("chartauto", "chart_auto_refresh", null);
    }

    private void requestRelateData(String op, String cmd, String parameters) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionID", sessionID);
        params.put("chartID", chartID);
        // The size is in unscaled chart units, and 0 is sent before initDimension.
        params.put("chartWidth", (bounds == null ? 0 : bounds.getWidth()) + "");
        params.put("chartHeight", (bounds == null ? 0 : bounds.getHeight()) + "");
        // Only the timed refresh sends "sheetIndex", always "0".
        if ("chartauto".equals(op)) {
            params.put("sheetIndex", "0");
        }
        if (IFStringUtils.isNotEmpty(parameters)) {
            // Each key of the parameter JSON is added as a text value and may overwrite a base
            // entry, for example "chartID". Text that is not valid JSON is logged, and the request
            // still goes out with the base entries.
            try {
                JSONObject paraJSON = new JSONObject(parameters);
                Iterator keys = paraJSON.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    params.put(key, paraJSON.optString(key));
                }
            } catch (JSONException e) {
                IFLogger.error("Error in chart relate");
            }
        }
        // The answer comes back asynchronously. Only its "relateChartList" is used, and it may
        // update other charts besides this one. A failure is ignored.
        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), op, cmd, params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                if (data != null) {
                    chartRelated(data.optJSONArray("relateChartList"));
                }
            }

            @Override
            public void loadFail() {
            }
        });
    }

    /**
     * Each entry {id, chartAttr} goes to the chart installed under that id.
     */
    public static void chartRelated(JSONArray relateChartList) {
        // A null list does nothing; null entries and ids with no installed chart are skipped.
        for (int i = 0; relateChartList != null && i < relateChartList.length(); i++) {
            JSONObject json = relateChartList.optJSONObject(i);
            if (json == null) {
                continue;
            }
            IFChartGlyph chart = IFChartManager.getChartGlyph(json.optString("id"));
            if (chart != null) {
                chart.changeData(json.optJSONObject("chartAttr"));
            }
        }
    }

    /**
     * New data for the chart: rebuilt, laid out and animated again.
     */
    public void changeData(JSONObject attr) {
        if (attr == null) {
            return;
        }
        // initChart marks the layout stale, so startAnimation lays the chart out again before
        // animating.
        initChart(attr);
        startAnimation(actionModel);
    }

    /**
     * BI drill or linkage: the chart collection answered for the widget; the shown item's chart is
     * fetched again.
     */
    public void dealChartAjax4BI(JSONObject html) {
        if (html == null) {
            return;
        }
        JSONArray items = html.optJSONArray("items");
        // The index is cut down to the last item; for example, selectIndex 3 with 2 items takes
        // item 1. An empty or missing list, or a negative index, gives null, and nothing is
        // fetched.
        JSONObject item = items == null ? null : items.optJSONObject(Math.min(selectIndex, items.length() - 1));
        if (item == null) {
            return;
        }
        // The item's "url" is appended to the current server URL.
        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl() + item.optString("url"), "chart", "writer_out_html", null,
                new Callback<JSONObject>() {
                    @Override
                    public void load(JSONObject data) {
                        if (data != null) {
                            changeData(data.optJSONObject("chartAttr"));
                        }
                    }

                    @Override
                    public void loadFail() {
                    }
                });
    }

    /**
     * Refreshes every given number of seconds (less than 2 turns it off).
     */
    public void dealAuto(long seconds) {
        // The period is stored before the check, so a value below 2 is also remembered and keeps
        // onAttachedToWindow from restarting.
        autoSeconds = seconds;
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
            autoRefreshTimer = null;
        }
        // A period below 2 seconds only stops the old timer.
        if (seconds < MIN_AUTO_SECOND) {
            return;
        }
        final long time = seconds * SECOND_TIME;
        // The tick interval equals the total time, so only onFinish matters. It refreshes and
        // restarts the timer; for example, 5 seconds gives a refresh every 5000 ms.
        autoRefreshTimer = new CountDownTimer(time, time) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                autoAjax();
                start();
            }
        };
        autoRefreshTimer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the timer, so it is rebuilt on reattach from the stored period.
        if (autoRefreshTimer == null && autoSeconds >= MIN_AUTO_SECOND) {
            dealAuto(autoSeconds);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(longPressRun);
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
            autoRefreshTimer = null;
        }
        if (animator != null) {
            // end() jumps the animator to its final value, so its listener sets the factor to 100
            // and the shapes are left fully shown.
            animator.end();
            animator = null;
        }
    }

    // ---------------------------------------------------------------- state set by the painter

    public void setSupportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
    }

    public boolean hasTooltipInfo() {
        return plotGlyph != null && plotGlyph.hasTooltipInfo();
    }

    public void setShowDataTip(boolean showDataTip) {
        // The flag is kept as well, so that a plot rebuilt by initChart gets it too.
        this.showDataTip = showDataTip;
        if (plotGlyph != null) {
            plotGlyph.setShowDataTip(showDataTip);
        }
    }

    public void setShowDataTipInfo(boolean showDataTipInfo) {
        this.showDataTipInfo = showDataTipInfo;
        if (plotGlyph != null) {
            plotGlyph.setShowDataTipInfo(showDataTipInfo);
        }
        // Changing the tip info sets needLayout, while setShowDataTip does not.
        needLayout = true;
    }

    public void setChartID(String chartID) {
        this.chartID = chartID;
    }

    public String getChartID() {
        return chartID;
    }

    public void setChartPainterID(String chartPainterID) {
        this.chartPainterID = chartPainterID;
    }

    public String getChartPainterID() {
        return chartPainterID;
    }

    public void setChartCount(int chartCount) {
        this.chartCount = chartCount;
        needLayout = true;
    }

    public int getChartCount() {
        return chartCount;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        // The index feeds the layout of the change buttons, so a relayout is flagged.
        needLayout = true;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setIsImage(boolean isImage) {
        // This does not redraw; setChartImage does.
        this.isImage = isImage;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setChartImage(Bitmap chartImage) {
        this.chartImage = chartImage;
        invalidate();
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public void setWidgets(ArrayList<IFWidget> widgets) {
        this.widgets = widgets;
    }

    public void setOnChooseState(boolean onChooseState) {
        this.onChooseState = onChooseState;
    }

    public void makeChosenState() {
        onChooseState = true;
    }

    /**
     * Leaving the chosen state lets go of the chosen point.
     */
    public void cancelChosenState() {
        onChooseState = false;
        // Leaving the chosen state clears the plot's chosen point and redraws.
        if (plotGlyph != null) {
            plotGlyph.clearChoose();
        }
        invalidate();
    }

    public void setChartDelegate(IFChartDelegate chartDelegate) {
        this.chartDelegate = chartDelegate;
    }

    public IFChartDelegate getChartDelegate() {
        return chartDelegate;
    }

    public String getSessionID() {
        return sessionID;
    }
}

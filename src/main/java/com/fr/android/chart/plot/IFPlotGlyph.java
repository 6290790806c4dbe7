/*
 * Turns chart JSON into series of data points, category names, a colour palette, condition styles
 * and an optional tooltip style, and then draws them. Subclasses build each point's shape in
 * layoutDataSeriesGlyph. draw paints, in order, the background, drawBeforeSeries, the points with
 * the chosen outline, drawAfterSeries and the labels; drawDataTip paints the tip panel separately.
 * Taps choose a point through dealDataTip, and tip clicks set series states or highlightCategory,
 * which later draws read to fade shapes. Legend toggles change series states, drop a chosen point
 * of that series and recompute percents.
 */
package com.fr.android.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFAnimationValueSetter;
import com.fr.android.chart.IFChartAttrBackground;
import com.fr.android.chart.IFChartAttrContents;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFChartGlyph4Pad;
import com.fr.android.chart.IFChartPaintStateType;
import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.IFGeneralInfo;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.IFRectangleGlyph;
import com.fr.android.chart.base.IFChartConstants;
import com.fr.android.chart.base.IFGlyphUtils;
import com.fr.android.chart.legend.IFLegendItem;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Map;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Pad;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.chart.shape.IFDataTipLabel4Category;
import com.fr.android.chart.shape.IFDataTipLabel4Link;
import com.fr.android.chart.shape.IFDataTipLabel4Series;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绘图区：系列与数据点，条件样式，数据提示。Each kind lays out its shapes in
 * layoutDataSeriesGlyph; the chart draws the plot, then the tip of the chosen point.
 * <p>
 * JSON: info, colors (rgb strings), hotTooltipStyle, conditionCollection, categoryLabelList,
 * seriesList [{seriesName, seriesIndex, dataPoints [...]}].
 */
public abstract class IFPlotGlyph extends IFRectangleGlyph {

    /**
     * Gap in dip added above and below the tip text, so getDataTipHeight is the text height plus
     * twice this gap converted to pixels.
     */
    private static final float TIP_LABEL_GAP = 4f;
    /**
     * Layer alpha out of 255 used by drawPoint for faded points.
     */
    private static final int TRANSPARENT_ALPHA = 60;
    private static final int CHOSEN_BORDER_COLOR = Color.rgb(64, 64, 64);
    private static final int TIP_PANEL_COLOR = Color.argb(230, 250, 250, 250);

    protected IFChartGlyph chartGlyph;
    /**
     * Kept in JSON order; visible subsets are rebuilt from it on each getVisibleSeries call.
     */
    protected List<IFDataSeries> seriesList = new ArrayList<IFDataSeries>();
    /**
     * Indexed by point category index; when built from points, unfilled slots hold "".
     */
    protected List<String> categoryNames = new ArrayList<String>();
    protected IFConditionCollection conditionCollection = new IFConditionCollection();
    protected IFChartAttrContents hotTooltipStyle;
    /**
     * Default palette, replaced only when the JSON gives a non-empty colors array.
     */
    protected int[] colors = IFChartConstants.CHART_COLOR_ARRAY;

    /**
     * Point whose tip and outline are shown; reset by loadSeries, clearChoose, choosing it again
     * and toggling its series in the legend.
     */
    protected IFDataPoint chooseDataPoint;
    /**
     * Null until dataTipInfoDoLayout runs, and drawDataTip and the touch lookup on the tip skip
     * while it is null.
     */
    protected IFChartRect dataTipBounds;
    protected IFChartRect plotZeroBounds;
    /**
     * Collects the shapes registered by createAnimatedGlyph and by subclass layouts for the grow
     * animation.
     */
    protected IFAnimationValueSetter animationsShapes = new IFAnimationValueSetter();
    /**
     * Gates the chosen outline, the tip panel and touch on the panel; showDataTipInfo only feeds
     * isSupportDataTip.
     */
    protected boolean showDataTip = true;
    protected boolean showDataTipInfo = true;

    protected IFDataTipLabel4Series seriesTipLabel = new IFDataTipLabel4Series();
    protected IFDataTipLabel4Category categoryTipLabel = new IFDataTipLabel4Category();
    protected IFDataTipLabel4Link linkTipLabel = new IFDataTipLabel4Link();

    /**
     * Series or category highlighted from the tip; -1 for none.
     */
    protected int highlightSeries = -1;
    /**
     * Read per point by isTransparent; highlightSeries works through series states instead.
     */
    protected int highlightCategory = -1;

    /**
     * Leaves chartGlyph null and the series empty, with a default general info.
     */
    public IFPlotGlyph() {
        setGeneralInfo(new IFGeneralInfo());
    }

    public IFPlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options);
        this.chartGlyph = chartGlyph;
        // A default general info is set when the options have no info object.
        if (options == null || !options.has("info")) {
            setGeneralInfo(new IFGeneralInfo());
        }
        if (options == null) {
            return;
        }
        // When absent, hotTooltipStyle stays null, and drawDataTip, isSupportDataTip and
        // hasTooltipInfo then show no tip.
        if (options.has("hotTooltipStyle")) {
            hotTooltipStyle = new IFChartAttrContents(options.optJSONObject("hotTooltipStyle"));
        }
        if (options.optJSONObject("conditionCollection") != null) {
            conditionCollection = new IFConditionCollection(options.optJSONObject("conditionCollection"));
        }
        // Each colour string is converted by IFHelper.rgb2Color; a missing or empty array keeps
        // the default palette.
        JSONArray colorArray = options.optJSONArray("colors");
        if (colorArray != null && colorArray.length() > 0) {
            colors = new int[colorArray.length()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = IFHelper.rgb2Color(colorArray.optString(i));
            }
        }
        // Runs after chartGlyph is assigned because createDataPoint asks isPadChart, which reads
        // chartGlyph.
        loadSeries(options);
    }

    /**
     * (Re)reads the series and categories of the JSON and works out the percents.
     */
    protected void loadSeries(JSONObject options) {
        // The previously chosen point belongs to the discarded series, so the choice is dropped
        // with them.
        seriesList.clear();
        chooseDataPoint = null;
        initSeries(options);
        // Categories come after the series because, without categoryLabelList, their names are
        // taken from the points.
        initCategories(options.optJSONArray("categoryLabelList"));
        calculatePercent();
    }

    private void initSeries(JSONObject options) {
        JSONArray array = options.optJSONArray("seriesList");
        // A missing seriesList gives an empty plot, and non-object entries are skipped but still
        // use up their array position.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject seriesJSON = array.optJSONObject(i);
            if (seriesJSON == null) {
                continue;
            }
            String name = seriesJSON.optString("seriesName");
            // With no seriesIndex the array position is used, so the third entry becomes series 2.
            int index = seriesJSON.optInt("seriesIndex", i);
            IFDataSeries series = new IFDataSeries(index, name);
            JSONArray points = seriesJSON.optJSONArray("dataPoints");
            for (int j = 0; points != null && j < points.length(); j++) {
                JSONObject pointJSON = points.optJSONObject(j);
                if (pointJSON == null) {
                    continue;
                }
                IFDataPoint point = createDataPoint(pointJSON);
                // Series index, category index and series name are copied from the series only
                // when the point JSON lacks them; the default category index is the position j in
                // dataPoints.
                if (!pointJSON.has("seriesIndex")) {
                    point.setSeriesIndex(index);
                }
                if (!pointJSON.has("categoryIndex")) {
                    point.setCategoryIndex(j);
                }
                if (!pointJSON.has("seriesName")) {
                    point.setSeriesName(name);
                }
                series.addPoint(point);
            }
            seriesList.add(series);
        }
    }

    /**
     * An explicit label list replaces any names carried by the points.
     */
    private void initCategories(JSONArray array) {
        categoryNames.clear();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                categoryNames.add(array.optString(i));
            }
            return;
        }
        for (IFDataSeries series : seriesList) {
            for (IFDataPoint point : series.getPoints()) {
                int index = point.getCategoryIndex();
                // Pads with "" up to the index, and the first non-empty name seen for an index is
                // kept. For example, points with categories 0 and 3 give four slots, and slots 1
                // and 2 stay "" unless another series names them.
                while (categoryNames.size() <= index) {
                    categoryNames.add("");
                }
                if (IFStringUtils.isEmpty(categoryNames.get(index))) {
                    categoryNames.set(index, point.getCategoryName());
                }
            }
        }
    }

    /**
     * The point kind of the plot; pads get the pad form of the tip.
     */
    protected IFDataPoint createDataPoint(JSONObject options) {
        // Pad charts get IFDataPoint4Pad; this needs chartGlyph set beforehand.
        return isPadChart() ? new IFDataPoint4Pad(options) : new IFDataPoint(options);
    }

    protected boolean isPadChart() {
        return chartGlyph instanceof IFChartGlyph4Pad;
    }

    /**
     * Percent of a point within its category over the visible series.
     */
    protected void calculatePercent() {
        // For each category, the absolute values of non-null points in visible series are summed,
        // and each point's share is its absolute value over that sum, or 0 when the sum is 0. For
        // example, values 30 and -10 give a sum of 40 and shares of 0.75 and 0.25; points of
        // hidden series also get a share of the visible sum.
        for (int c = 0; c < getCategoryCount(); c++) {
            double sum = 0;
            for (IFDataSeries series : seriesList) {
                IFDataPoint point = series.getPointByCategory(c);
                if (series.isVisible() && point != null && !point.isValueIsNull()) {
                    sum += Math.abs(point.getValue());
                }
            }
            for (IFDataSeries series : seriesList) {
                IFDataPoint point = series.getPointByCategory(c);
                if (point != null) {
                    point.setPercentValue(sum == 0 ? 0 : Math.abs(point.getValue()) / sum);
                }
            }
        }
    }

    public List<IFDataSeries> getSeriesList() {
        return seriesList;
    }

    /**
     * A new list on each call; its order matches the per-series lists that subclasses build during
     * layout.
     */
    public List<IFDataSeries> getVisibleSeries() {
        List<IFDataSeries> list = new ArrayList<IFDataSeries>();
        for (IFDataSeries series : seriesList) {
            if (series.isVisible()) {
                list.add(series);
            }
        }
        return list;
    }

    public int getCategoryCount() {
        return categoryNames.size();
    }

    public String getCategoryName(int index) {
        // Out-of-range indexes give "" instead of throwing.
        return index >= 0 && index < categoryNames.size() ? categoryNames.get(index) : "";
    }

    public IFConditionCollection getConditionCollection() {
        return conditionCollection;
    }

    public IFChartAttrContents getHotTooltipStyle() {
        return hotTooltipStyle;
    }

    public int[] getColors() {
        return colors;
    }

    public void setChartGlyph(IFChartGlyph chartGlyph) {
        this.chartGlyph = chartGlyph;
    }

    // ---------------------------------------------------------------- axes (rectangle plots)

    public IFAxisGlyph getxAxisGlyph() {
        // The base plot has no axes, so callers get null here and 0 from the gap getters.
        return null;
    }

    public IFAxisGlyph getyAxisGlyph() {
        return null;
    }

    public IFAxisGlyph getSecondAxisGlyph() {
        return null;
    }

    public double getPreGap4AxisRightUnit() {
        return 0;
    }

    public double getPreGap4AxisTopUnit() {
        return 0;
    }

    public void setPlotZeroBounds(IFChartRect plotZeroBounds) {
        this.plotZeroBounds = plotZeroBounds;
    }

    public IFChartRect getPlotZeroBounds() {
        return plotZeroBounds;
    }

    /**
     * Room for the axis labels is taken from the bounds here (rectangle plots).
     */
    public void changePlotBoundsWithHasScale() {
    }

    public void layoutAxisGlyph() {
    }

    // ---------------------------------------------------------------- layout

    public IFAnimationValueSetter getAnimationsShapes() {
        return animationsShapes;
    }

    /**
     * Builds the shape (drawImpl) and label of every visible point in the bounds.
     */
    public abstract void layoutDataSeriesGlyph();

    /**
     * The style of a point or series from the condition collection (alpha, background, border).
     */
    protected IFGeneralInfo createGeneralInfo(Object target) {
        // A new style is built on each call from the conditions that match the target point or
        // series, with the plot palette.
        IFGeneralInfo info = new IFGeneralInfo();
        info.dealCondition(conditionCollection, target, colors);
        return info;
    }

    /**
     * A shape glyph in the point's style, registered for the grow animation.
     */
    protected IFShapeGlyph createAnimatedGlyph(IFDataPoint point, com.fr.android.base.IFShape shape) {
        // Every shape gets the default animation type, but only IFAnimationSetter shapes join
        // animationsShapes.
        shape.setAnimationType(IFAnimationType.DEFAULT);
        if (shape instanceof com.fr.android.chart.IFAnimationSetter) {
            animationsShapes.addShapes((com.fr.android.chart.IFAnimationSetter) shape);
        }
        return new IFShapeGlyph(shape, createGeneralInfo(point));
    }

    /**
     * Sets the point's label text from its conditions and centres the label on (centerX, centerY).
     */
    protected void layoutDataLabel(IFDataPoint point, double centerX, double centerY) {
        // Clearing first means a point that shows no label after this layout keeps no text or
        // bounds from an earlier one.
        point.getDataLabel().setText(null);
        point.getDataLabel().setBounds(null);
        IFChartAttrContents contents = (IFChartAttrContents) conditionCollection.getDataSeriesCondition(new IFChartAttrContents(), point, colors);
        // No label when no condition matches, the matching contents hide labels, or the value is
        // null.
        if (contents == null || !contents.isShowLabel() || point.isValueIsNull()) {
            return;
        }
        point.updateLabel4ConditionAttr(contents, contents.getLabelSeparator());
        IFChartDimension dim = point.getDataLabel().preferredDimension();
        // Centred on the given point: a 40×12 label at (100, 50) gets the rect (80, 44, 40, 12).
        point.getDataLabel().setBounds(new IFChartRect(centerX - dim.getWidth() / 2, centerY - dim.getHeight() / 2,
                dim.getWidth(), dim.getHeight()));
    }

    /**
     * Height of the label of a point, 0 when it shows none.
     */
    protected double getLabelHeight(IFDataPoint point) {
        IFChartTextAttr attr = point.getDataLabel().getTextAttr();
        // Measures "0" in the label's text attribute, so the result is one line height whatever
        // the label text is.
        return IFGlyphUtils.calculateTextDimensionWithNoRotation("0", attr).getHeight();
    }

    // ---------------------------------------------------------------- drawing

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Nothing is drawn until bounds are set.
        if (bounds == null) {
            return;
        }
        // The paint is shared by every stage, so each stage resets it before setting its own
        // style.
        paint.reset();
        super.draw(canvas, paint);
        drawBeforeSeries(canvas, paint);
        drawSeries(canvas, paint);
        drawAfterSeries(canvas, paint);
        // Labels are drawn last so they sit above every shape.
        drawLabels(canvas, paint);
    }

    protected void drawBeforeSeries(Canvas canvas, Paint paint) {
    }

    protected void drawAfterSeries(Canvas canvas, Paint paint) {
    }

    protected boolean isTransparent(IFDataSeries series, IFDataPoint point) {
        // A point fades when its series was faded by a tip series click, or when a category is
        // highlighted and the point belongs to another one.
        return series.getState() == IFChartPaintStateType.TRANSPARENT
                || (highlightCategory >= 0 && point.getCategoryIndex() != highlightCategory);
    }

    protected void drawSeries(Canvas canvas, Paint paint) {
        for (IFDataSeries series : getVisibleSeries()) {
            for (IFDataPoint point : series.getPoints()) {
                drawPoint(canvas, paint, point, isTransparent(series, point));
            }
        }
        // The outline comes after every point so no shape covers it.
        drawChosenPoint(canvas, paint);
    }

    protected void drawPoint(Canvas canvas, Paint paint, IFDataPoint point, boolean transparent) {
        // Points without a draw implementation, such as null values in the radar plot, are
        // skipped.
        if (point.getDrawImpl() == null) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        if (transparent) {
            // Draws through an offscreen layer at alpha 60/255; restore must pair with this save.
            canvas.saveLayerAlpha(null, TRANSPARENT_ALPHA);
            point.draw(canvas, paint);
            canvas.restore();
        } else {
            point.draw(canvas, paint);
        }
    }

    /**
     * The chosen point is outlined.
     */
    protected void drawChosenPoint(Canvas canvas, Paint paint) {
        // An outline needs a chosen point with a shape and the tip shown.
        if (chooseDataPoint == null || chooseDataPoint.getShape() == null || !isShowDataTip()) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(CHOSEN_BORDER_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        // 1.5 dip converted to chart pixels.
        paint.setStrokeWidth(IFHelper.dip2px4Chart(1.5f));
        chooseDataPoint.getShape().draw(canvas, paint);
    }

    protected void drawLabels(Canvas canvas, Paint paint) {
        for (IFDataSeries series : getVisibleSeries()) {
            for (IFDataPoint point : series.getPoints()) {
                paint.reset();
                point.drawLabel(canvas, paint);
            }
        }
    }

    /**
     * The tip panel of the chosen point.
     */
    public void drawDataTip(Canvas canvas, Paint paint) {
        // The panel needs a chosen point, laid-out bounds, a tooltip style and the tip shown.
        if (chooseDataPoint == null || dataTipBounds == null || hotTooltipStyle == null || !isShowDataTip()) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(TIP_PANEL_COLOR);
        dataTipBounds.paint(canvas, paint);
        paint.reset();
        paint.setAntiAlias(true);
        // A clone is passed, so the point gets a separate rect object rather than dataTipBounds
        // itself.
        chooseDataPoint.drawChooseTips(canvas, paint, dataTipBounds.clone(), hotTooltipStyle);
    }

    // ---------------------------------------------------------------- data tip

    public void setShowDataTip(boolean showDataTip) {
        this.showDataTip = showDataTip;
    }

    public void setShowDataTipInfo(boolean showDataTipInfo) {
        this.showDataTipInfo = showDataTipInfo;
    }

    /**
     * A tip panel is laid out when the chart has a tooltip style and shows tip info.
     */
    public boolean isSupportDataTip() {
        // Differs from hasTooltipInfo only by also requiring showDataTipInfo.
        return showDataTipInfo && hotTooltipStyle != null && hotTooltipStyle.isShowLabel();
    }

    public boolean isShowDataTip() {
        return showDataTip;
    }

    public boolean hasTooltipInfo() {
        return hotTooltipStyle != null && hotTooltipStyle.isShowLabel();
    }

    /**
     * Takes the tip panel from the top of the rect.
     */
    public void dataTipInfoDoLayout(IFChartRect rect) {
        double height = getDataTipHeight();
        // The caller's rect is changed in place: with (0, 0, 300, 200) and a tip height of 20, the
        // tip gets (0, 0, 300, 20) and the rect becomes (0, 20, 300, 180).
        dataTipBounds = new IFChartRect(rect.getX(), rect.getY(), rect.getWidth(), height);
        rect.setRect(rect.getX(), rect.getY() + height, rect.getWidth(), rect.getHeight() - height);
    }

    protected double getTipTextHeight() {
        // Falls back to a default text attribute when there is no style or it has none.
        IFChartTextAttr attr = hotTooltipStyle == null || hotTooltipStyle.getTextAttr() == null
                ? new IFChartTextAttr() : hotTooltipStyle.getTextAttr();
        return IFGlyphUtils.calculateTextDimensionWithNoRotation("0", attr).getHeight();
    }

    protected double getDataTipHeight() {
        return getTipTextHeight() + IFHelper.dip2px4Chart(TIP_LABEL_GAP) * 2;
    }

    public IFChartRect getDataTipBounds() {
        return dataTipBounds;
    }

    public IFDataPoint getChooseDataPoint() {
        return chooseDataPoint;
    }

    public IFDataPoint findDataPoint(int seriesIndex, int categoryIndex) {
        // Only the first series with the index is searched; the result is null when there is no
        // such series or it has no point in that category.
        for (IFDataSeries series : seriesList) {
            if (series.getSeriesIndex() == seriesIndex) {
                return series.getPointByCategory(categoryIndex);
            }
        }
        return null;
    }

    /**
     * Chooses the point (choosing it again lets it go) and tells the delegate.
     */
    public void dealDataTip(int seriesIndex, int categoryIndex) {
        IFDataPoint point = findDataPoint(seriesIndex, categoryIndex);
        if (point == null) {
            return;
        }
        // Choosing the same point again releases it; the delegate hears only of a new choice, not
        // of a release.
        chooseDataPoint = point == chooseDataPoint ? null : point;
        if (chooseDataPoint != null && chartGlyph != null && chartGlyph.getChartDelegate() != null) {
            chartGlyph.getChartDelegate().oneChooseDataPoint(chooseDataPoint);
        }
    }

    public void dealDataTip(int seriesIndex, int categoryIndex, IFChartGlyph chartGlyph) {
        // An already set chartGlyph is kept; the argument only fills a missing one.
        if (this.chartGlyph == null) {
            this.chartGlyph = chartGlyph;
        }
        dealDataTip(seriesIndex, categoryIndex);
    }

    public void clearChoose() {
        chooseDataPoint = null;
    }

    /**
     * Tapping the series name of the tip shows that series alone (the others faded); tapping it
     * again shows all.
     */
    public void onDataTipSeriesClick(int seriesIndex, int categoryIndex, IFChartGlyph chartGlyph) {
        // Toggle: highlighting series 2 sets the other visible series to TRANSPARENT and series 2
        // to ENABLE, and tapping 2 again sets all visible series to ENABLE. Hidden series keep
        // their state.
        highlightSeries = highlightSeries == seriesIndex ? -1 : seriesIndex;
        for (IFDataSeries series : seriesList) {
            if (!series.isVisible()) {
                continue;
            }
            boolean faded = highlightSeries >= 0 && series.getSeriesIndex() != highlightSeries;
            series.setState(faded ? IFChartPaintStateType.TRANSPARENT : IFChartPaintStateType.ENABLE);
        }
    }

    /**
     * Tapping the category part of the tip shows that category alone; tapping it again shows all.
     */
    public void onDataTipCategoryClick(int seriesIndex, int categoryIndex, IFChartGlyph chartGlyph) {
        // Only the index is stored; isTransparent applies it per point on the next draw.
        highlightCategory = highlightCategory == categoryIndex ? -1 : categoryIndex;
    }

    /**
     * Map drill up; other kinds have no layers.
     */
    public void returnBackToLayer() {
    }

    /**
     * Map drill down; other kinds have no layers.
     */
    public void layerToDataPointNext(IFDataPoint4Map point, IFChartGlyph chartGlyph) {
    }

    /**
     * Touch points are in plot coordinates already.
     */
    public IFPoint2D getTranslatePoint(IFPoint2D point) {
        return point;
    }

    // ---------------------------------------------------------------- touch

    /**
     * The tip labels of the chosen point first, then the points from the top-most drawn.
     */
    public void findOnMoveGlyph(IFPoint2D point, IFChartGlyph chartGlyph) {
        // A touch on the tip panel of a shown choice goes to the tip labels instead of the points.
        if (chooseDataPoint != null && dataTipBounds != null && isShowDataTip() && dataTipBounds.isContains(point)) {
            findOnMoveDataTips(point, chartGlyph);
            return;
        }
        List<IFDataSeries> visible = getVisibleSeries();
        // Walks series and points backwards, so the shapes drawn last (on top) are tested first,
        // and stops once chartGlyph holds a target glyph.
        for (int i = visible.size() - 1; i >= 0; i--) {
            List<IFDataPoint> points = visible.get(i).getPoints();
            for (int j = points.size() - 1; j >= 0; j--) {
                points.get(j).findOnMoveGlyph(point, chartGlyph);
                if (chartGlyph.getTargetGlyph() != null) {
                    return;
                }
            }
        }
    }

    protected void findOnMoveDataTips(IFPoint2D point, IFChartGlyph chartGlyph) {
        // The chosen point resolves the hit against the panel bounds and the series and category
        // tip labels.
        chooseDataPoint.findOnMoveDataTips(point, chartGlyph, dataTipBounds, seriesTipLabel, categoryTipLabel);
    }

    // ---------------------------------------------------------------- legend

    /**
     * One legend item per series, in the series' background colour.
     */
    public List<IFLegendItem> getLegendItems() {
        List<IFLegendItem> items = new ArrayList<IFLegendItem>();
        for (IFDataSeries series : seriesList) {
            // The legend colour comes from the series background condition; it is null when no
            // condition gives one.
            IFChartAttrBackground background = (IFChartAttrBackground) conditionCollection.getDataSeriesCondition(
                    new IFChartAttrBackground(), series, colors);
            items.add(new IFLegendItem(series.getSeriesName(), background == null ? null : background.getSeriesBackground(),
                    null, series.getSeriesIndex(), series.isVisible()));
        }
        return items;
    }

    /**
     * Shows or hides the series of a legend item.
     */
    public void changeLegendState(int index) {
        for (IFDataSeries series : seriesList) {
            if (series.getSeriesIndex() == index) {
                // Flips between DISAPPEAR and APPEAR for every series with that index.
                series.setState(series.isVisible() ? IFChartPaintStateType.DISAPPEAR : IFChartPaintStateType.APPEAR);
            }
        }
        // The choice is dropped whether the series is being hidden or shown again.
        if (chooseDataPoint != null && chooseDataPoint.getSeriesIndex() == index) {
            chooseDataPoint = null;
        }
        // Percents are recomputed after the state change, so the sums follow the new visibility.
        calculatePercent();
    }
}

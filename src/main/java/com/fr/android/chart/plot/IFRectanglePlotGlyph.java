/*
 * Base for plots on Cartesian axes, with a category axis at the bottom, a value axis at the left
 * and an optional second value axis at the right. Layout happens in order:
 * changePlotBoundsWithHasScale fills the axes from the visible data and shrinks the bounds by
 * their label room. layoutAxisGlyph then fits the axes into those bounds, and
 * layoutDataSeriesGlyph clears seriesPaths so that subclasses can fill it through layoutBars,
 * layoutLines or layoutAreas. Stacked bars and stacked ranges share one rule: positive and
 * negative values are summed separately for each category. Drawing goes grid first, then the
 * series lines and areas, then the points, with the axes on top.
 */
package com.fr.android.chart.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.base.IFGraphHelper;
import com.fr.android.chart.IFAnimationSetter;
import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFChartAttrAlpha;
import com.fr.android.chart.IFChartAttrAreaSeries;
import com.fr.android.chart.IFChartAttrAxisPosition;
import com.fr.android.chart.IFChartAttrBarSeries;
import com.fr.android.chart.IFChartAttrCurveLine;
import com.fr.android.chart.IFChartAttrNullValueBreak;
import com.fr.android.chart.IFChartAttrTrendLine;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFGeneralInfo;
import com.fr.android.chart.IFLineStyleInfo;
import com.fr.android.chart.IFMarkerGlyph;
import com.fr.android.chart.base.IFChartAxisPosition;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartGeneralPath;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLine;
import com.fr.android.stable.IFPosition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 直角坐标系的绘图区：分类轴（下）、值轴（左）和第二值轴（右）。It lays out bars, lines and areas
 * for its kinds (and the custom combination), each series on the value axis its conditions name.
 * <p>
 * JSON: xAxisGlyph, yAxisGlyph, secondAxisGlyph (see IFAxisGlyph), isStacked.
 */
public abstract class IFRectanglePlotGlyph extends IFPlotGlyph {

    /**
     * Gap in dip between a bar's edge and its data label.
     */
    private static final float LABEL_GAP = 2f;
    /**
     * Half the side of the square touch area around a line or area point; 8 dip gives a 16 dip
     * square.
     */
    private static final float MARKER_HIT_SIZE = 8f;
    /**
     * A negative overlap leaves a gap between neighbouring bars; -0.25 makes each step between
     * bars 1.25 bar widths.
     */
    private static final double DEFAULT_OVERLAP = -0.25;
    /**
     * Free space in each category band, counted in bar widths and split evenly before the first
     * bar and after the last.
     */
    private static final double DEFAULT_INTERVAL = 1;
    /**
     * Share of the distance between neighbouring points used to place the Bezier control points of
     * curves.
     */
    private static final float CURVE_SMOOTH = 0.2f;
    /**
     * Area fill alpha out of 255, used only when no alpha condition applies to the series.
     */
    private static final int AREA_ALPHA = 178;

    protected IFAxisGlyph xAxisGlyph;
    protected IFAxisGlyph yAxisGlyph;
    protected IFAxisGlyph secondAxisGlyph;
    protected boolean isStacked = false;

    /**
     * Lines and areas drawn under the points of each series.
     */
    protected List<SeriesPath> seriesPaths = new ArrayList<SeriesPath>();

    /**
     * This constructor creates no second axis and leaves isStacked false.
     */
    public IFRectanglePlotGlyph() {
        xAxisGlyph = new IFAxisGlyph(IFAxisGlyph.CATEGORY, IFPosition.BOTTOM);
        yAxisGlyph = new IFAxisGlyph(IFAxisGlyph.VALUE, IFPosition.LEFT);
    }

    public IFRectanglePlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
        JSONObject json = options == null ? new JSONObject() : options;
        xAxisGlyph = new IFAxisGlyph(json.optJSONObject("xAxisGlyph"), IFAxisGlyph.CATEGORY, IFPosition.BOTTOM);
        yAxisGlyph = new IFAxisGlyph(json.optJSONObject("yAxisGlyph"), IFAxisGlyph.VALUE, IFPosition.LEFT);
        // hasRightAxisSeries reads seriesList and conditionCollection, so this check depends on
        // both being set by the time super returns. A right axis is made even without its own JSON
        // when some series asks for it.
        if (json.optJSONObject("secondAxisGlyph") != null || hasRightAxisSeries()) {
            secondAxisGlyph = new IFAxisGlyph(json.optJSONObject("secondAxisGlyph"), IFAxisGlyph.VALUE, IFPosition.RIGHT);
        }
        // optBoolean gives false when the key is missing.
        isStacked = json.optBoolean("isStacked");
    }

    @Override
    public IFAxisGlyph getxAxisGlyph() {
        return xAxisGlyph;
    }

    @Override
    public IFAxisGlyph getyAxisGlyph() {
        return yAxisGlyph;
    }

    @Override
    public IFAxisGlyph getSecondAxisGlyph() {
        return secondAxisGlyph;
    }

    private boolean hasRightAxisSeries() {
        for (IFDataSeries series : seriesList) {
            if (getSeriesAxisPosition(series) == IFChartAxisPosition.AXIS_RIGHT) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value axis a series is drawn on, from its axis-position condition.
     */
    protected IFChartAxisPosition getSeriesAxisPosition(IFDataSeries series) {
        IFChartAttrAxisPosition attr = (IFChartAttrAxisPosition) conditionCollection.getDataSeriesCondition(
                new IFChartAttrAxisPosition(), series, colors);
        // A series without an axis-position condition goes on the left axis.
        return attr == null ? IFChartAxisPosition.AXIS_LEFT : attr.getAxisPosition();
    }

    protected IFAxisGlyph getValueAxis(IFDataSeries series) {
        // A series that asks for the right axis falls back to the left axis when there is no
        // second axis.
        if (secondAxisGlyph != null && getSeriesAxisPosition(series) == IFChartAxisPosition.AXIS_RIGHT) {
            return secondAxisGlyph;
        }
        return yAxisGlyph;
    }

    /**
     * Whether the series of this axis are stacked (per category sums).
     */
    protected boolean isStackedSeries(IFDataSeries series) {
        return isStacked;
    }

    @Override
    public double getPreGap4AxisRightUnit() {
        // Null guard, since the no-arg path of a subclass could leave the axis unset.
        return xAxisGlyph == null ? 0 : xAxisGlyph.getUnitDimension().getWidth();
    }

    @Override
    public double getPreGap4AxisTopUnit() {
        return yAxisGlyph == null ? 0 : yAxisGlyph.getUnitDimension().getHeight();
    }

    /**
     * Sets the categories and value ranges of the axes from the visible data.
     */
    protected void prepareAxisData() {
        // Splits the visible series by the axis getValueAxis gives them. When secondAxisGlyph is
        // null, getValueAxis never returns null, so every series lands in left.
        xAxisGlyph.setCategories(categoryNames);
        List<IFDataSeries> left = new ArrayList<IFDataSeries>();
        List<IFDataSeries> right = new ArrayList<IFDataSeries>();
        for (IFDataSeries series : getVisibleSeries()) {
            if (getValueAxis(series) == secondAxisGlyph) {
                right.add(series);
            } else {
                left.add(series);
            }
        }
        // The left range is set even when left is empty; it is then [0, 0].
        double[] range = getValueRange(left);
        yAxisGlyph.setValueRange(range[0], range[1]);
        if (secondAxisGlyph != null) {
            double[] rightRange = getValueRange(right);
            secondAxisGlyph.setValueRange(rightRange[0], rightRange[1]);
        }
    }

    /**
     * Lowest and highest value (or stacked sum) of the series, always taking in 0.
     */
    protected double[] getValueRange(List<IFDataSeries> list) {
        // Starting both ends at 0 keeps zero inside the range; an empty list gives [0, 0].
        double min = 0;
        double max = 0;
        int categoryCount = getCategoryCount();
        double[] positive = new double[categoryCount];
        double[] negative = new double[categoryCount];
        for (IFDataSeries series : list) {
            boolean stacked = isStackedSeries(series);
            for (IFDataPoint point : series.getPoints()) {
                if (point.isValueIsNull()) {
                    continue;
                }
                double value = point.getValue();
                int c = point.getCategoryIndex();
                // Stacked values are summed by sign for each category, so each stacked point
                // counts as the running total on its side. For example, values 3, -2 and 4 in
                // category 0 give the totals 3, -2 and 7, and the range becomes [-2, 7]. Points
                // with an index outside the categories count unstacked.
                if (stacked && c >= 0 && c < categoryCount) {
                    if (value >= 0) {
                        positive[c] += value;
                        value = positive[c];
                    } else {
                        negative[c] += value;
                        value = negative[c];
                    }
                }
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        return new double[]{min, max};
    }

    /**
     * Takes the room of the axis labels from the plot bounds.
     */
    @Override
    public void changePlotBoundsWithHasScale() {
        // Nothing can be measured until the bounds exist.
        if (bounds == null) {
            return;
        }
        // Runs first so the axes hold their categories and ranges when their label space is asked
        // for.
        prepareAxisData();
        double left = yAxisGlyph.getLabelSpace();
        double bottom = xAxisGlyph.getLabelSpace();
        double right = secondAxisGlyph == null ? 0 : secondAxisGlyph.getLabelSpace();
        // Only the left, right and bottom are trimmed. Bounds at x 0, 400 wide and 300 high, with
        // label space 40 on the left, 30 on the right and 20 at the bottom, become x 40, 330 wide
        // and 280 high.
        bounds = new IFChartRect(bounds.getX() + left, bounds.getY(),
                bounds.getWidth() - left - right, bounds.getHeight() - bottom);
    }

    @Override
    public void layoutAxisGlyph() {
        if (bounds == null) {
            return;
        }
        // The axes are fitted to the bounds already shrunk by changePlotBoundsWithHasScale.
        xAxisGlyph.layout(bounds);
        yAxisGlyph.layout(bounds);
        if (secondAxisGlyph != null) {
            secondAxisGlyph.layout(bounds);
        }
    }

    @Override
    public void layoutDataSeriesGlyph() {
        // Subclasses call this first so that paths from an earlier layout do not pile up.
        seriesPaths.clear();
    }

    @Override
    protected void drawBeforeSeries(Canvas canvas, Paint paint) {
        yAxisGlyph.drawGrid(canvas, paint);
        // The x-axis draws its grid only when it is a value axis, as in XY plots.
        if (xAxisGlyph.getType() == IFAxisGlyph.VALUE) {
            xAxisGlyph.drawGrid(canvas, paint);
        }
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint) {
        // Lines and areas are drawn before super.drawSeries so the points sit on top of them.
        for (SeriesPath seriesPath : seriesPaths) {
            seriesPath.draw(canvas, paint);
        }
        super.drawSeries(canvas, paint);
    }

    @Override
    protected void drawAfterSeries(Canvas canvas, Paint paint) {
        // The axes are drawn last so they stay above the series.
        xAxisGlyph.draw(canvas, paint);
        yAxisGlyph.draw(canvas, paint);
        if (secondAxisGlyph != null) {
            secondAxisGlyph.draw(canvas, paint);
        }
    }

    // ---------------------------------------------------------------- bars

    /**
     * Bars of the series side by side in each category band, from the zero line to the value;
     * the stacked series (isStackedSeries) share one place, one on top of the other. Width, gap
     * between categories and overlap come from the bar condition of the first series.
     */
    protected void layoutBars(List<IFDataSeries> barSeries) {
        // The early return also guards the barSeries.get(0) below.
        if (barSeries.isEmpty()) {
            return;
        }
        IFChartAttrBarSeries barAttr = (IFChartAttrBarSeries) conditionCollection.getDataSeriesCondition(
                new IFChartAttrBarSeries(), barSeries.get(0), colors);
        // NaN in the condition counts as unset.
        double overlap = barAttr == null || Double.isNaN(barAttr.getSeriesOverlapPercent()) ? DEFAULT_OVERLAP : barAttr.getSeriesOverlapPercent();
        double interval = barAttr == null || Double.isNaN(barAttr.getCategoryIntervalPercent()) ? DEFAULT_INTERVAL : barAttr.getCategoryIntervalPercent();
        int count = 0;
        // All stacked series share one slot, claimed where the first stacked series appears. For
        // series [A stacked, B, C stacked], the slots are 0, 1, 0 and count is 2.
        int stackSlot = -1;
        int[] slots = new int[barSeries.size()];
        for (int k = 0; k < barSeries.size(); k++) {
            if (isStackedSeries(barSeries.get(k))) {
                if (stackSlot < 0) {
                    stackSlot = count++;
                }
                slots[k] = stackSlot;
            } else {
                slots[k] = count++;
            }
        }
        double categoryWidth = xAxisGlyph.getCategoryWidth();
        // The band holds count bars, each neighbour overlapping by overlap, plus interval bar
        // widths of space. With a width of 100, count 2, overlap -0.25 and interval 1, the divisor
        // is 3.25, giving bars 30.77 px wide at offsets 15.38 and 53.85.
        double barWidth = categoryWidth / (count - (count - 1) * overlap + interval);
        int categoryCount = getCategoryCount();
        // The running totals are shared by all stacked series, in list order, matching the sums in
        // getValueRange so the bars fit the axis range.
        double[] positive = new double[categoryCount];
        double[] negative = new double[categoryCount];
        for (int k = 0; k < barSeries.size(); k++) {
            IFDataSeries series = barSeries.get(k);
            IFAxisGlyph axis = getValueAxis(series);
            boolean stacked = isStackedSeries(series);
            for (IFDataPoint point : series.getPoints()) {
                int c = point.getCategoryIndex();
                if (point.isValueIsNull() || c < 0 || c >= categoryCount) {
                    point.setDrawImpl(null);
                    continue;
                }
                double value = point.getValue();
                double from = 0;
                // Unstacked bars always start at zero; stacked bars start where the earlier bars
                // of the same sign ended in that category.
                if (stacked) {
                    if (value >= 0) {
                        from = positive[c];
                        positive[c] += value;
                    } else {
                        from = negative[c];
                        negative[c] += value;
                    }
                }
                double x = xAxisGlyph.getCategoryStart(c) + interval * barWidth / 2 + slots[k] * barWidth * (1 - overlap);
                double fromPixel = axis.getValuePixel(axis.clampValue(from));
                double toPixel = axis.getValuePixel(axis.clampValue(from + value));
                // Taking min and abs keeps the rectangle height positive for negative values.
                IFChartRect rect = new IFChartRect(x, Math.min(fromPixel, toPixel), barWidth, Math.abs(toPixel - fromPixel));
                rect.setGrowFromTop(value < 0);
                point.setDrawImpl(createAnimatedGlyph(point, rect));
                // An unstacked label sits beyond the bar's end: above a positive bar and below a
                // negative one, half a label height plus LABEL_GAP away. A stacked label is
                // centred, because above the segment it would cover the next one.
                double labelY = value < 0 ? rect.getMaxY() + getLabelHeight(point) / 2 + IFHelper.dip2px4Chart(LABEL_GAP)
                        : rect.getY() - getLabelHeight(point) / 2 - IFHelper.dip2px4Chart(LABEL_GAP);
                layoutDataLabel(point, rect.getCenterX(), stacked ? rect.getCenterY() : labelY);
            }
        }
    }

    // ---------------------------------------------------------------- lines and areas

    /**
     * Point positions of a series: category centre and value (stacked on the series before when
     * the series stack); null for null values.
     */
    protected IFChartDimension[] getLinePoints(IFDataSeries series, double[] stackBase) {
        // Returns an array indexed by category, with null where a point has no value or its index
        // is out of range. When stackBase is given, it adds each value to the running total of its
        // category, whatever the sign, and places the point at that total. The total carries over
        // to the next series that gets the same array.
        IFAxisGlyph axis = getValueAxis(series);
        int categoryCount = getCategoryCount();
        IFChartDimension[] points = new IFChartDimension[categoryCount];
        for (IFDataPoint point : series.getPoints()) {
            int c = point.getCategoryIndex();
            if (point.isValueIsNull() || c < 0 || c >= categoryCount) {
                continue;
            }
            double value = point.getValue();
            if (stackBase != null) {
                stackBase[c] += value;
                value = stackBase[c];
            }
            points[c] = new IFChartDimension(xAxisGlyph.getCategoryCenter(c), axis.getValuePixel(axis.clampValue(value)));
        }
        return points;
    }

    /**
     * A polyline (or smooth curve) through the points; a null point breaks the line when
     * breakAtNull is set and is stepped over otherwise.
     */
    protected IFChartGeneralPath createLinePath(IFChartDimension[] points, boolean curve, boolean breakAtNull) {
        IFChartGeneralPath path = new IFChartGeneralPath();
        IFChartDimension last = null;
        IFChartDimension beforeLast = null;
        for (int i = 0; i < points.length; i++) {
            IFChartDimension p = points[i];
            // With breakAtNull, forgetting the last point makes the next point start a new subpath
            // with moveTo; otherwise the line joins across the gap.
            if (p == null) {
                if (breakAtNull) {
                    last = null;
                    beforeLast = null;
                }
                continue;
            }
            if (last == null) {
                path.moveTo((float) p.getWidth(), (float) p.getHeight());
            } else if (curve) {
                IFChartDimension next = nextPoint(points, i, breakAtNull);
                IFChartDimension prev = beforeLast == null ? last : beforeLast;
                IFChartDimension after = next == null ? p : next;
                float c1x = (float) (last.getWidth() + (p.getWidth() - prev.getWidth()) * CURVE_SMOOTH);
                float c1y = (float) (last.getHeight() + (p.getHeight() - prev.getHeight()) * CURVE_SMOOTH);
                float c2x = (float) (p.getWidth() - (after.getWidth() - last.getWidth()) * CURVE_SMOOTH);
                float c2y = (float) (p.getHeight() - (after.getHeight() - last.getHeight()) * CURVE_SMOOTH);
                path.curveTo(c1x, c1y, c2x, c2y, (float) p.getWidth(), (float) p.getHeight());
            } else {
                path.lineTo((float) p.getWidth(), (float) p.getHeight());
            }
            // beforeLast and last move on only past real points, so with no break they skip over
            // nulls.
            beforeLast = last;
            last = p;
        }
        return path;
    }

    /**
     * Finds the next non-null point after index. With breakAtNull, a null first stops the search,
     * so a curve never aims at a point across a break.
     */
    private IFChartDimension nextPoint(IFChartDimension[] points, int index, boolean breakAtNull) {
        for (int i = index + 1; i < points.length; i++) {
            if (points[i] != null) {
                return points[i];
            }
            if (breakAtNull) {
                return null;
            }
        }
        return null;
    }

    /**
     * Lines of the series with a marker on every point and, when a trend-line condition is set,
     * the least-squares line of the series.
     */
    protected void layoutLines(List<IFDataSeries> lineSeries) {
        for (IFDataSeries series : lineSeries) {
            IFChartDimension[] points = getLinePoints(series, null);
            IFChartAttrCurveLine curveAttr = (IFChartAttrCurveLine) conditionCollection.getDataSeriesCondition(
                    new IFChartAttrCurveLine(null), series, colors);
            IFChartAttrNullValueBreak breakAttr = (IFChartAttrNullValueBreak) conditionCollection.getDataSeriesCondition(
                    new IFChartAttrNullValueBreak(null), series, colors);
            boolean curve = curveAttr != null && curveAttr.isCurve();
            // A series without a null-break condition breaks its line at null values.
            boolean breakAtNull = breakAttr == null || breakAttr.isNullValueBreak();
            SeriesPath seriesPath = new SeriesPath();
            seriesPath.series = series;
            seriesPath.line = createLinePath(points, curve, breakAtNull);
            seriesPath.line.setAnimationType(IFAnimationType.DEFAULT);
            animationsShapes.addShapes(seriesPath.line);
            seriesPath.lineInfo = new IFLineStyleInfo();
            conditionCollection.dealLineStyleInfo(seriesPath.lineInfo, series, colors);
            // This stays null when the series has no trend condition or too few points.
            seriesPath.trend = createTrendLine(series, points);
            seriesPaths.add(seriesPath);
            layoutMarkers(series, points);
        }
    }

    /**
     * Markers (and the touch area) of the points of a line or area series.
     */
    protected void layoutMarkers(IFDataSeries series, IFChartDimension[] points) {
        double hit = IFHelper.dip2px4Chart(MARKER_HIT_SIZE);
        for (IFDataPoint point : series.getPoints()) {
            int c = point.getCategoryIndex();
            // A point without a position, because its value is null or its index is out of range,
            // gets no drawable.
            if (c < 0 || c >= points.length || points[c] == null) {
                point.setDrawImpl(null);
                continue;
            }
            IFMarkerGlyph markerGlyph = new IFMarkerGlyph();
            markerGlyph.dealCondition4Line(conditionCollection, point, colors);
            // The shape is a square of 2 * hit centred on the point, set even when there is no
            // marker, so the touch area stays.
            markerGlyph.setShape(new IFChartRect(points[c].getWidth() - hit, points[c].getHeight() - hit, hit * 2, hit * 2));
            // Only markers that draw something get registered for animation.
            if (markerGlyph.getMarker() != null) {
                markerGlyph.setAnimationType(IFAnimationType.DEFAULT);
                animationsShapes.addShapes(markerGlyph.getAnimationObject());
            }
            point.setDrawImpl(markerGlyph);
            // The label is placed above the touch square, not over the point.
            layoutDataLabel(point, points[c].getWidth(), points[c].getHeight() - hit - getLabelHeight(point) / 2);
        }
    }

    private TrendLine createTrendLine(IFDataSeries series, IFChartDimension[] points) {
        IFChartAttrTrendLine trendAttr = (IFChartAttrTrendLine) conditionCollection.getDataSeriesCondition(
                new IFChartAttrTrendLine(null), series, colors);
        if (trendAttr == null) {
            return null;
        }
        // Least squares over pixel coordinates, so the fitted line can be drawn as it is. For the
        // points (0,0) and (10,10), the sums give a denominator of 100, slope 1 and intercept 0.
        double n = 0;
        double sumX = 0;
        double sumY = 0;
        double sumXY = 0;
        double sumXX = 0;
        for (IFChartDimension p : points) {
            if (p == null) {
                continue;
            }
            n++;
            sumX += p.getWidth();
            sumY += p.getHeight();
            sumXY += p.getWidth() * p.getHeight();
            sumXX += p.getWidth() * p.getWidth();
        }
        double denominator = n * sumXX - sumX * sumX;
        // Fewer than two points, or points that all share one x, leave the slope undefined, so
        // there is no trend line.
        if (n < 2 || denominator == 0) {
            return null;
        }
        double slope = (n * sumXY - sumX * sumY) / denominator;
        double intercept = (sumY - slope * sumX) / n;
        // The line spans the full plot width; its y ends are not clipped to the bounds.
        double x1 = bounds.getX();
        double x2 = bounds.getMaxX();
        TrendLine trend = new TrendLine();
        trend.attr = trendAttr;
        trend.x1 = (float) x1;
        trend.y1 = (float) (slope * x1 + intercept);
        trend.x2 = (float) x2;
        trend.y2 = (float) (slope * x2 + intercept);
        return trend;
    }

    /**
     * Filled areas from each line down to the zero line (or to the series below when stacked),
     * with markers on the points.
     */
    protected void layoutAreas(List<IFDataSeries> areaSeries, boolean stacked) {
        int categoryCount = getCategoryCount();
        // One running-total array is shared by all series, so each stacked series sits on the
        // total of those before it.
        double[] stackBase = stacked ? new double[categoryCount] : null;
        IFChartDimension[] lower = null;
        for (IFDataSeries series : areaSeries) {
            IFAxisGlyph axis = getValueAxis(series);
            IFChartDimension[] points = getLinePoints(series, stackBase);
            IFChartAttrAreaSeries areaAttr = (IFChartAttrAreaSeries) conditionCollection.getDataSeriesCondition(
                    new IFChartAttrAreaSeries(), series, colors);
            boolean curve = areaAttr != null && areaAttr.isCurve();
            SeriesPath seriesPath = new SeriesPath();
            seriesPath.series = series;
            // The bottom edge is the previous series' points when stacked; for the first series,
            // or when not stacked, it is the zero line's pixel.
            seriesPath.area = createAreaPath(points, stacked ? lower : null, axis.getValuePixel(axis.clampValue(0)), curve);
            seriesPath.area.setAnimationType(IFAnimationType.DEFAULT);
            animationsShapes.addShapes(seriesPath.area);
            seriesPath.areaInfo = createGeneralInfo(series);
            // An alpha condition on the series comes first, then one in the default attributes.
            // AREA_ALPHA applies only when neither has one.
            IFChartAttrAlpha alpha = (IFChartAttrAlpha) conditionCollection.getAttr(series).isContains(new IFChartAttrAlpha());
            if (alpha == null && conditionCollection.getDefaultAttr() != null) {
                alpha = (IFChartAttrAlpha) conditionCollection.getDefaultAttr().isContains(new IFChartAttrAlpha());
            }
            if (alpha == null) {
                seriesPath.areaInfo.setAlpha(AREA_ALPHA);
            }
            seriesPaths.add(seriesPath);
            layoutMarkers(series, points);
            if (stacked) {
                // Filling this series' gaps from the one below lets a later series rest on the
                // last real points in categories where this one has no value.
                lower = fillGaps(points, lower);
            }
        }
    }

    private IFChartDimension[] fillGaps(IFChartDimension[] points, IFChartDimension[] lower) {
        IFChartDimension[] result = new IFChartDimension[points.length];
        for (int i = 0; i < points.length; i++) {
            result[i] = points[i] != null ? points[i] : (lower == null ? null : lower[i]);
        }
        return result;
    }

    /**
     * Walks the top edge left to right and then the base right to left, so closePath makes one
     * ring. Null points are skipped, and the top line joins across them with no break. A point
     * whose lower entry is null falls back to the zero line at its own x.
     */
    private IFChartGeneralPath createAreaPath(IFChartDimension[] points, IFChartDimension[] lower, double zeroPixel, boolean curve) {
        List<IFChartDimension> top = new ArrayList<IFChartDimension>();
        List<IFChartDimension> bottom = new ArrayList<IFChartDimension>();
        for (int i = 0; i < points.length; i++) {
            if (points[i] == null) {
                continue;
            }
            top.add(points[i]);
            IFChartDimension base = lower != null && lower[i] != null ? lower[i] : new IFChartDimension(points[i].getWidth(), zeroPixel);
            bottom.add(base);
        }
        IFChartGeneralPath path = createLinePath(top.toArray(new IFChartDimension[0]), curve, false);
        for (int i = bottom.size() - 1; i >= 0; i--) {
            path.lineTo((float) bottom.get(i).getWidth(), (float) bottom.get(i).getHeight());
        }
        path.closePath();
        return path;
    }

    /**
     * The line or area of a series, drawn under its points.
     */
    protected class SeriesPath {
        IFDataSeries series;
        IFChartGeneralPath line;
        IFLineStyleInfo lineInfo;
        IFChartGeneralPath area;
        IFGeneralInfo areaInfo;
        TrendLine trend;

        void draw(Canvas canvas, Paint paint) {
            // Hidden series draw nothing.
            if (!series.isVisible()) {
                return;
            }
            boolean transparent = isTransparentSeries(series);
            if (transparent) {
                // A transparent series is drawn into a layer at alpha 60 of 255. The matching
                // restore at the end must stay paired with this save.
                canvas.saveLayerAlpha(null, 60);
            }
            // The paint is reset before each part so that the style and colour of one part do not
            // leak into the next.
            paint.reset();
            paint.setAntiAlias(true);
            if (area != null && areaInfo != null) {
                areaInfo.draw(canvas, paint, area, areaInfo.getAlpha());
            }
            if (line != null && lineInfo != null) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                lineInfo.paint(canvas, paint, line);
            }
            if (trend != null) {
                paint.reset();
                paint.setAntiAlias(true);
                // The trend uses its own colour unless that is 0. It then takes the series line
                // colour, or grey when the series has no line style, as area series do.
                paint.setColor(trend.attr.getLineColor() != 0 ? trend.attr.getLineColor()
                        : lineInfo == null ? 0xff888888 : lineInfo.getAttrLineColor().getSeriesColor());
                // A NONE line style is drawn as THIN so the trend line stays visible.
                paint.setStrokeWidth(IFGraphHelper.getLineStyleSize(trend.attr.getLineStyle() == IFLine.NONE ? IFLine.THIN : trend.attr.getLineStyle()));
                canvas.drawLine(trend.x1, trend.y1, trend.x2, trend.y2, paint);
            }
            if (transparent) {
                canvas.restore();
            }
        }
    }

    protected boolean isTransparentSeries(IFDataSeries series) {
        return series.getState() == com.fr.android.chart.IFChartPaintStateType.TRANSPARENT;
    }

    /**
     * Endpoints in pixel coordinates, at the left and right edges of the plot bounds.
     */
    private static class TrendLine {
        IFChartAttrTrendLine attr;
        float x1;
        float y1;
        float x2;
        float y2;
    }

    /**
     * The animation objects registered for the series lines, for the plots that build them
     * themselves.
     */
    protected void addAnimation(IFAnimationSetter setter) {
        // A null setter is ignored.
        if (setter != null) {
            animationsShapes.addShapes(setter);
        }
    }

    /**
     * Two value axes (scatter, bubble): x from each point's x, y from its value.
     */
    protected void prepareXYAxisData() {
        // The extremes start inverted so the first non-null point sets them. If they are still
        // inverted afterwards, no point had a value.
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (IFDataSeries series : getVisibleSeries()) {
            for (IFDataPoint point : series.getPoints()) {
                if (point.isValueIsNull()) {
                    continue;
                }
                double x = pointX(point);
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, point.getValue());
                maxY = Math.max(maxY, point.getValue());
            }
        }
        // With no values at all, both axes get the range 0 to 1.
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
            minY = 0;
            maxY = 1;
        }
        // Only the minimum is pulled down to 0: x values from 5 to 9 give 0 to 9, while values
        // from -9 to -5 stay -9 to -5.
        xAxisGlyph.setValueRange(Math.min(0, minX), maxX);
        yAxisGlyph.setValueRange(Math.min(0, minY), maxY);
    }

    /**
     * The base gives 0 for every point, which makes the x range [0, 0] unless this is overridden.
     */
    protected double pointX(IFDataPoint point) {
        return 0;
    }
}

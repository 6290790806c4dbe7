/*
 * Lays out and draws a radar chart around the centre of the bounds. layoutDataSeriesGlyph sets the
 * value scale from the visible non-null values, sizes the radius, then builds for each visible
 * series a closed path through its non-null points and a marker with a label above each point. It
 * stores the path, line style and fill style in three lists, in visible-series order.
 * drawBeforeSeries draws the grid rings, the spokes with category names and each series polygon
 * under the markers, which the base drawSeries paints afterwards.
 */
package com.fr.android.chart.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.IFGeneralInfo;
import com.fr.android.chart.IFLineStyleInfo;
import com.fr.android.chart.IFMarkerGlyph;
import com.fr.android.chart.base.IFChartConstants;
import com.fr.android.chart.base.IFGlyphUtils;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartGeneralPath;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFPosition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 雷达图：每个分类一根从中心出发的轴（第一根朝上），每个系列连成一个多边形（isFilled 时填充），
 * 数据点上画标记。
 */
public class IFRadarPlotGlyph extends IFPlotGlyph {
    /**
     * Leaves the outer fifth of half the shorter side for the category names beyond the spokes.
     */
    private static final double RADIUS_RATIO = 0.8;
    /**
     * Half side in dip of the square around each point: 8 dip gives a 16 dip marker box.
     */
    private static final float MARKER_HIT_SIZE = 8f;
    /**
     * Used as the fill alpha of series polygons and as the layer alpha of faded series.
     */
    private static final int FILL_ALPHA = 90;

    private boolean filled = false;
    private IFAxisGlyph valueScale = new IFAxisGlyph(IFAxisGlyph.VALUE, IFPosition.LEFT);
    private IFChartTextAttr labelAttr = new IFChartTextAttr();
    private double centerX;
    private double centerY;
    private double radius;
    /**
     * These three lists run in parallel, one entry per visible series at layout time.
     */
    private List<IFChartGeneralPath> seriesPaths = new ArrayList<IFChartGeneralPath>();
    private List<IFLineStyleInfo> lineInfos = new ArrayList<IFLineStyleInfo>();
    private List<IFGeneralInfo> fillInfos = new ArrayList<IFGeneralInfo>();

    public IFRadarPlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
        // Defaults to an outline-only polygon when isFilled is missing.
        filled = options != null && options.optBoolean("isFilled");
    }

    private double getAngle(int categoryIndex) {
        int count = Math.max(getCategoryCount(), 1);
        // Category 0 points up at π/2, and later categories step clockwise on screen; with 4
        // categories the angles are π/2, 0, −π/2 and −π (up, right, down, left). The count is kept
        // at least 1 so there is no division by zero.
        return Math.PI / 2 - 2 * Math.PI * categoryIndex / count;
    }

    private double getPointX(int categoryIndex, double r) {
        return centerX + r * Math.cos(getAngle(categoryIndex));
    }

    private double getPointY(int categoryIndex, double r) {
        // Subtracted because screen y grows downward.
        return centerY - r * Math.sin(getAngle(categoryIndex));
    }

    private double getValueRadius(double value) {
        // The clamped value's fraction of the scale range scales the radius: with range 0–100,
        // value 25 and radius 120 the result is 30.
        double ratio = (valueScale.clampValue(value) - valueScale.getMinValue()) / (valueScale.getMaxValue() - valueScale.getMinValue());
        return radius * ratio;
    }

    @Override
    public void layoutDataSeriesGlyph() {
        // Cleared before the bounds check, so no stale paths from an earlier layout are drawn
        // without bounds.
        seriesPaths.clear();
        lineInfos.clear();
        fillInfos.clear();
        if (bounds == null) {
            return;
        }
        // Both start at 0, so the scale includes zero: all-positive data gives a minimum of 0.
        double max = 0;
        double min = 0;
        for (IFDataSeries series : getVisibleSeries()) {
            for (IFDataPoint point : series.getPoints()) {
                if (!point.isValueIsNull()) {
                    max = Math.max(max, point.getValue());
                    min = Math.min(min, point.getValue());
                }
            }
        }
        valueScale.setValueRange(min, max);
        centerX = bounds.getCenterX();
        centerY = bounds.getCenterY();
        // For example, 400×300 bounds give 300 / 2 × 0.8 = 120.
        radius = Math.min(bounds.getWidth(), bounds.getHeight()) / 2 * RADIUS_RATIO;
        double hit = IFHelper.dip2px4Chart(MARKER_HIT_SIZE);
        for (IFDataSeries series : getVisibleSeries()) {
            IFChartGeneralPath path = new IFChartGeneralPath();
            boolean first = true;
            for (IFDataPoint point : series.getPoints()) {
                int c = point.getCategoryIndex();
                if (point.isValueIsNull()) {
                    // Null points get no marker, which base drawPoint skips, and the path links
                    // their neighbours directly.
                    point.setDrawImpl(null);
                    continue;
                }
                double r = getValueRadius(point.getValue());
                float x = (float) getPointX(c, r);
                float y = (float) getPointY(c, r);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
                IFMarkerGlyph markerGlyph = new IFMarkerGlyph();
                markerGlyph.dealCondition4Line(conditionCollection, point, colors);
                // The marker box is centred on the point and serves as its shape.
                markerGlyph.setShape(new IFChartRect(x - hit, y - hit, hit * 2, hit * 2));
                // Only markers that exist are registered for the animation.
                if (markerGlyph.getMarker() != null) {
                    markerGlyph.setAnimationType(IFAnimationType.DEFAULT);
                    animationsShapes.addShapes(markerGlyph.getAnimationObject());
                }
                point.setDrawImpl(markerGlyph);
                // The label centre is half a label height above the top of the marker box, so the
                // label sits just above it.
                layoutDataLabel(point, x, y - hit - getLabelHeight(point) / 2);
            }
            // A series whose points are all null still adds an empty path, so the lists stay
            // aligned with the visible series.
            path.closePath();
            seriesPaths.add(path);
            IFLineStyleInfo lineInfo = new IFLineStyleInfo();
            conditionCollection.dealLineStyleInfo(lineInfo, series, colors);
            lineInfos.add(lineInfo);
            IFGeneralInfo fillInfo = createGeneralInfo(series);
            // The condition alpha is overridden so fills stay see-through.
            fillInfo.setAlpha(FILL_ALPHA);
            fillInfos.add(fillInfo);
        }
    }

    public double getRadius() {
        return radius;
    }

    @Override
    protected void drawBeforeSeries(Canvas canvas, Paint paint) {
        int count = getCategoryCount();
        // Nothing is drawn without categories or before a layout has given a radius.
        if (count == 0 || radius <= 0) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(IFChartConstants.GRID_LINE_COLOR);
        // One ring per scale step from min + step up to max, with half a step of slack for
        // floating-point rounding; each ring is made of chords between neighbouring spokes, and
        // the modulo wraps the last spoke to the first.
        for (double v = valueScale.getMinValue() + valueScale.getStep(); v <= valueScale.getMaxValue() + valueScale.getStep() / 2; v += valueScale.getStep()) {
            double r = getValueRadius(v);
            for (int c = 0; c < count; c++) {
                int next = (c + 1) % count;
                canvas.drawLine((float) getPointX(c, r), (float) getPointY(c, r), (float) getPointX(next, r), (float) getPointY(next, r), paint);
            }
        }
        paint.setColor(IFChartConstants.AXIS_LINE_COLOR);
        for (int c = 0; c < count; c++) {
            canvas.drawLine((float) centerX, (float) centerY, (float) getPointX(c, radius), (float) getPointY(c, radius), paint);
            String name = getCategoryName(c);
            IFChartDimension dim = IFGlyphUtils.calculateTextDimensionWithNoRotation(name, labelAttr);
            // Each name is centred one text height beyond the spoke's end.
            double lx = getPointX(c, radius + dim.getHeight()) - dim.getWidth() / 2;
            double ly = getPointY(c, radius + dim.getHeight()) - dim.getHeight() / 2;
            IFGlyphUtils.drawStrings(canvas, paint, name, labelAttr, new IFChartRect(lx, ly, dim.getWidth(), dim.getHeight()));
            // The shared paint went to drawStrings, so the stroke style and axis colour are set
            // again for the next spoke.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(IFChartConstants.AXIS_LINE_COLOR);
        }
        List<IFDataSeries> visible = getVisibleSeries();
        // Bounded by both sizes because visibility can change between layout and draw.
        for (int i = 0; i < seriesPaths.size() && i < visible.size(); i++) {
            boolean faded = isTransparentSeries(visible.get(i));
            if (faded) {
                // A faded series is drawn in an alpha layer, with the fill under the outline.
                canvas.saveLayerAlpha(null, FILL_ALPHA);
            }
            if (filled) {
                paint.reset();
                paint.setAntiAlias(true);
                fillInfos.get(i).draw(canvas, paint, seriesPaths.get(i), fillInfos.get(i).getAlpha());
            }
            paint.reset();
            paint.setAntiAlias(true);
            lineInfos.get(i).paint(canvas, paint, seriesPaths.get(i));
            if (faded) {
                canvas.restore();
            }
        }
    }

    private boolean isTransparentSeries(IFDataSeries series) {
        return series.getState() == com.fr.android.chart.IFChartPaintStateType.TRANSPARENT;
    }
}

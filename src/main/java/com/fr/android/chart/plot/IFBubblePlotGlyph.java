/*
 * Lays out a bubble chart on two value axes. Each visible point becomes an IFBubble at its x and
 * value, and a series switched to DISAPPEAR bursts from its last bubbles. layoutDataSeriesGlyph
 * runs the inherited layout, then layoutDisappearing, then sizes each bubble against the largest
 * absolute sizeValue. drawSeries draws the bursts after the inherited series drawing. Each point
 * keeps its last bubble, so the next layout can link the new bubble to the old one and a hidden
 * series knows what to burst.
 */
package com.fr.android.chart.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFChartPaintStateType;
import com.fr.android.chart.IFColorInfo;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Bubble;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Pad4Bubble;
import com.fr.android.chart.shape.IFBubble;
import com.fr.android.chart.shape.IFBubbleDisappear;
import com.fr.android.stable.IFPosition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 气泡图：两个数值轴，气泡在 (x, value) 处，面积与 sizeValue 成比例。A series hidden from the
 * legend bursts (IFBubbleDisappear) before it goes.
 */
public class IFBubblePlotGlyph extends IFRectanglePlotGlyph {
    /**
     * Largest bubble radius, as a share of the plot's shorter side.
     */
    private static final double MAX_RADIUS_RATIO = 0.12;

    /**
     * Bursts created by the latest layout; the list is rebuilt on each layout and drawn over the
     * series.
     */
    private List<IFBubbleDisappear> disappearBubbles = new ArrayList<IFBubbleDisappear>();

    public IFBubblePlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
        // Replaces the inherited x axis with a value axis at the bottom, read from the xAxisGlyph
        // options.
        xAxisGlyph = new IFAxisGlyph(options == null ? null : options.optJSONObject("xAxisGlyph"), IFAxisGlyph.VALUE, IFPosition.BOTTOM);
    }

    @Override
    protected IFDataPoint createDataPoint(JSONObject options) {
        return isPadChart() ? new IFDataPoint4Pad4Bubble(options) : new IFDataPoint4Bubble(options);
    }

    @Override
    protected void prepareAxisData() {
        prepareXYAxisData();
    }

    /**
     * The x position comes from the bubble point's own x value instead of a category.
     */
    @Override
    protected double pointX(IFDataPoint point) {
        return ((IFDataPoint4Bubble) point).getX();
    }

    /**
     * Largest absolute size over the visible series, skipping NaN; 0 when no size is found.
     */
    private double getMaxSize() {
        double max = 0;
        for (IFDataSeries series : getVisibleSeries()) {
            for (IFDataPoint point : series.getPoints()) {
                double size = ((IFDataPoint4Bubble) point).getSizeValue();
                if (!Double.isNaN(size)) {
                    max = Math.max(max, Math.abs(size));
                }
            }
        }
        return max;
    }

    @Override
    public void layoutDataSeriesGlyph() {
        super.layoutDataSeriesGlyph();
        layoutDisappearing();
        double maxSize = getMaxSize();
        // Example: a 400×300 plot gives maxRadius 300 × 0.12 = 36.
        double maxRadius = Math.min(bounds.getWidth(), bounds.getHeight()) * MAX_RADIUS_RATIO;
        for (IFDataSeries series : getVisibleSeries()) {
            for (IFDataPoint point : series.getPoints()) {
                IFDataPoint4Bubble bubblePoint = (IFDataPoint4Bubble) point;
                double size = bubblePoint.getSizeValue();
                // Null values and NaN sizes leave the point undrawn, and so does an all-zero
                // maximum, which would divide by zero below.
                if (point.isValueIsNull() || Double.isNaN(size) || maxSize == 0) {
                    point.setDrawImpl(null);
                    continue;
                }
                double cx = xAxisGlyph.getValuePixel(bubblePoint.getX());
                double cy = yAxisGlyph.getValuePixel(point.getValue());
                IFBubble bubble = new IFBubble(cx, cy, 0);
                // The radius follows the square root so that area is proportional to size: size 25
                // against a maximum of 100 gives sqrt(0.25) = 0.5, half the radius and a quarter
                // of the area.
                bubble.setRadius(maxRadius * Math.sqrt(Math.abs(size) / maxSize));
                IFColorInfo colorInfo = new IFColorInfo();
                colorInfo.dealCondition(conditionCollection, point, colors);
                bubble.setColorInfo(colorInfo);
                bubble.setAnimationType(IFAnimationType.DEFAULT);
                // Links the new bubble to the previous one, then records it as the last shape for
                // the next layout.
                bubble.setLastShape(bubblePoint.getLastShape());
                bubblePoint.setLastShape(bubble);
                animationsShapes.addShapes(bubble);
                point.setDrawImpl(bubble);
                layoutDataLabel(point, cx, cy);
            }
        }
    }

    /**
     * Series just hidden burst from their last bubbles; the burst is drawn until the animation
     * ends and the series is gone.
     */
    private void layoutDisappearing() {
        disappearBubbles.clear();
        for (IFDataSeries series : seriesList) {
            // Two-step state change: a series left DISAPPEARING by the previous layout settles to
            // DISAPPEAR, while a DISAPPEAR series that still holds bubbles starts bursting.
            if (series.getState() == IFChartPaintStateType.DISAPPEARING) {
                series.setState(IFChartPaintStateType.DISAPPEAR);
            } else if (series.getState() == IFChartPaintStateType.DISAPPEAR && hasBubbles(series)) {
                series.setState(IFChartPaintStateType.DISAPPEARING);
                for (IFDataPoint point : series.getPoints()) {
                    IFBubble last = ((IFDataPoint4Bubble) point).getLastShape();
                    if (last != null) {
                        IFBubbleDisappear burst = new IFBubbleDisappear(last);
                        burst.setColorInfo(last.getColorInfo());
                        // The burst starts with factor 0.
                        burst.setFactor(0);
                        animationsShapes.addShapes(burst);
                        disappearBubbles.add(burst);
                    }
                    ((IFDataPoint4Bubble) point).setLastShape(null);
                    point.setDrawImpl(null);
                }
            }
        }
    }

    private boolean hasBubbles(IFDataSeries series) {
        for (IFDataPoint point : series.getPoints()) {
            if (((IFDataPoint4Bubble) point).getLastShape() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint) {
        super.drawSeries(canvas, paint);
        // Bursts are drawn after the series, so they appear over the remaining bubbles.
        for (IFBubbleDisappear burst : disappearBubbles) {
            paint.reset();
            burst.draw(canvas, paint);
        }
    }
}

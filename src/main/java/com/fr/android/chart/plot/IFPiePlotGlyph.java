/*
 * Draws a pie from the first visible series. calculatePercent turns each shown value into its
 * share of the absolute sum. layoutDataSeriesGlyph cuts clockwise slices from twelve o'clock in
 * those shares and places each label outside with a lead line. hiddenCategories is shared by
 * percent, layout and legend: a legend tap toggles a category, drops the selection if it was in
 * that category and recomputes the percents.
 */
package com.fr.android.chart.plot;

import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFGeneralInfo;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.legend.IFLegendItem;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Pad4Pie;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Pie;
import com.fr.android.chart.shape.IFChartArc2D;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartFoldLine;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 饼图：第一个系列的各分类按占比画成扇区（从十二点钟方向顺时针），颜色按分类，标签在外侧用
 * 折线引出。The legend shows the categories; tapping one hides or shows its slice.
 */
public class IFPiePlotGlyph extends IFPlotGlyph {
    private static final double RADIUS_RATIO = 0.9;
    private static final double RADIUS_RATIO_WITH_LABEL = 0.6;
    private static final double LEAD_RATIO = 1.12;
    private static final float LEAD_LENGTH = 10f;
    private static final double START_ANGLE = 90.0;
    private static final double FULL_CIRCLE = 360.0;
    private static final int LEAD_LINE_COLOR = 0xff888888;

    /**
     * Used while the super constructor works out the percents, so it has no initialiser.
     */
    protected Set<Integer> hiddenCategories;
    protected double centerX;
    protected double centerY;
    protected double radius;

    public IFPiePlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
    }

    @Override
    protected IFDataPoint createDataPoint(JSONObject options) {
        return isPadChart() ? new IFDataPoint4Pad4Pie(options) : new IFDataPoint4Pie(options);
    }

    /**
     * A point is shown when it has a value and its category is not hidden.
     */
    protected boolean isShown(IFDataPoint point) {
        return !point.isValueIsNull() && !hiddenCategories.contains(point.getCategoryIndex());
    }

    /**
     * Percent of a slice within its series, over the categories shown.
     */
    @Override
    protected void calculatePercent() {
        if (hiddenCategories == null) {
            hiddenCategories = new HashSet<Integer>();
        }
        for (IFDataSeries series : seriesList) {
            double sum = 0;
            for (IFDataPoint point : series.getPoints()) {
                if (isShown(point)) {
                    // Magnitudes are summed, so negatives count as positive: 30, -10 and 60 give
                    // 0.3, 0.1 and 0.6.
                    sum += Math.abs(point.getValue());
                }
            }
            for (IFDataPoint point : series.getPoints()) {
                // Hidden and null points get 0, and so does every point when nothing is shown.
                point.setPercentValue(sum == 0 || !isShown(point) ? 0 : Math.abs(point.getValue()) / sum);
            }
        }
    }

    protected IFDataSeries getPieSeries() {
        List<IFDataSeries> visible = getVisibleSeries();
        return visible.isEmpty() ? null : visible.get(0);
    }

    /**
     * Style of a slice: the background colour follows its category.
     */
    protected IFGeneralInfo createCategoryInfo(IFDataPoint point) {
        IFGeneralInfo info = new IFGeneralInfo();
        info.dealConditionWithSeriesColor(conditionCollection, point, colors);
        return info;
    }

    @Override
    public void layoutDataSeriesGlyph() {
        for (IFDataSeries series : seriesList) {
            for (IFDataPoint point : series.getPoints()) {
                point.setDrawImpl(null);
            }
        }
        IFDataSeries series = getPieSeries();
        if (series == null || bounds == null) {
            return;
        }
        boolean hasLabel = false;
        for (IFDataPoint point : series.getPoints()) {
            // This first pass uses a dummy position only to learn whether any label has a size; if
            // one does, the radius shrinks to 0.6 to leave room outside.
            layoutDataLabel(point, 0, 0);
            hasLabel |= point.getDataLabel().getBounds() != null;
        }
        centerX = bounds.getCenterX();
        centerY = bounds.getCenterY();
        radius = Math.min(bounds.getWidth(), bounds.getHeight()) / 2 * (hasLabel ? RADIUS_RATIO_WITH_LABEL : RADIUS_RATIO);
        double start = START_ANGLE;
        for (IFDataPoint point : series.getPoints()) {
            // Slices with no share draw nothing and lose their label.
            if (!isShown(point) || point.getPercentValue() <= 0) {
                point.getDataLabel().setBounds(null);
                continue;
            }
            // Negative extents turn clockwise: a 0.25 share is -90 degrees, and starting from 90
            // its middle is at 45, upper right.
            double extent = -FULL_CIRCLE * point.getPercentValue();
            IFChartArc2D arc = new IFChartArc2D(centerX, centerY, radius, start, extent, true);
            arc.setAnimationType(IFAnimationType.DEFAULT);
            animationsShapes.addShapes(arc);
            point.setDrawImpl(new IFShapeGlyph(arc, createCategoryInfo(point)));
            layoutPieLabel(point, start + extent / 2);
            start += extent;
        }
    }

    /**
     * The label sits outside the slice at its middle angle, joined by a lead line.
     */
    private void layoutPieLabel(IFDataPoint point, double middleAngle) {
        IFChartRect labelBounds = point.getDataLabel().getBounds();
        if (labelBounds == null) {
            return;
        }
        double radian = Math.toRadians(middleAngle);
        double cos = Math.cos(radian);
        // The sine is negated because screen y grows downward.
        double sin = -Math.sin(radian);
        IFPoint2D edge = new IFPoint2D(centerX + radius * cos, centerY + radius * sin);
        // The lead line leaves the rim, bends at 1.12 radius and runs LEAD_LENGTH dip horizontally
        // away from the centre.
        IFPoint2D bend = new IFPoint2D(centerX + radius * LEAD_RATIO * cos, centerY + radius * LEAD_RATIO * sin);
        double lead = IFHelper.dip2px4Chart(LEAD_LENGTH);
        IFPoint2D end = new IFPoint2D(bend.getX() + (cos >= 0 ? lead : -lead), bend.getY());
        IFChartDimension dim = new IFChartDimension(labelBounds.getWidth(), labelBounds.getHeight());
        // Labels on the right half start at the line's end, and labels on the left end there.
        double x = cos >= 0 ? end.getX() : end.getX() - dim.getWidth();
        point.getDataLabel().setBounds(new IFChartRect(x, end.getY() - dim.getHeight() / 2, dim.getWidth(), dim.getHeight()));
        point.setLeadLine(new IFChartFoldLine(LEAD_LINE_COLOR, edge, bend, end));
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * One legend item per category, in the colour of its slices.
     */
    @Override
    public List<IFLegendItem> getLegendItems() {
        List<IFLegendItem> items = new ArrayList<IFLegendItem>();
        // Legend colours come from the first series, visible or not, and each item is marked
        // visible unless its category is hidden.
        IFDataSeries series = seriesList.isEmpty() ? null : seriesList.get(0);
        for (int c = 0; c < getCategoryCount(); c++) {
            IFDataPoint point = series == null ? null : series.getPointByCategory(c);
            IFGeneralInfo info = point == null ? null : createCategoryInfo(point);
            items.add(new IFLegendItem(getCategoryName(c), info == null ? null : info.getBackground(), null, c,
                    !hiddenCategories.contains(c)));
        }
        return items;
    }

    @Override
    public void changeLegendState(int index) {
        // If the category was not hidden, remove fails and it is added; otherwise it is shown
        // again.
        if (!hiddenCategories.remove(index)) {
            hiddenCategories.add(index);
        }
        if (chooseDataPoint != null && chooseDataPoint.getCategoryIndex() == index) {
            chooseDataPoint = null;
        }
        calculatePercent();
    }
}

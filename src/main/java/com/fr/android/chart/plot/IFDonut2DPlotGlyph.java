/*
 * Lays out a donut chart. The visible series become concentric rings, outermost first, sharing the
 * band between 90% of half the plot's shorter side and a hole of 45% of that radius. Each ring
 * starts at 90 degrees, and its points take arcs of 360 × percent laid end to end. Each data label
 * sits at the band's middle radius, on the arc's middle angle. The inherited layout is not called.
 */
package com.fr.android.chart.plot;

import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartGeneralPath;
import com.fr.android.chart.shape.IFEllipse;

import java.util.List;

import org.json.JSONObject;

/**
 * 环形图：每个系列一个同心圆环，环上各分类按占比分段（外弧顺时针、内弧逆时针围成）。
 */
public class IFDonut2DPlotGlyph extends IFPiePlotGlyph {
    private static final double OUTER_RATIO = 0.9;
    private static final double HOLE_RATIO = 0.45;
    private static final float FULL_CIRCLE = 360f;
    private static final float START_ANGLE = 90f;

    public IFDonut2DPlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
    }

    @Override
    public void layoutDataSeriesGlyph() {
        if (bounds == null) {
            return;
        }
        centerX = bounds.getCenterX();
        centerY = bounds.getCenterY();
        radius = Math.min(bounds.getWidth(), bounds.getHeight()) / 2 * OUTER_RATIO;
        List<IFDataSeries> visible = getVisibleSeries();
        int count = Math.max(visible.size(), 1);
        // Example: a 200×300 plot gives radius 90, and two series give rings 24.75 wide, 90 to
        // 65.25 and then 65.25 to 40.5. count is at least 1, so an empty list does not divide by
        // zero.
        double ringWidth = radius * (1 - HOLE_RATIO) / count;
        for (int k = 0; k < visible.size(); k++) {
            double outer = radius - ringWidth * k;
            double inner = outer - ringWidth;
            float start = START_ANGLE;
            for (IFDataPoint point : visible.get(k).getPoints()) {
                // Labels are cleared first so a skipped point keeps no old label bounds.
                point.getDataLabel().setBounds(null);
                // Hidden or zero-share points get no shape and don't advance start.
                if (!isShown(point) || point.getPercentValue() <= 0) {
                    point.setDrawImpl(null);
                    continue;
                }
                // Example: a point with a 25% share spans 90 degrees.
                float extent = (float) (FULL_CIRCLE * point.getPercentValue());
                point.setDrawImpl(new IFShapeGlyph(createRing(outer, inner, start, extent), createCategoryInfo(point)));
                double middle = Math.toRadians(start + extent / 2 + 180);
                double labelRadius = (outer + inner) / 2;
                layoutDataLabel(point, centerX + labelRadius * Math.cos(middle), centerY + labelRadius * Math.sin(middle));
                start += extent;
            }
        }
    }

    /**
     * A ring segment: the outer arc clockwise, then the inner arc back.
     */
    private IFChartGeneralPath createRing(double outer, double inner, float start, float extent) {
        // The ellipse sizes are diameters, twice each radius.
        IFEllipse outerEllipse = new IFEllipse((float) centerX, (float) centerY, (float) (outer * 2), (float) (outer * 2), start, extent, false);
        IFEllipse innerEllipse = new IFEllipse((float) centerX, (float) centerY, (float) (inner * 2), (float) (inner * 2), start, extent, false);
        IFChartGeneralPath outerPath = outerEllipse.getClockwiseShape();
        IFChartGeneralPath innerPath = innerEllipse.getCounterclockwiseShape();
        IFChartGeneralPath ring = new IFChartGeneralPath();
        // The outer arc's points open the path and the inner arc's points are joined on; closePath
        // then links the inner end back to the outer start.
        for (int i = 0; i < outerPath.getXSize(); i++) {
            if (i == 0) {
                ring.moveTo(outerPath.getX(i), outerPath.getY(i));
            } else {
                ring.lineTo(outerPath.getX(i), outerPath.getY(i));
            }
        }
        for (int i = 0; i < innerPath.getXSize(); i++) {
            ring.lineTo(innerPath.getX(i), innerPath.getY(i));
        }
        ring.closePath();
        return ring;
    }
}

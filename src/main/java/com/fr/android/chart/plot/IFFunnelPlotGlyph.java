/*
 * Draws the first visible series as a funnel, reusing the pie's category hiding, colouring and
 * series choice. The shown points are sorted by absolute value, largest first, and each becomes a
 * trapezoid stacked down from the top of the plot bounds. A layer's top edge is the plot width
 * scaled by its value over the largest value. Its bottom edge matches the next layer's top, so the
 * layers taper into each other.
 */
package com.fr.android.chart.plot;

import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartGeneralPath;
import com.fr.android.stable.IFHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 漏斗图：第一个系列的分类按数值从大到小排成上下相接的梯形，宽度与数值成比例。
 */
public class IFFunnelPlotGlyph extends IFPiePlotGlyph {
    private static final float LAYER_GAP = 2f;
    private static final double LAST_BOTTOM_RATIO = 0.6;

    public IFFunnelPlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
    }

    @Override
    public void layoutDataSeriesGlyph() {
        // Every point's shape and label bounds are cleared first, so hidden points and other
        // series draw nothing after a relayout.
        for (IFDataSeries series : seriesList) {
            for (IFDataPoint point : series.getPoints()) {
                point.setDrawImpl(null);
                point.getDataLabel().setBounds(null);
            }
        }
        IFDataSeries series = getPieSeries();
        if (series == null || bounds == null) {
            return;
        }
        List<IFDataPoint> layers = new ArrayList<IFDataPoint>();
        for (IFDataPoint point : series.getPoints()) {
            if (isShown(point)) {
                layers.add(point);
            }
        }
        if (layers.isEmpty()) {
            return;
        }
        Collections.sort(layers, new Comparator<IFDataPoint>() {
            @Override
            public int compare(IFDataPoint a, IFDataPoint b) {
                return Double.compare(Math.abs(b.getValue()), Math.abs(a.getValue()));
            }
        });
        double max = Math.abs(layers.get(0).getValue());
        double gap = IFHelper.dip2px4Chart(LAYER_GAP);
        // The height left after the fixed gaps is shared equally; 300px high with 3 layers and a
        // 2px gap gives (300 - 4) / 3 ≈ 98.7px each.
        double height = (bounds.getHeight() - gap * (layers.size() - 1)) / layers.size();
        double cx = bounds.getCenterX();
        for (int i = 0; i < layers.size(); i++) {
            IFDataPoint point = layers.get(i);
            // With values 100, 50 and 20 on a 200px wide plot the top widths are 200, 100 and 40;
            // a largest value of 0 makes every width 0 instead of dividing by zero.
            double top = max == 0 ? 0 : bounds.getWidth() * Math.abs(point.getValue()) / max;
            // The last layer has no next one, so its bottom is 0.6 of its top, e.g. 40 narrows to
            // 24.
            double bottom = i + 1 < layers.size() ? (max == 0 ? 0 : bounds.getWidth() * Math.abs(layers.get(i + 1).getValue()) / max)
                    : top * LAST_BOTTOM_RATIO;
            double y = bounds.getY() + (height + gap) * i;
            IFChartGeneralPath path = new IFChartGeneralPath();
            path.moveTo((float) (cx - top / 2), (float) y);
            path.lineTo((float) (cx + top / 2), (float) y);
            path.lineTo((float) (cx + bottom / 2), (float) (y + height));
            path.lineTo((float) (cx - bottom / 2), (float) (y + height));
            path.closePath();
            point.setDrawImpl(new IFShapeGlyph(path, createCategoryInfo(point)));
            // The label is placed at the centre of its layer.
            layoutDataLabel(point, cx, y + height / 2);
        }
    }
}

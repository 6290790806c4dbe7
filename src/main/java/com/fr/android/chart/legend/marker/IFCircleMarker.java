/*
 * Draws a marker as a full 0 to 360 degree arc of radius halfSize centred on the point.
 */
package com.fr.android.chart.legend.marker;

import com.fr.android.base.IFShape;
import com.fr.android.chart.shape.IFChartArc2D;

/**
 * 圆形标记
 */
public class IFCircleMarker extends IFMarker {
    @Override
    protected IFShape createShape(double cx, double cy, double halfSize) {
        return new IFChartArc2D(cx, cy, halfSize, 0.0, 360.0, true);
    }
}

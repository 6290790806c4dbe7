/*
 * Builds a legend marker as a square of side twice halfSize, centred on (cx, cy).
 */
package com.fr.android.chart.legend.marker;

import com.fr.android.base.IFShape;
import com.fr.android.chart.shape.IFChartRect;

/**
 * 方形标记
 */
public class IFSquareMarker extends IFMarker {
    @Override
    protected IFShape createShape(double cx, double cy, double halfSize) {
        return new IFChartRect(cx - halfSize, cy - halfSize, halfSize * 2, halfSize * 2);
    }
}

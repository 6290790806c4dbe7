/*
 * Builds an upward-pointing triangle marker: the apex sits halfSize above the centre, and the base
 * corners sit halfSize below it and halfSize to each side, so it fills the same 2·halfSize box as
 * the square marker.
 */
package com.fr.android.chart.legend.marker;

import com.fr.android.base.IFShape;
import com.fr.android.chart.shape.IFChartGeneralPath;

/**
 * 三角形标记
 */
public class IFTriangleMarker extends IFMarker {
    @Override
    protected IFShape createShape(double cx, double cy, double halfSize) {
        IFChartGeneralPath path = new IFChartGeneralPath();
        path.moveTo((float) cx, (float) (cy - halfSize));
        path.lineTo((float) (cx + halfSize), (float) (cy + halfSize));
        path.lineTo((float) (cx - halfSize), (float) (cy + halfSize));
        path.closePath();
        return path;
    }
}

/*
 * XY point whose tooltip background is painted with the inherited double-background routine.
 */
package com.fr.android.chart.plot.datapoint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.shape.IFChartRect;

import org.json.JSONObject;

public class IFDataPoint4Pad4XY extends IFDataPoint4XY {
    public IFDataPoint4Pad4XY(JSONObject jo) {
        super(jo);
    }

    @Override
    protected void drawDataTipBackground(Canvas canvas, Paint p, IFChartRect bounds) {
        drawDataTipDoubleBackground(canvas, p, bounds);
    }
}

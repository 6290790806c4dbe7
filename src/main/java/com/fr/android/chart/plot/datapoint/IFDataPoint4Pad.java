/*
 * Base data point whose tooltip background is painted with the inherited double-background routine
 * instead of the single one.
 */
package com.fr.android.chart.plot.datapoint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.shape.IFChartRect;

import org.json.JSONObject;

public class IFDataPoint4Pad extends IFDataPoint {
    public IFDataPoint4Pad(JSONObject jo) {
        super(jo);
    }

    protected void drawDataTipBackground(Canvas canvas, Paint p, IFChartRect bounds) {
        drawDataTipDoubleBackground(canvas, p, bounds);
    }
}

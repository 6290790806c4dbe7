/*
 * Pie point whose tooltip background uses the inherited double-background routine.
 */
package com.fr.android.chart.plot.datapoint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.shape.IFChartRect;

import org.json.JSONObject;

public class IFDataPoint4Pad4Pie extends IFDataPoint4Pie {
    public IFDataPoint4Pad4Pie(JSONObject jo) {
        super(jo);
    }

    /**
     * 工具提示背景的画法
     */
    protected void drawDataTipBackground(Canvas canvas, Paint p, IFChartRect bounds) {
        drawDataTipDoubleBackground(canvas, p, bounds);
    }

}

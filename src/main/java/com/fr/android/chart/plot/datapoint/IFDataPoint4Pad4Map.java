/*
 * Map point whose tooltip background is a band of caller-given x and width around the label
 * bounds.
 */
package com.fr.android.chart.plot.datapoint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFHelper;

import org.json.JSONObject;

public class IFDataPoint4Pad4Map extends IFDataPoint4Map {
    public IFDataPoint4Pad4Map(JSONObject jo) {
        super(jo);
    }

    /**
     * Overload that takes the horizontal extent from the caller rather than from the bounds; null
     * bounds draw nothing.
     */
    protected void drawDataTipBackground(Canvas canvas, Paint p, int x, int width, IFChartRect bounds) {
        if (bounds == null) {
            return;
        }
        p.setColor(BACK_COLOR);
        IFChartRect rect = new IFChartRect(x, bounds.getY() - labelGap / 4,
                width, bounds.getHeight() + labelGap / 2 + IFHelper.dip2px4Chart(2.0F));
        rect.paint(canvas, p);
    }
}

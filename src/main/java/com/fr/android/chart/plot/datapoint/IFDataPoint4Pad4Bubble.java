/*
 * Bubble point whose tooltip background is a full-width band drawn behind the series-name line, or
 * behind the value line when there is no name.
 */
package com.fr.android.chart.plot.datapoint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFHelper;

import org.json.JSONObject;

public class IFDataPoint4Pad4Bubble extends IFDataPoint4Bubble {
    public IFDataPoint4Pad4Bubble(JSONObject jo) {
        super(jo);
    }

    protected void drawDataTipBackground(Canvas canvas, Paint p, IFChartRect dataPointRect) {
        p.setColor(BACK_COLOR);
        IFChartRect bounds = getSeriesBounds(dataPointRect);
        // A series name that measures zero in either direction, such as an empty name, makes the
        // band follow the value text instead.
        if (bounds.getWidth() == 0.0d || bounds.getHeight() == 0.0d)  {
            bounds = getValueBounds(sValue, dataPointRect);
        }
        // Spans the whole tip width and pads the text height; e.g. text at y 56, height 12 and
        // labelGap 8 give a band from y 54, 18 plus 2 dip tall.
        IFChartRect rect = new IFChartRect(dataPointRect.getX(), bounds.getY() - labelGap / 4,
                dataPointRect.getWidth(), bounds.getHeight() + labelGap / 2 + IFHelper.dip2px4Chart(2.0F));
        rect.paint(canvas, p);

    }

}

/*
 * Stock-chart point that keeps five numbers read from the JSON array "values", plus a high-low
 * line and a volume glyph set from outside. draw paints the line, then the volume glyph, then the
 * inherited point drawing on top.
 */
package com.fr.android.chart.plot.datapoint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.plot.IFShapeGlyph;
import com.fr.android.chart.shape.IFChartFoldLine;

import org.json.JSONObject;

public class IFDataPoint4Stock extends IFDataPoint {
    private double[] values = new double[5];
    private IFChartFoldLine highLowLine;
    private IFShapeGlyph volumeGlyph;

    public IFDataPoint4Stock(JSONObject jo) {
        super(jo);
        // Requires a "values" array; entries beyond its length read as NaN through optDouble.
        for (int i = 0; i < 5; i++) {
            values[i] = jo.optJSONArray("values").optDouble(i);
        }
    }

    /**
     * Returns the stored array itself, so a caller's writes change this point.
     */
    public double[] getStockValues() {
        return values;
    }

    public void setHighLowLine(IFChartFoldLine shape) {
        this.highLowLine = shape;
    }

    public void setVolumeGlyph(IFShapeGlyph glyph) {
        this.volumeGlyph = glyph;
    }

    /**
     * The inherited drawing comes last so the point covers the line and volume glyph.
     */
    public void draw(Canvas canvas, Paint p) {
        if (highLowLine != null) {
            highLowLine.draw(canvas, p);
        }

        if (volumeGlyph != null) {
            volumeGlyph.draw(canvas, p);
        }

        super.draw(canvas, p);
    }

}

/*
 * Builds an IFBackground from the page JSON once, in the constructor, and paints it over the
 * drawable's current bounds on every draw. Alpha and colour filter changes go to the one shared
 * Paint that is handed to the background; with null JSON nothing is ever drawn.
 */
package com.fr.android.report;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fr.android.base.IFBackgroundFactory;
import com.fr.android.chart.IFBackground;
import com.fr.android.chart.shape.IFChartRect;

import org.json.JSONObject;

/**
 * Paints the background the report page JSON describes over the whole page.
 */
public class IFReportUIBackgroundPane extends Drawable {

    private IFBackground background;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IFReportUIBackgroundPane(JSONObject backgroundJSON) {
        if (backgroundJSON != null) {
            background = IFBackgroundFactory.createBackground(backgroundJSON);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Null when the JSON was null or the factory returned no background.
        if (background == null) {
            return;
        }
        Rect bounds = getBounds();
        // IFChartRect takes left, top, width and height, not right and bottom: bounds (10, 20,
        // 110, 70) become a rect at (10, 20) of size 100 x 50.
        background.paint(canvas, paint, new IFChartRect(bounds.left, bounds.top, bounds.width(), bounds.height()));
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always translucent, whatever the background, so the views behind are still drawn.
        return PixelFormat.TRANSLUCENT;
    }
}

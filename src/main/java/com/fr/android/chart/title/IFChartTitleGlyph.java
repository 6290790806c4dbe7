/*
 * A text glyph for a chart title built from JSON options. It adds a visible flag read from
 * isVisible, which defaults to true when missing, and a default general info when no "info" is
 * given. Its preferred size is the text's own size clipped to the room offered. Drawing paints the
 * background first, then resets the paint before the text.
 */
package com.fr.android.chart.title;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.IFChartTextGlyph;
import com.fr.android.chart.IFGeneralInfo;
import com.fr.android.chart.shape.IFChartDimension;

import org.json.JSONObject;

/**
 * 图表标题。JSON: text, position, textAttr, info, isVisible.
 */
public class IFChartTitleGlyph extends IFChartTextGlyph {
    private boolean visible = true;

    public IFChartTitleGlyph(JSONObject options) {
        super(options);
        // A null options object and one without "info" both get a new default IFGeneralInfo.
        if (options == null || !options.has("info")) {
            setGeneralInfo(new IFGeneralInfo());
        }
        if (options == null) {
            return;
        }
        visible = options.optBoolean("isVisible", true);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The text size, no larger than the room given.
     */
    public IFChartDimension preferredDimension(double maxWidth, double maxHeight) {
        IFChartDimension dim = preferredDimension();
        // Each side is clipped separately: text of 120 by 30 in room of 100 by 40 gives 100 by 30.
        return new IFChartDimension(Math.min(dim.getWidth(), maxWidth), Math.min(dim.getHeight(), maxHeight));
    }

    /**
     * Background and border, then the text.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (!visible || getBounds() == null) {
            return;
        }
        drawBackground(canvas, paint);
        // Resetting clears whatever drawBackground left on the paint, so the text starts from a
        // plain antialiased paint.
        paint.reset();
        paint.setAntiAlias(true);
        super.draw(canvas, paint);
    }
}

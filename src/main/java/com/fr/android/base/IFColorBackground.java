/*
 * Fills or strokes a chart shape with one solid colour, taken either from a JSON "color" option or
 * from an int. paint and draw put the colour on the caller's paint and hand that paint to
 * shape.paint or shape.draw. change4DragBorder turns the paint into a stroke in this colour for a
 * dragged border.
 */
package com.fr.android.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.chart.IFBackground;
import com.fr.android.stable.IFHelper;

import org.json.JSONObject;

/**
 * 纯色背景
 */
public class IFColorBackground implements IFBackground {

    /**
     * Stays transparent when the options are null.
     */
    private int color = Color.TRANSPARENT;

    /**
     * Reads "color" as "rgb(r, g, b)" or "rgba(...)"; null options give a transparent background.
     */
    public IFColorBackground(JSONObject options) {
        if (options == null) {
            return;
        }
        color = IFHelper.rgb2Color(options.optString("color"));
    }

    public IFColorBackground(int color) {
        this.color = color;
    }

    public static IFColorBackground getInstance(int color) {
        return new IFColorBackground(color);
    }

    /**
     * The alpha already on the paint (the series alpha) is combined with the colour's own alpha.
     */
    @Override
    public void paint(Canvas canvas, Paint paint, IFShape shape) {
        if (shape == null) {
            return;
        }
        int alpha = paint.getAlpha();
        paint.setColor(color);
        // The two alphas scale each other: a colour alpha of 128 with paint alpha 255 gives 128,
        // with paint alpha 128 gives 64 (16384/255 truncated). The paint alpha must be read before
        // setColor, which replaces it.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        shape.paint(canvas, paint);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, IFShape shape) {
        if (shape == null) {
            return;
        }
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        shape.draw(canvas, paint);
    }

    @Override
    public void change4DragBorder(Paint paint) {
        // The stroke style stays on the paint for whatever draws with it next.
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public int getColor() {
        return color;
    }
}

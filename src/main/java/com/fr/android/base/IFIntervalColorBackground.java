/*
 * Fills a shape's bounding box with horizontal bands of equal height, one per entry of the JSON
 * "colorList", top to bottom in list order. The bands cover the whole box rather than the shape's
 * outline. Outline drawing, the drag border and getColor use the first color, or 0 when there are
 * no colors.
 */
package com.fr.android.base;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.IFBackground;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 间隔色背景：colorList 的颜色依次铺成等高的水平色带
 */
public class IFIntervalColorBackground implements IFBackground {

    /**
     * Starts empty, so a missing options object or colorList leaves no colors, and paint then
     * draws nothing.
     */
    private int[] colors = new int[0];

    public IFIntervalColorBackground(JSONObject options) {
        if (options == null) {
            return;
        }
        JSONArray list = options.optJSONArray("colorList");
        if (list == null) {
            return;
        }
        colors = new int[list.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = IFHelper.rgb2Color(list.optString(i));
        }
    }

    @Override
    public void paint(Canvas canvas, Paint paint, IFShape shape) {
        if (shape == null || colors.length == 0 || shape.getBounds2D() == null) {
            return;
        }
        IFChartRect rect = shape.getBounds2D();
        // With height 90 and 3 colors the bands are 30 tall: y to y+30, y+30 to y+60, y+60 to
        // y+90. Keeping the value in double lets each band end exactly where the next one begins.
        double bandHeight = rect.getHeight() / colors.length;
        int alpha = paint.getAlpha();
        canvas.save();
        for (int i = 0; i < colors.length; i++) {
            // setColor also replaces the alpha with the color's own, so the caller's alpha is
            // reapplied for every band.
            paint.setColor(colors[i]);
            paint.setAlpha(alpha);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect((float) rect.getX(), (float) (rect.getY() + bandHeight * i),
                    (float) (rect.getX() + rect.getWidth()), (float) (rect.getY() + bandHeight * (i + 1)), paint);
        }
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas, Paint paint, IFShape shape) {
        if (shape == null) {
            return;
        }
        paint.setColor(getColor());
        shape.draw(canvas, paint);
    }

    @Override
    public void change4DragBorder(Paint paint) {
        paint.setColor(getColor());
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public int getColor() {
        return colors.length == 0 ? 0 : colors[0];
    }
}

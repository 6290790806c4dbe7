/*
 * Fills a shape with the background color, then overlays diagonal hatch lines in the foreground
 * color, clipped to the shape's bounding box. Outline drawing and the drag border use the
 * foreground color, while getColor reports the background.
 */
package com.fr.android.base;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.IFBackground;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFHelper;

import org.json.JSONObject;

/**
 * 图案背景：background 色铺底，foreground 色画斜线
 */
public class IFPatternBackground implements IFBackground {
    private static final float LINE_GAP = 6f;

    private int foreground;
    private int background;

    public IFPatternBackground(JSONObject options) {
        if (options == null) {
            return;
        }
        foreground = IFHelper.rgb2Color(options.optString("foreground"));
        background = IFHelper.rgb2Color(options.optString("background"));
    }

    @Override
    public void paint(Canvas canvas, Paint paint, IFShape shape) {
        if (shape == null || shape.getBounds2D() == null) {
            return;
        }
        int alpha = paint.getAlpha();
        // setColor replaces the alpha, so the caller's alpha is reapplied before the fill and
        // again before the hatching.
        paint.setColor(background);
        paint.setAlpha(alpha);
        shape.paint(canvas, paint);

        IFChartRect rect = shape.getBounds2D();
        canvas.save();
        // The lines start and end outside the box, so the clip trims them to the bounding
        // rectangle.
        canvas.clipRect(rect.getRectF());
        paint.setColor(foreground);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        float x = (float) rect.getX();
        float y = (float) rect.getY();
        float w = (float) rect.getWidth();
        float h = (float) rect.getHeight();
        // Each line runs from (x+d, y) down-left to (x+d-h, y+h). d goes up to w+h so that lines
        // starting right of the box still cross its lower part. With w=12, h=6 and a gap of 6, d
        // takes the values 0, 6 and 12, so three lines are drawn.
        for (float d = 0; d < w + h; d += LINE_GAP) {
            canvas.drawLine(x + d, y, x + d - h, y + h, paint);
        }
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas, Paint paint, IFShape shape) {
        if (shape == null) {
            return;
        }
        paint.setColor(foreground);
        shape.draw(canvas, paint);
    }

    @Override
    public void change4DragBorder(Paint paint) {
        paint.setColor(foreground);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public int getColor() {
        return background;
    }
}

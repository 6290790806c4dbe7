/*
 * Fills a shape with a two-color linear gradient read from JSON options. paint installs a
 * LinearGradient across the shape's bounding box, fills through the shape, then removes the shader
 * again. Outline drawing, the drag border and getColor all use only the start color.
 */
package com.fr.android.base;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.fr.android.chart.IFBackground;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFHelper;

import org.json.JSONObject;

/**
 * 渐变背景：startColor 到 endColor，direction 0 为水平，1 为垂直
 */
public class IFGradientBackground implements IFBackground {
    private static final int VERTICAL = 1;

    private int startColor;
    private int endColor;
    private int direction;

    /**
     * With null options every field stays 0, and any direction other than VERTICAL, including a
     * missing one, gives a horizontal gradient.
     */
    public IFGradientBackground(JSONObject options) {
        if (options == null) {
            return;
        }
        startColor = IFHelper.rgb2Color(options.optString("startColor"));
        endColor = IFHelper.rgb2Color(options.optString("endColor"));
        direction = options.optInt("direction");
    }

    @Override
    public void paint(Canvas canvas, Paint paint, IFShape shape) {
        if (shape == null || shape.getBounds2D() == null) {
            return;
        }
        IFChartRect rect = shape.getBounds2D();
        float x1 = (float) rect.getX();
        float y1 = (float) rect.getY();
        // For bounds x=10, y=20, w=100, h=50 the horizontal gradient runs from (10,20) to (110,20)
        // and the vertical one from (10,20) to (10,70); CLAMP repeats the end colors past those
        // points.
        float x2 = direction == VERTICAL ? x1 : (float) (rect.getX() + rect.getWidth());
        float y2 = direction == VERTICAL ? (float) (rect.getY() + rect.getHeight()) : y1;
        // The caller's alpha is put back on the paint after the shader is set, because the paint's
        // alpha scales the gradient's opacity.
        int alpha = paint.getAlpha();
        paint.setShader(new LinearGradient(x1, y1, x2, y2, startColor, endColor, Shader.TileMode.CLAMP));
        paint.setAlpha(alpha);
        shape.paint(canvas, paint);
        // The Paint is shared with later drawing, so the gradient is removed here to stop it
        // leaking into the next fill.
        paint.setShader(null);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, IFShape shape) {
        if (shape == null) {
            return;
        }
        paint.setColor(startColor);
        shape.draw(canvas, paint);
    }

    @Override
    public void change4DragBorder(Paint paint) {
        paint.setColor(startColor);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public int getColor() {
        return startColor;
    }
}

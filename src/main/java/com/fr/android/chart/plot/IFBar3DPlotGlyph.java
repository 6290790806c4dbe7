/*
 * Draws three-dimensional bars. After the inherited flat bar is drawn, a top face and a right side
 * face are added, slanted up and to the right by 30% of the bar width and filled with darker
 * shades of the bar's background colour. These faces are added only for a rectangle shape whose
 * factor has reached 1.
 */
package com.fr.android.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartRect;

import org.json.JSONObject;

/**
 * 三维柱形图：二维的柱子加上颜色更深的顶面和侧面。
 */
public class IFBar3DPlotGlyph extends IFBar2DPlotGlyph {
    private static final double DEPTH_RATIO = 0.3;
    private static final float DARKER = 0.75f;

    public IFBar3DPlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
    }

    @Override
    protected void drawPoint(Canvas canvas, Paint paint, IFDataPoint point, boolean transparent) {
        super.drawPoint(canvas, paint, point, transparent);
        // Points without a drawn shape, or whose shape is not a rectangle, keep the flat look.
        if (point.getDrawImpl() == null || !(point.getShape() instanceof IFChartRect)) {
            return;
        }
        IFChartRect rect = (IFChartRect) point.getShape();
        if (rect.getFactor() < 1f) {
            return;
        }
        // Example: a bar 40 wide gets depth 12, so the back edge of the top face sits 12 pixels up
        // and 12 pixels to the right.
        float depth = (float) (rect.getWidth() * DEPTH_RATIO);
        float left = (float) rect.getX();
        float right = (float) rect.getMaxX();
        float top = (float) rect.getY();
        float bottom = (float) rect.getMaxY();
        int color = point.getDrawImpl().getBackgroundColor();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(darker(color, DARKER));
        Path topFace = new Path();
        topFace.moveTo(left, top);
        topFace.lineTo(left + depth, top - depth);
        topFace.lineTo(right + depth, top - depth);
        topFace.lineTo(right, top);
        topFace.close();
        canvas.drawPath(topFace, paint);
        // The side face uses the factor squared, 0.5625, so it comes out darker than the top.
        paint.setColor(darker(color, DARKER * DARKER));
        Path sideFace = new Path();
        sideFace.moveTo(right, top);
        sideFace.lineTo(right + depth, top - depth);
        sideFace.lineTo(right + depth, bottom - depth);
        sideFace.lineTo(right, bottom);
        sideFace.close();
        canvas.drawPath(sideFace, paint);
    }

    /**
     * Scales red, green and blue by factor and keeps alpha; for example, red 200 becomes 150 on
     * the top face and 112 on the side face.
     */
    private static int darker(int color, float factor) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor), (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }
}

/*
 * Polyline in one colour, stroked as a single path through its points in order. The stock plot
 * uses it for high-low lines, and data points accept it as a label lead line.
 */
package com.fr.android.chart.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.fr.android.chart.IFPoint2D;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线：标签的引导线、股票图的高低线
 */
public class IFChartFoldLine {
    /**
     * List order is drawing order; the constructor keeps the order of the arguments.
     */
    private List<IFPoint2D> points = new ArrayList<IFPoint2D>();
    private int color;
    /**
     * Stroke width passed to the paint, 1 unless setLineWidth changes it.
     */
    private float lineWidth = 1f;

    public IFChartFoldLine(int color, IFPoint2D... points) {
        this.color = color;
        for (IFPoint2D point : points) {
            this.points.add(point);
        }
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public List<IFPoint2D> getPoints() {
        return points;
    }

    public void draw(Canvas canvas, Paint paint) {
        // Fewer than two points draw nothing.
        if (points.size() < 2) {
            return;
        }
        Path path = new Path();
        path.moveTo((float) points.get(0).getX(), (float) points.get(0).getY());
        for (int i = 1; i < points.size(); i++) {
            path.lineTo((float) points.get(i).getX(), (float) points.get(i).getY());
        }
        // Sets colour, stroke style and width on the caller's paint, which stays changed for
        // whatever is drawn next.
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        canvas.drawPath(path, paint);
    }
}

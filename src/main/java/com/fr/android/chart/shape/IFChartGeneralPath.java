/*
 * Wraps an android Path and records only the end point of each moveTo, lineTo, quadTo or curveTo
 * in parallel x and y lists; control points are not kept. Those recorded points serve as the
 * polygon for hit testing and as the source of the bounds, so a curve that bulges past its end
 * points is not counted in either. paint fills and draw strokes through one shared drawing step.
 * With the DEFAULT animation and a factor below 1, that step squashes the path vertically toward
 * its bottom edge. reset clears the path and both lists together, which keeps the lists the same
 * length as each other.
 */
package com.fr.android.chart.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.fr.android.base.IFShape;
import com.fr.android.chart.IFAnimationSetter;
import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFPoint2D;

import java.util.ArrayList;
import java.util.List;

/**
 * An android Path that also records the end point of every segment, so hits and bounds can be
 * worked out from the recorded outline. With the DEFAULT animation the path grows upwards from the
 * bottom of its bounds as the factor goes from 0 to 1.
 */
public class IFChartGeneralPath implements IFShape, IFAnimationSetter {
    private Path path = new Path();
    /**
     * xList and yList are parallel, so index i of each is the same recorded point. getX and getY
     * return these lists themselves, so a caller's edits change hit tests and bounds.
     */
    private List<Float> xList = new ArrayList<Float>();
    private List<Float> yList = new ArrayList<Float>();

    private IFAnimationType animationType = IFAnimationType.NONE;
    /**
     * Starts at 1 so a shape that is never animated draws at full height.
     */
    private float factor = 1f;

    public IFChartGeneralPath() {
    }

    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        record(x, y);
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
        record(x, y);
    }

    public void quadTo(float x1, float y1, float x2, float y2) {
        path.quadTo(x1, y1, x2, y2);
        // Only the end point is recorded; the control point x1,y1 never enters the lists.
        record(x2, y2);
    }

    public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        path.cubicTo(x1, y1, x2, y2, x3, y3);
        record(x3, y3);
    }

    public void closePath() {
        // Closing adds no point to the lists, because the ray casting in isContains already joins
        // the last point back to the first.
        path.close();
    }

    public void reset() {
        path.reset();
        xList.clear();
        yList.clear();
    }

    private void record(float x, float y) {
        xList.add(x);
        yList.add(y);
    }

    public Path getPath() {
        return path;
    }

    public List<Float> getX() {
        return xList;
    }

    public float getX(int index) {
        return xList.get(index);
    }

    public int getXSize() {
        return xList.size();
    }

    public List<Float> getY() {
        return yList;
    }

    public float getY(int index) {
        return yList.get(index);
    }

    private void drawPath(Canvas canvas, Paint paint) {
        if (animationType == IFAnimationType.DEFAULT && factor < 1f) {
            IFChartRect bounds = getBounds2D();
            canvas.save();
            // Scaling y by factor about the bottom edge keeps that edge fixed. With bounds from y
            // 100 to 200 and factor 0.5, a point at y 100 is drawn at 200 + (100 - 200) * 0.5 =
            // 150.
            canvas.scale(1f, factor, (float) bounds.getCenterX(), (float) bounds.getMaxY());
            canvas.drawPath(path, paint);
            canvas.restore();
        } else {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void paint(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        drawPath(canvas, paint);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        drawPath(canvas, paint);
    }

    /**
     * Even-odd ray casting over the recorded outline.
     */
    @Override
    public boolean isContains(IFPoint2D point) {
        int size = xList.size();
        // Fewer than three recorded points cannot enclose an area, so such a path never contains a
        // point.
        if (point == null || size < 3) {
            return false;
        }
        double px = point.getX();
        double py = point.getY();
        boolean inside = false;
        // j trails i by one and starts at the last point, so each (j, i) pair is an edge, and the
        // first pass tests the closing edge from last to first.
        for (int i = 0, j = size - 1; i < size; j = i++) {
            double xi = xList.get(i);
            double yi = yList.get(i);
            double xj = xList.get(j);
            double yj = yList.get(j);
            // The first test passes only when the edge crosses the horizontal line through the
            // point, which also keeps yj - yi from being zero in the division. The second test
            // checks that the crossing lies to the right of the point. For example, the edge
            // (0,0)-(0,10) and the point (-1,5) cross at x 0, and -1 < 0 toggles inside.
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public IFChartRect getBounds2D() {
        // With no recorded points an empty rectangle is returned, not one built from the MAX_VALUE
        // seeds.
        if (xList.isEmpty()) {
            return new IFChartRect();
        }
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        // This seed is -Float.MAX_VALUE rather than Float.MIN_VALUE, which is the smallest
        // positive float, so an all-negative path still gets the right maximum.
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (int i = 0; i < xList.size(); i++) {
            minX = Math.min(minX, xList.get(i));
            maxX = Math.max(maxX, xList.get(i));
            minY = Math.min(minY, yList.get(i));
            maxY = Math.max(maxY, yList.get(i));
        }
        // Width and height span the recorded end points only.
        return new IFChartRect(minX, minY, maxX - minX, maxY - minY);
    }

    @Override
    public void drawDragBorder(Canvas canvas, Paint paint) {
        draw(canvas, paint);
    }

    @Override
    public void setAnimationType(IFAnimationType animationType) {
        this.animationType = animationType;
    }

    @Override
    public IFAnimationType getAnimationType() {
        return animationType;
    }

    @Override
    public void setFactor(float factor) {
        this.factor = factor;
    }
}

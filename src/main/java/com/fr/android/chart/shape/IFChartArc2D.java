package com.fr.android.chart.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fr.android.base.IFShape;
import com.fr.android.chart.IFAnimationSetter;
import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFPoint2D;

/**
 * Elliptical arc in the bounds of an ellipse. Angles are in degrees, counter-clockwise from three
 * o'clock as seen on screen. A closed arc is a pie sector (lines back to the centre); an open one
 * is closed by its chord when filled. The DEFAULT animation sweeps the extent with the factor.
 */
public class IFChartArc2D implements IFShape, IFAnimationSetter {
    private static final double FULL_CIRCLE = 360.0;

    private double x;
    private double y;
    private double width;
    private double height;
    private double start;
    private double extent;
    private boolean closed;

    private IFAnimationType animationType = IFAnimationType.NONE;
    private float factor = 1f;

    public IFChartArc2D(IFChartRect bounds, float start, float extent, boolean closed) {
        this(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), start, extent, closed);
    }

    /**
     * A circle given by its centre and radius.
     */
    public IFChartArc2D(double centerX, double centerY, double radius, double start, double extent, boolean closed) {
        this(centerX - radius, centerY - radius, radius * 2, radius * 2, start, extent, closed);
    }

    public IFChartArc2D(double x, double y, double width, double height, double start, double extent, boolean closed) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.start = start;
        this.extent = extent;
        this.closed = closed;
    }

    private double getActionExtent() {
        if (animationType == IFAnimationType.DEFAULT && factor < 1f) {
            return extent * factor;
        }
        return extent;
    }

    private void drawArc(Canvas canvas, Paint paint) {
        RectF oval = new RectF((float) x, (float) y, (float) (x + width), (float) (y + height));
        double actionExtent = getActionExtent();
        if (Math.abs(actionExtent) >= FULL_CIRCLE) {
            canvas.drawOval(oval, paint);
        } else {
            // Screen y grows downwards, so a counter-clockwise angle is negated for drawArc.
            canvas.drawArc(oval, (float) -start, (float) -actionExtent, closed, paint);
        }
    }

    @Override
    public void paint(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        drawArc(canvas, paint);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        drawArc(canvas, paint);
    }

    /**
     * Inside the ellipse and, unless the arc is a full turn, within its angular range.
     */
    @Override
    public boolean isContains(IFPoint2D point) {
        if (point == null || width <= 0 || height <= 0) {
            return false;
        }
        double cx = getCenterX();
        double cy = getCenterY();
        double nx = (point.getX() - cx) / (width / 2);
        double ny = (point.getY() - cy) / (height / 2);
        if (nx * nx + ny * ny > 1) {
            return false;
        }
        if (Math.abs(extent) >= FULL_CIRCLE) {
            return true;
        }
        double angle = Math.toDegrees(Math.atan2(-ny, nx));
        return isAngleInArc(angle);
    }

    private boolean isAngleInArc(double angle) {
        double from = Math.min(start, start + extent);
        double span = Math.abs(extent);
        double offset = ((angle - from) % FULL_CIRCLE + FULL_CIRCLE) % FULL_CIRCLE;
        return offset <= span;
    }

    @Override
    public IFChartRect getBounds2D() {
        return new IFChartRect(x, y, width, height);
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

    public double getCenterX() {
        return x + width / 2;
    }

    public double getCenterY() {
        return y + height / 2;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getAngleStart() {
        return start;
    }

    public double getAngleExtent() {
        return extent;
    }
}

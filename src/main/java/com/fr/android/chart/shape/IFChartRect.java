/*
 * Holds a rectangle as x, y, width and height in doubles, with derived edges, centre and
 * conversions to android Rect and RectF. paint fills and draw strokes the rectangle that
 * getActionRectF returns. With the DEFAULT animation and a factor below 1, that rectangle is cut
 * down in height toward the bottom edge, or toward the top edge when growFromTop is set. Hit
 * testing and getBounds2D use the full rectangle, not the animated one. clone copies the geometry
 * together with the animation state.
 */
package com.fr.android.chart.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fr.android.base.IFShape;
import com.fr.android.chart.IFAnimationSetter;
import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFPoint2D;

/**
 * 矩形。paint 填充，draw 描边。With the DEFAULT animation the rectangle grows from its bottom
 * edge (or from its top edge when growFromTop is set) as the factor goes from 0 to 1.
 */
public class IFChartRect implements IFShape, IFAnimationSetter, Cloneable {
    private double x;
    private double y;
    private double width;
    private double height;

    private IFAnimationType animationType = IFAnimationType.NONE;
    private float factor = 1f;
    private boolean growFromTop = false;

    public IFChartRect() {
    }

    public IFChartRect(double x, double y, double width, double height) {
        setRect(x, y, width, height);
    }

    public void setRect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getMaxX() {
        return x + width;
    }

    public double getMaxY() {
        return y + height;
    }

    public double getCenterX() {
        return x + width / 2;
    }

    public double getCenterY() {
        return y + height / 2;
    }

    public Rect getRect() {
        // Each edge is cast to int on its own, truncating toward zero: x 1.7 with width 2 gives
        // left 1 and right 3.
        return new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));
    }

    public RectF getRectF() {
        return new RectF((float) x, (float) y, (float) (x + width), (float) (y + height));
    }

    /**
     * The rectangle as drawn at the current animation factor.
     */
    private RectF getActionRectF() {
        if (animationType != IFAnimationType.DEFAULT || factor >= 1f) {
            return getRectF();
        }
        // Example: with height 80 and factor 0.25, actionHeight is 20. Growing from the bottom
        // with y 100 gives actionY 100 + 80 - 20 = 160, so 160 to 180 is drawn; growing from the
        // top draws 100 to 120.
        double actionHeight = height * factor;
        double actionY = growFromTop ? y : y + height - actionHeight;
        return new RectF((float) x, (float) actionY, (float) (x + width), (float) (actionY + actionHeight));
    }

    @Override
    public void paint(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(getActionRectF(), paint);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(getActionRectF(), paint);
    }

    @Override
    public boolean isContains(IFPoint2D point) {
        if (point == null) {
            return false;
        }
        double px = point.getX();
        double py = point.getY();
        // min and abs let a rectangle with a negative width or height still contain points: x 10
        // with width -4 covers 6 to 10.
        double left = Math.min(x, x + width);
        double top = Math.min(y, y + height);
        return px >= left && px <= left + Math.abs(width) && py >= top && py <= top + Math.abs(height);
    }

    @Override
    public IFChartRect getBounds2D() {
        // Returns this object itself, so changing the result changes this rectangle.
        return this;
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

    public float getFactor() {
        return factor;
    }

    public void setGrowFromTop(boolean growFromTop) {
        this.growFromTop = growFromTop;
    }

    @Override
    public IFChartRect clone() {
        // The fields are copied one by one, so the clone keeps the animation type, factor and
        // growFromTop but holds no reference back to this rectangle.
        IFChartRect rect = new IFChartRect(x, y, width, height);
        rect.animationType = animationType;
        rect.factor = factor;
        rect.growFromTop = growFromTop;
        return rect;
    }

    @Override
    public String toString() {
        return "IFChartRect[" + x + "," + y + "," + width + "," + height + "]";
    }
}

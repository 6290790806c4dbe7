/*
 * Draws a small shape chosen by a subclass, centred on a point and filled by a background; it is
 * used for legend boxes and data points. size acts as the half size, so a marker spans twice size.
 * An animation drives setFactor, and with the DEFAULT type the factor scales the drawn size.
 */
package com.fr.android.chart.legend.marker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.base.IFColorBackground;
import com.fr.android.base.IFShape;
import com.fr.android.chart.IFAnimationSetter;
import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFBackground;
import com.fr.android.stable.IFHelper;

/**
 * 标记点：以中心点绘制的小图形，用背景填充。With the DEFAULT animation it grows with the factor.
 */
public abstract class IFMarker implements IFAnimationSetter {
    private static final float DEFAULT_SIZE = 4f;

    private IFBackground background = IFColorBackground.getInstance(Color.GRAY);
    private IFAnimationType animationType = IFAnimationType.NONE;
    private float factor = 1f;
    /**
     * Half size in pixels, converted from 4 dp when the marker is made.
     */
    private double size = IFHelper.dip2px4Chart(DEFAULT_SIZE);

    /**
     * The shape of the marker centred on (cx, cy) with the given half size.
     */
    protected abstract IFShape createShape(double cx, double cy, double halfSize);

    public void paint(Canvas canvas, Paint paint, double cx, double cy) {
        double actionSize = size;
        if (animationType == IFAnimationType.DEFAULT) {
            // E.g. size 8 at factor 0.5 draws half size 4; other animation types ignore the
            // factor.
            actionSize = size * factor;
        }
        // A zero or negative size, or no background, draws nothing.
        if (actionSize <= 0 || background == null) {
            return;
        }
        background.paint(canvas, paint, createShape(cx, cy, actionSize));
    }

    public void setBackground(IFBackground background) {
        this.background = background;
    }

    public IFBackground getBackground() {
        return background;
    }

    public void setAnimationType(IFAnimationType animationType) {
        this.animationType = animationType;
    }

    public IFAnimationType getAnimationType() {
        return animationType;
    }

    @Override
    public void setFactor(float factor) {
        this.factor = factor;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }
}

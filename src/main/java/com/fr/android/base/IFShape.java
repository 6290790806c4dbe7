/*
 * Contract for chart geometry: fill and stroke with a caller-supplied Paint, point hit testing, a
 * bounding box, a drag border, and an animation type with a progress factor. The background
 * classes use the bounding box to place gradients, bands, hatching and images.
 */
package com.fr.android.base;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.shape.IFChartRect;

/**
 * A chart shape: paint fills it, draw strokes its outline.
 */
public interface IFShape {

    /**
     * 描边
     */
    void draw(Canvas canvas, Paint paint);

    /**
     * 填充
     */
    void paint(Canvas canvas, Paint paint);

    boolean isContains(IFPoint2D point);

    IFChartRect getBounds2D();

    void drawDragBorder(Canvas canvas, Paint paint);

    void setAnimationType(IFAnimationType animationType);

    IFAnimationType getAnimationType();

    /**
     * 动画因子，0到1
     */
    void setFactor(float factor);
}

package com.fr.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.base.IFGlyph;
import com.fr.android.base.IFShape;

/**
 * A glyph that draws itself (markers, bubbles) instead of filling an outline, and hands its own
 * animation object to the plot.
 */
public abstract class IFSpecialGlyph implements IFGlyph {

    @Override
    public abstract void draw(Canvas canvas, Paint paint);

    /**
     * The alpha is set on the paint before the ordinary draw.
     */
    @Override
    public void draw(Canvas canvas, Paint paint, int alpha) {
        paint.setAlpha(alpha);
        draw(canvas, paint);
    }

    @Override
    public abstract IFShape getShape();

    public abstract void setAnimationType(IFAnimationType animationType);

    public abstract IFAnimationType getAnimationType();

    public abstract IFAnimationSetter getAnimationObject();

    @Override
    public void drawDragBorder(Canvas canvas, Paint paint) {
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }
}

/*
 * Contract for anything a chart can render: plain and alpha-scaled drawing, a drag border, its
 * background color and the shape it occupies.
 */
package com.fr.android.base;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Something the chart can draw.
 */
public interface IFGlyph {

    void draw(Canvas canvas, Paint paint);

    void draw(Canvas canvas, Paint paint, int alpha);

    void drawDragBorder(Canvas canvas, Paint paint);

    int getBackgroundColor();

    IFShape getShape();
}

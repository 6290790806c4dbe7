/*
 * Draws the bitmap held by the base class stretched over the bounding rectangle of a shape,
 * clipped to that rectangle. Outline drawing does the same fill, the drag border changes nothing,
 * and the reported color is 0.
 */
package com.fr.android.base;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.IFBackground;

import org.json.JSONObject;

/**
 * 图片背景：图片拉伸铺满形状的外接矩形
 */
public class IFImageBackground extends IFBackgroundUseBitMap implements IFBackground {

    public IFImageBackground(JSONObject json) {
        super(json);
    }

    @Override
    public void paint(Canvas canvas, Paint paint, IFShape shape) {
        if (bitmap == null || shape == null || shape.getBounds2D() == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(shape.getBounds2D().getRectF());
        // A null source rectangle scales the whole bitmap to the destination, so the image's
        // aspect ratio is not kept.
        canvas.drawBitmap(bitmap, null, shape.getBounds2D().getRectF(), paint);
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas, Paint paint, IFShape shape) {
        paint(canvas, paint, shape);
    }

    @Override
    public void change4DragBorder(Paint paint) {

    }

    @Override
    public int getColor() {
        return 0;
    }
}

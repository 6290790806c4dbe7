/*
 * Fills a shape with a bitmap repeated as a tiled texture, through either the shape's paint or its
 * draw path. The bitmap is inherited from IFBackgroundUseBitMap, whose constructor receives the
 * JSON. Both drawing methods set a shader on the shared Paint, hand it to the shape, then reset
 * the Paint.
 */
package com.fr.android.base;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.fr.android.chart.IFBackground;

import org.json.JSONObject;

public class IFTextureBackground extends IFBackgroundUseBitMap implements IFBackground {

    public IFTextureBackground(JSONObject jo) {
        super(jo);
        if (jo == null) {
            return;
        }
    }

    @Override
    public void paint(Canvas canvas, Paint paint, IFShape shape) {
        // No bitmap or no shape means nothing is drawn and the Paint is left untouched.
        if (bitmap == null || shape == null) {
            return;
        }
        // REPEAT on both axes tiles the bitmap so it covers a shape of any size.
        BitmapShader textureShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(textureShader);
        shape.paint(canvas, paint);
        // reset drops the shader so later users of this Paint do not inherit the texture; any
        // settings the caller made before are cleared too.
        paint.reset();
    }

    @Override
    public void draw(Canvas canvas, Paint paint, IFShape shape) {
        if (bitmap == null || shape == null) {
            return;
        }
        BitmapShader textureShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(textureShader);
        shape.draw(canvas, paint);
        paint.reset();
    }

    @Override
    public void change4DragBorder(Paint paint) {

    }

    @Override
    public int getColor() {
        // A texture has no single colour, so 0 is returned.
        return 0;
    }

    public Bitmap getImage() {
        return bitmap;
    }
}

/*
 * Drawable that paints a background from server JSON. What to paint is decided once in the
 * constructor and reused on each draw. Image types decode a bitmap, and every other type parses a
 * colour. draw prefers the bitmap, then a non-zero colour, and otherwise paints nothing. One
 * shared paint carries the alpha and colour filter set from outside.
 */
package com.fr.android.form;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.tools.IFImageTools;

import org.json.JSONObject;

/**
 * 表单、控件、控件标题的背景. Built from a "widgetBackground" JSON:
 * {"backgroundType": "ColorBackground", "color": "rgb(r,g,b)" | "rgba(r,g,b,a)"} fills the bounds,
 * "ImageBackground" stretches and "TextureBackground" tiles the base64 "image" (or "src").
 * A null JSON or one without a colour draws nothing, so the view behind shows through.
 */
public class IFFormUIBackgroundPane extends Drawable {

    private static final String IMAGE = "ImageBackground";
    private static final String TEXTURE = "TextureBackground";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Colour 0, which is also fully transparent black, doubles as "no colour" and draws nothing.
     */
    private int color = 0;
    private Bitmap image;
    private boolean tile;

    public IFFormUIBackgroundPane(JSONObject json) {
        if (json == null) {
            return;
        }
        String type = json.optString("backgroundType");
        if (IFStringUtils.equals(type, IMAGE) || IFStringUtils.equals(type, TEXTURE)) {
            // "src" wins when non-empty; otherwise "image" is decoded. If decoding yields null,
            // the colour stays 0 and nothing is drawn.
            String data = json.optString("src");
            image = IFImageTools.createBitmapWithString(IFStringUtils.isEmpty(data) ? json.optString("image") : data);
            tile = IFStringUtils.equals(type, TEXTURE);
        } else {
            color = IFHelper.rgb2Color(json.optString("color"));
        }
    }

    public int getColor() {
        return color;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (image != null) {
            if (tile) {
                // Tiles from the canvas origin. The shader is cleared afterwards so the shared
                // paint does not carry it into later draws.
                paint.setShader(new BitmapShader(image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(bounds, paint);
                paint.setShader(null);
            } else {
                // A null source rect stretches the whole bitmap to the bounds, ignoring its aspect
                // ratio.
                canvas.drawBitmap(image, null, bounds, paint);
            }
        } else if (color != 0) {
            // Saved first because setColor overwrites the paint's alpha.
            int alpha = paint.getAlpha();
            paint.setColor(color);
            // Combines the colour's own alpha with the drawable alpha. Colour alpha 128 with
            // drawable alpha 255 gives 128; with drawable alpha 128 it gives 64. The saved alpha
            // is restored afterwards.
            paint.setAlpha((color >>> 24) * alpha / 255);
            canvas.drawRect(bounds, paint);
            paint.setAlpha(alpha);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, because either the colour or the bitmap may carry alpha.
        return PixelFormat.TRANSLUCENT;
    }
}

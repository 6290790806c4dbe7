/*
 * Measures and draws chart text that may span several lines and be rotated. Line breaks are
 * normalised to "\n" first, every line is measured with a paint set from the text attribute's
 * font, and the line height comes from the font metrics. drawStrings uses the same measuring, so a
 * box sized by the dimension methods fits what it draws.
 */
package com.fr.android.chart.base;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.ifbase.IFFont;
import com.fr.android.ifbase.IFStringUtils;

/**
 * 文字的测量与绘制
 */
public class IFGlyphUtils {

    private IFGlyphUtils() {
    }

    private static Paint createTextPaint(IFChartTextAttr textAttr) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setTextPaint(paint, textAttr);
        return paint;
    }

    /**
     * Null text attributes or a null font fall back to a default IFFont, so measuring never needs
     * a font.
     */
    private static void setTextPaint(Paint paint, IFChartTextAttr textAttr) {
        IFFont font = textAttr == null ? null : textAttr.getFont();
        if (font == null) {
            font = new IFFont();
        }
        paint.setTextSize(font.getSize());
        paint.setTypeface(font.getFont());
        paint.setColor(font.getColor());
    }

    /**
     * "\r\n", "\r" and "<br>" all become "\n".
     */
    public static String changeAllReline2Normal(String text) {
        if (text == null) {
            return "";
        }
        // "\r\n" is replaced before "\r"; the other order would turn one Windows break into two
        // lines.
        return text.replace("\r\n", "\n").replace("\r", "\n").replace("<br>", "\n");
    }

    /**
     * Widest line by line count times the line height; null or empty text is 0 x 0.
     */
    public static IFChartDimension calculateTextDimensionWithNoRotation(String text, IFChartTextAttr textAttr) {
        if (IFStringUtils.isEmpty(text)) {
            return new IFChartDimension(0, 0);
        }
        Paint paint = createTextPaint(textAttr);
        // String.split drops trailing empty strings, so "a\n" counts as one line, not two.
        String[] lines = changeAllReline2Normal(text).split("\n");
        double width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        // E.g. "ab\ncd" with a line height of 20 is 40 high, as wide as its wider line.
        double height = getLineHeight(paint) * lines.length;
        return new IFChartDimension(width, height);
    }

    /**
     * The bounding box of the text turned by its rotation (degrees).
     */
    public static IFChartDimension calculateTextDimensionWithRotation(String text, IFChartTextAttr textAttr) {
        IFChartDimension dim = calculateTextDimensionWithNoRotation(text, textAttr);
        int rotation = textAttr == null ? 0 : textAttr.getRotation();
        if (rotation == 0) {
            return dim;
        }
        // The box of a turned rectangle; at 90 degrees cos is 0 and sin 1, so width and height
        // swap.
        double radian = Math.toRadians(rotation);
        double cos = Math.abs(Math.cos(radian));
        double sin = Math.abs(Math.sin(radian));
        return new IFChartDimension(dim.getWidth() * cos + dim.getHeight() * sin,
                dim.getWidth() * sin + dim.getHeight() * cos);
    }

    private static double getLineHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // FontMetrics ascent is negative, so descent minus ascent is the full line height; the
        // text size is used if that is not positive.
        double height = metrics.descent - metrics.ascent;
        return height > 0 ? height : paint.getTextSize();
    }

    /**
     * Draws the text line by line from the top-left of bounds in the font of textAttr, turned by
     * its rotation about the centre of bounds. The paint keeps the text settings afterwards.
     */
    public static void drawStrings(Canvas canvas, Paint paint, String text, IFChartTextAttr textAttr, IFChartRect bounds) {
        if (canvas == null || paint == null || bounds == null || IFStringUtils.isEmpty(text)) {
            return;
        }
        // Clears any shader and stroke style left from fills, so the text is plain and solid.
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        setTextPaint(paint, textAttr);
        String[] lines = changeAllReline2Normal(text).split("\n");
        double lineHeight = getLineHeight(paint);
        // Distance from a line's top to its baseline, since drawText places text by baseline.
        float ascent = -paint.getFontMetrics().ascent;
        if (ascent <= 0) {
            ascent = paint.getTextSize();
        }
        int rotation = textAttr == null ? 0 : textAttr.getRotation();
        canvas.save();
        if (rotation != 0) {
            // Turned about the centre of bounds; the sign is negated, so a positive rotation turns
            // counter-clockwise on screen.
            canvas.rotate(-rotation, (float) bounds.getCenterX(), (float) bounds.getCenterY());
        }
        // When turned, the text block is centred on bounds so it rotates in place; unturned text
        // starts at the top-left corner.
        IFChartDimension dim = calculateTextDimensionWithNoRotation(text, textAttr);
        float startX = (float) (bounds.getCenterX() - dim.getWidth() / 2);
        float startY = (float) (bounds.getCenterY() - dim.getHeight() / 2);
        if (rotation == 0) {
            startX = (float) bounds.getX();
            startY = (float) bounds.getY();
        }
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], startX, (float) (startY + lineHeight * i + ascent), paint);
        }
        // Undoes the rotation, so later drawing on the canvas is unturned.
        canvas.restore();
    }
}

/*
 * Reads one border side's width, style and color from a cell's JSON, under the key each subclass
 * names through getBorderFlag, and then draws that side. drawEachBorder turns the caller's shared
 * Paint into a stroke with those values and passes it to the subclass's drawBorderLine, which uses
 * cellRect for the geometry.
 */
package com.fr.android.report;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;

import org.json.JSONObject;

public abstract class IFCellEachBorder {

    private static final String LINE_THIN = "t";
    private static final String LINE_MEDIUM = "m";
    private static final String LINE_THICK = "tk";
    private static final String LINE_DOUBLE = "de";
    private static final String LINE_DOT = "dt";
    private static final String LINE_DASH_DOT = "dadt";
    private static final String LINE_DASH_DOT_DOT = "ddd";
    private int borderColor;
    protected Rect cellRect;
    protected String style;
    protected float borderWith;

    /**
     * Null arguments or a missing side object return early and leave borderWith at 0, so
     * drawEachBorder later draws nothing for this side.
     */
    public IFCellEachBorder(JSONObject cellOptions, Rect cellRect) {
        if (cellOptions == null || cellRect == null) {
            return;
        }
        this.cellRect = cellRect;
        JSONObject flagJSON = cellOptions.optJSONObject(getBorderFlag());
        if (flagJSON == null) {
            return;
        }
        // A missing "w" reads as 0, which also turns drawing off.
        borderWith = flagJSON.optInt("w");
        style = flagJSON.optString("s");
        String colorOption = flagJSON.optString("c");
        // An empty or absent "c" falls back to black.
        if (IFStringUtils.isNotEmpty(colorOption)) {
            borderColor = IFHelper.rgb2Color(colorOption);
        } else {
            borderColor = Color.BLACK;
        }
    }

    protected abstract String getBorderFlag();

    protected abstract void drawBorderLine(Canvas canvas, Paint tmPaint);

    public void drawEachBorder(Canvas canvas, Paint tmPaint) {
        if (tmPaint == null) {
            return;
        }
        // A color value of 0 (fully transparent black) is skipped, as is any width of 0 or less.
        if (borderWith <= 0 || borderColor == 0) {
            return;
        }
        tmPaint.setStyle(Paint.Style.STROKE);
        tmPaint.setColor(borderColor);
        tmPaint.setStrokeWidth(borderWith);

        if (cellRect != null && canvas != null) {
            // Only the "dash" style changes the line: 6 pixels drawn, 2 skipped, with the pattern
            // shifted by 2. Every other style strokes solid.
            if (IFComparatorUtils.equals("dash", style)) {
                PathEffect effects = new DashPathEffect(new float[]{6, 2}, 2);
                tmPaint.setPathEffect(effects);
            }

            drawBorderLine(canvas, tmPaint);
        }
    }

    private boolean isDot() {
        return IFComparatorUtils.equals("dash", style)
                || IFComparatorUtils.equals(LINE_DASH_DOT, style)
                || IFComparatorUtils.equals(LINE_DASH_DOT_DOT, style);
    }

    public float getBorderWith() {
        return borderWith;
    }
}

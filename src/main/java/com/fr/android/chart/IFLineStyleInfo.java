/*
 * Holds the alpha, border, line color and line style for a line-type glyph, and strokes a shape
 * with them. paint draws an optional border pass and then a line pass over the same shape. Each
 * pass runs only when its color is nonzero and its style is not NONE.
 */
package com.fr.android.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.base.IFGraphHelper;
import com.fr.android.base.IFShape;
import com.fr.android.stable.IFLine;

import org.json.JSONObject;

public class IFLineStyleInfo {
    private IFChartAttrAlpha seriesAttrAlpha;
    private IFChartAttrBorder seriesAttrBorder;
    private IFChartAttrColor attrLineColor;
    private IFChartAttrLineStyle attrLineStyle;

    public IFLineStyleInfo() {
        this.seriesAttrAlpha = new IFChartAttrAlpha();
        this.seriesAttrBorder = new IFChartAttrBorder();
        this.attrLineColor = new IFChartAttrColor();
        this.attrLineStyle = new IFChartAttrLineStyle();
    }

    public IFLineStyleInfo(JSONObject options) {
        // Null options leave all four attributes null.
        if(options == null) {
            return;
        }
        this.seriesAttrAlpha = new IFChartAttrAlpha(options.optJSONObject("seriesAttrAlpha"));
        this.seriesAttrBorder = new IFChartAttrBorder(options.optJSONObject("seriesAttrBorder"));
        this.attrLineColor = new IFChartAttrColor(options.optJSONObject("attrLineColor"));
        this.attrLineStyle = new IFChartAttrLineStyle(options.optJSONObject("attrLineStyle"));
    }

    public void setSeriesAttrAlpha(IFChartAttrAlpha seriesAttrAlpha) {
        this.seriesAttrAlpha = seriesAttrAlpha;
    }

    public IFChartAttrAlpha getSeriesAttrAlpha() {
        return this.seriesAttrAlpha;
    }

    public void setAttrLineColor(IFChartAttrColor lineColor) {
        this.attrLineColor = lineColor;
    }

    public IFChartAttrColor getAttrLineColor() {
        return this.attrLineColor;
    }

    public void setAttrLineStyle(IFChartAttrLineStyle lineStyle) {
        this.attrLineStyle = lineStyle;
    }

    public IFChartAttrLineStyle getAttrLineStyle() {
        return this.attrLineStyle;
    }

    public void paint(Canvas ctx, Paint paint , IFShape shape) {
        if(shape == null) {
            return;
        }

        ctx.save();
        //透明度
        if(seriesAttrAlpha != null){
            // This base alpha applies only until a setColor call below replaces it.
            paint.setAlpha(seriesAttrAlpha.getAlpha());
        }
        //边框
        if(seriesAttrBorder != null && seriesAttrBorder.getBorderStyle() != IFLine.NONE && seriesAttrBorder.getBorderColor() != 0){
            paint.setColor(seriesAttrBorder.getBorderColor());
            // The border's stroke width comes from the line style, not from the border's own
            // style.
            paint.setStrokeWidth(IFGraphHelper.getLineStyleSize(attrLineStyle.getLineStyle()));
            shape.draw(ctx, paint);
        }
        //线条颜色
        if(attrLineColor != null && attrLineStyle != null && attrLineColor.getSeriesColor() != 0 && attrLineStyle.getLineStyle() != IFLine.NONE) {
            paint.setColor(attrLineColor.getSeriesColor());
            if(seriesAttrAlpha != null){
                // Must follow setColor, which would otherwise overwrite it. The color's alpha is
                // scaled by the attribute alpha: color alpha 255 with attribute 128 gives 128, and
                // 128 with 128 gives 16384 / 255, which is 64 in integer division.
                paint.setAlpha(Color.alpha(attrLineColor.getSeriesColor()) * seriesAttrAlpha.getAlpha() / 255);
            }
            paint.setStrokeWidth(IFGraphHelper.getLineStyleSize(attrLineStyle.getLineStyle()));
            shape.draw(ctx, paint);
        }
        // The Paint is not reset, so its color, alpha and stroke width stay changed after return.
        ctx.restore();
    }
}

/*
 * Holds the fill color, alpha and border settings of a data series and paints shapes with them.
 * paint fills the shape with the series color, scaling that color's own alpha by the series alpha,
 * and then strokes the border when the border has a style and a nonzero color. dealCondition
 * replaces all three attributes with the results that a condition collection gives for an index.
 * The contents, line-style and background hooks are empty here for subclasses to fill in, while
 * the others just replace the stored attribute.
 */
package com.fr.android.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.base.IFGraphHelper;
import com.fr.android.base.IFShape;
import com.fr.android.chart.plot.IFConditionCollection;
import com.fr.android.stable.IFLine;

public class IFColorInfo {
    private IFChartAttrAlpha seriesAttrAlpha;
    private IFChartAttrBorder seriesAttrBorder;
    private IFChartAttrColor seriesAttrColor;

    /**
     * Starts with non-null defaults, because paint dereferences all three attributes.
     */
    public IFColorInfo() {
        seriesAttrAlpha = new IFChartAttrAlpha();
        seriesAttrBorder = new IFChartAttrBorder();
        seriesAttrColor = new IFChartAttrColor();
    }

    public void setSeriesAttrColor(IFChartAttrColor seriesAttrColor) {
        this.seriesAttrColor = seriesAttrColor;
    }

    public IFChartAttrColor getSeriesAttrColor() {
        return seriesAttrColor;
    }

    public void setSeriesAttrBorder(IFChartAttrBorder seriesAttrBorder) {
        this.seriesAttrBorder = seriesAttrBorder;
    }

    public IFChartAttrBorder getSeriesAttrBorder() {
        return seriesAttrBorder;
    }

    public void setSeriesAttrAlpha(IFChartAttrAlpha seriesAttrAlpha) {
        this.seriesAttrAlpha = seriesAttrAlpha;
    }

    public IFChartAttrAlpha getSeriesAttrAlpha() {
        return seriesAttrAlpha;
    }

    public void changeStyleAttrContents(IFChartAttrContents attrContents) {
        //请在继承里面进行具体实现
    }

    public void changeStyleAttrColor(IFChartAttrColor attrColor) {
        this.seriesAttrColor = attrColor;
    }

    public void changeStyleAttrAlpha(IFChartAttrAlpha attrAlpha) {
        this.seriesAttrAlpha = attrAlpha;
    }

    public void changeStyleAttrBorder(IFChartAttrBorder attrBorder) {
        this.seriesAttrBorder = attrBorder;
    }

    public void changeStyleAttrLineStyle(IFChartAttrLineStyle attrLineStyle) {
        //请在继承里面进行具体实现
    }

    public void changeStyleAttrBackground(IFChartAttrBackground attrColor) {
        //请在继承里面进行具体实现
    }

    public int getColor() {
        return this.seriesAttrColor.getSeriesColor();
    }

    public void paint(Canvas canvas, Paint paint, IFShape shape) {
        if (shape == null) {
            return;
        }
        // canvas.save/restore covers only canvas state; the paint leaves this method with whatever
        // color, alpha, style and stroke width were set last.
        canvas.save();
        paint.setAlpha(seriesAttrAlpha.getAlpha());
        // A color of 0 means no fill; only the border may then be drawn.
        if (getColor() != 0) {
            paint.setColor(seriesAttrColor.getSeriesColor());
            // The color's alpha is scaled by the series alpha with integer division: color alpha
            // 128 and series alpha 200 give 128*200/255 = 100.
            paint.setAlpha(Color.alpha(getColor()) * seriesAttrAlpha.getAlpha() / 255);
            paint.setStyle(Paint.Style.FILL);
            shape.paint(canvas, paint);
        }
        // The border is drawn only when its style is not NONE and its color is nonzero. setColor
        // replaces the alpha, so the border ignores the series alpha.
        if (getSeriesAttrBorder().getBorderStyle() != IFLine.NONE && getSeriesAttrBorder().getBorderColor() != 0) {
            paint.setColor(getSeriesAttrBorder().getBorderColor());
            paint.setStrokeWidth(IFGraphHelper.getLineStyleSize(getSeriesAttrBorder().getBorderStyle()));
            shape.draw(canvas, paint);
        }
        canvas.restore();
    }

    public void dealCondition(IFConditionCollection collection, Object index, int[] colors) {
        // Each lookup starts from a new default attribute object, with index and colors passed
        // through unchanged; the casts assume the collection returns the same type it was given.
        IFChartAttrAlpha attrAlpha = (IFChartAttrAlpha) collection
                .getDataSeriesCondition(new IFChartAttrAlpha(), index, colors);
        seriesAttrAlpha = attrAlpha;
        IFChartAttrColor attrColor = (IFChartAttrColor) collection.getDataSeriesCondition(new IFChartAttrColor(), index,
                colors);
        seriesAttrColor = attrColor;
        IFChartAttrBorder attrBorder = (IFChartAttrBorder) collection.getDataSeriesCondition(new IFChartAttrBorder(),
                index, colors);
        seriesAttrBorder = attrBorder;
    }
}

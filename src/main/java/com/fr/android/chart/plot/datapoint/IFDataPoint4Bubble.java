/*
 * Holds one bubble-chart point, which adds an x coordinate and a bubble size to the inherited
 * value, plus the last bubble shape handed to it. drawChooseTips and updateLabel4ConditionAttr
 * both build the text "(x , value) , SIZE:size", one for the tooltip and one for the data label.
 * drawChooseTips lays out that text with the inherited bounds helpers, paints the background and
 * then the text. findOnMoveDataTips hit-tests a touch against the series-name area that
 * getSeriesBounds computes.
 */
package com.fr.android.chart.plot.datapoint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.base.IFChartHandler;
import com.fr.android.chart.IFChartAttrContents;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.base.IFGlyphUtils;
import com.fr.android.chart.shape.IFBubble;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFFormatFactory;
import com.fr.android.ifbase.IFStringUtils;

import java.text.Format;

import org.json.JSONObject;

public class IFDataPoint4Bubble extends IFDataPoint {
    /**
     * Bubble size, shown after "SIZE:" in the tooltip and label text.
     */
    private double sizeValue = 0d;
    private double x = 0d;
    /**
     * Bubble shape handed in through setLastShape and returned as is by getLastShape.
     */
    private IFBubble lastShape = null;

    public IFDataPoint4Bubble(JSONObject jo) {
        super(jo);
        // org.json optDouble without a fallback yields NaN for a missing or non-numeric key, so a
        // point without "sizeValue" or "x" carries NaN.
        sizeValue = jo.optDouble("sizeValue");
        x = jo.optDouble("x");
    }

    public IFDataPoint4Bubble(int seriesIndex, int categoryIndex, String value, double vl
            , String seriesName, String categoryName, double x, double sizeValue) {
        super(seriesIndex, categoryIndex, value, vl, seriesName, categoryName);
        this.x = x;
        this.sizeValue = sizeValue;
    }

    public void drawChooseTips(Canvas canvas, Paint p, IFChartRect bounds4Series,
                               IFChartAttrContents style) {
        
        // Returns before sValue is reset, so a skipped call leaves the previous tooltip text in
        // place.
        if (bounds4Series == null || isValueIsNull()) {
            return;
        }
        
        // Applies the style first, because getSeriesBounds below measures the series name with
        // textAttr.
        setDataTipAttr(style);
        String sl = style.getSeriesLabel();
        Format valueFormat = IFFormatFactory.string2Format("#.##");
        // Reset so that a label pattern without VALUE draws an empty value line.
        sValue = "";
        if (sl.contains("VALUE")) {
            if (style.getFormat() != null) {
                valueFormat = style.getFormat();
            }
            // For x 3, value 7 and size 12 the text reads "(3 , 7) , SIZE:12"; the same format is
            // used for all three numbers.
            sValue = "(" + valueFormat.format(x) + " , " + valueFormat.format(getValue()) + ")" + " , " + "SIZE" + ":" + valueFormat.format(getSizeValue());
        }
        // The order matters: both rectangles are computed, adjusted together, then the background
        // is painted before the text so that the text stays visible on top.
        IFChartRect bounds = getSeriesBounds(bounds4Series);
        IFChartRect valueBounds = getValueBounds(sValue, bounds4Series);
        adjustDataPointTip4Series(canvas, p, bounds4Series, bounds, valueBounds);
        drawDataTipBackground(canvas, p, bounds4Series);
        IFGlyphUtils.drawStrings(canvas, p, sValue, textAttr, valueBounds);
    }

    /**
     * Places the series-name box textGap right of and labelGap below the tip area's corner, sized
     * to the unrotated name; e.g. corner (100,50), textGap 4, labelGap 6 and a 40x12 name give
     * (104,56,40,12).
     */
    protected IFChartRect getSeriesBounds(IFChartRect rect) {
        IFChartDimension seriesSize = IFGlyphUtils.calculateTextDimensionWithNoRotation(seriesName, textAttr);
        return new IFChartRect(rect.getX() + textGap
                , rect.getY() + labelGap, seriesSize.getWidth(), seriesSize.getHeight());
    }

    /**
     * 条件属性更新label属性
     */
    @Override
    public void updateLabel4ConditionAttr(IFChartAttrContents attrContents, String labelSeparator) {
        // With no attributes or an empty label pattern, the current label text is left unchanged.
        if (attrContents == null || IFStringUtils.isEmpty(attrContents.getSeriesLabel())) {
            return;
        }
        String sl = attrContents.getSeriesLabel();
        // "BR" becomes a newline in the joined text, but the split below still uses the raw
        // labelSeparator, which String.split treats as a regular expression.
        String separator = IFComparatorUtils.equals(labelSeparator, "BR") ? "\n" : labelSeparator;

        Format valueFormat = IFFormatFactory.string2Format("#.##");
        // Counts separators in the pattern; e.g. "SERIES,VALUE" with "," splits into 2 parts,
        // giving 1, so a separator follows the series name.
        int partCount = sl.split(labelSeparator).length - 1;
        String value = "";
        if (sl.contains("SERIES")) {
            value += seriesName;
            // Post-decrement compares first, so a single-part pattern adds no trailing separator.
            if (partCount-- > 0) {
                value += separator;
            }
        }
        if (sl.contains("VALUE")) {
            if (attrContents.getFormat() != null) {
                valueFormat = attrContents.getFormat();
            }
            value += "(" + valueFormat.format(x) + " , " + valueFormat.format(getValue()) + ")" + " , " + "SIZE" + ":" + valueFormat.format(getSizeValue());
        }
        // Without a data label the built text is discarded.
        if (dataLabel != null) {
            dataLabel.setText(value);
            if (attrContents.getTextAttr() != null) {
                dataLabel.setTextAttr(attrContents.getTextAttr());
            }
        }
    }

    /**
     * 浮动显示提示信息
     */
    @Override
    public void findOnMoveDataTips(IFPoint2D p, IFChartGlyph handler, IFChartRect rect, IFChartHandler serTip, IFChartHandler catTip) {
        if (rect == null) {
            return;
        }

        IFChartRect bounds = getSeriesBounds(rect);
        // Only the series-name box is hit-tested, and only the series handler is passed on.
        if (bounds != null && bounds.isContains(p)) {
            handler.findWithGlyph(serTip);
        }
    }


    public void setSizeValue(double sizeValue) {
        this.sizeValue = sizeValue;
    }

    public double getSizeValue() {
        return this.sizeValue;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getX() {
        return this.x;
    }

    public void setLastShape(IFBubble lastShape) {
        this.lastShape = lastShape;
    }

    public IFBubble getLastShape() {
        return lastShape;
    }

}

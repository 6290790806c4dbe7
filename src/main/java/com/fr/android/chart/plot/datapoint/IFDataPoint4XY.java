/*
 * XY-chart point that adds an x coordinate to the inherited value. The tooltip text reads "x ,
 * value" and the data label "(x , value)", optionally preceded by the series name and the
 * separator. drawChooseTips measures, adjusts, paints the background and then the text.
 * findOnMoveDataTips hit-tests against the series-name box.
 */
package com.fr.android.chart.plot.datapoint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.base.IFChartHandler;
import com.fr.android.chart.IFChartAttrContents;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.base.IFGlyphUtils;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFFormatFactory;
import com.fr.android.ifbase.IFStringUtils;

import java.text.Format;

import org.json.JSONObject;

public class IFDataPoint4XY extends IFDataPoint {
    /**
     * NaN when the JSON lacks a numeric "x", as optDouble has no fallback here.
     */
    private double x = 0d;

    public IFDataPoint4XY(JSONObject jo) {
        super(jo);
        x = jo.optDouble("x");
    }

    public IFDataPoint4XY(int seriesIndex, int categoryIndex, String value, double vl
            , String seriesName, String categoryName, double x) {
        super(seriesIndex, categoryIndex, value, vl, seriesName, categoryName);
        this.x = x;
    }

    public void drawChooseTips(Canvas canvas, Paint p, IFChartRect bounds4Series,
                               IFChartAttrContents style) {

        // Returns before sValue is reset, so a skipped call keeps the previous tooltip text.
        if (bounds4Series == null || isValueIsNull()) {
            return;
        }
        setDataTipAttr(style);
        String sl = style.getSeriesLabel();
        Format valueFormat = IFFormatFactory.string2Format("#.##");
        // Cleared so that a pattern without VALUE draws an empty value line.
        sValue = "";
        if (sl.contains("VALUE")) {
            if (style.getFormat() != null) {
                valueFormat = style.getFormat();
            }
            // No parentheses here, unlike the label; x 1.5 and value 3 give "1.5 , 3".
            sValue = valueFormat.format(x) + " , " + valueFormat.format(getValue());
        }
        IFChartRect bounds = getSeriesBounds(bounds4Series);
        IFChartRect valueBounds = getValueBounds(sValue, bounds4Series);
        // Both rectangles are adjusted before painting; the background goes first so the text
        // stays on top.
        adjustDataPointTip4Series(canvas, p, bounds4Series, bounds, valueBounds);
        drawDataTipBackground(canvas, p, bounds4Series);
        IFGlyphUtils.drawStrings(canvas, p, sValue, textAttr, valueBounds);
    }

    /**
     * 条件属性更新label属性
     */
    @Override
    public void updateLabel4ConditionAttr(IFChartAttrContents attrContents, String labelSeparator) {
        // With no attributes or an empty label pattern, the label keeps its current text.
        if (attrContents == null || IFStringUtils.isEmpty(attrContents.getSeriesLabel())) {
            return;
        }
        String sl = attrContents.getSeriesLabel();
        // "BR" becomes a newline in the output, while the split below uses the raw separator as a
        // regular expression.
        String separator = IFComparatorUtils.equals(labelSeparator, "BR") ? "\n" : labelSeparator;

        Format valueFormat = IFFormatFactory.string2Format("#.##");
        // One less than the number of parts; e.g. "SERIES,VALUE" with "," gives 1, so the name is
        // followed by a separator.
        int partCount = sl.split(labelSeparator).length - 1;
        String value = "";
        if (sl.contains("SERIES")) {
            value += seriesName;
            if (partCount-- > 0) {
                value += separator;
            }
        }
        if (sl.contains("VALUE")) {
            if (attrContents.getFormat() != null) {
                valueFormat = attrContents.getFormat();
            }
            // Continuing the example, series "S1", x 1.5 and value 3 give "S1,(1.5 , 3)".
            value += "(" + valueFormat.format(x) + " , " + valueFormat.format(getValue()) + ")";
        }
        // Without a data label the built text is dropped.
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
    public void findOnMoveDataTips(IFPoint2D p, IFChartGlyph handler, IFChartRect rect, IFChartHandler serhandler, IFChartHandler cathandler) {
        if (rect == null) {
            return;
        }

        IFChartRect bounds = getSeriesBounds(rect);
        // Only the series-name area is tested, and only the series handler is forwarded.
        if (bounds != null && bounds.isContains(p)) {
            handler.findWithGlyph(serhandler);
        }
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getX() {
        return this.x;
    }
}

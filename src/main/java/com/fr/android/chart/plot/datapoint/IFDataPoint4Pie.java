/*
 * Pie-slice data point. It adds a lead line drawn together with the label, a tooltip that combines
 * value and percent, and hit-testing on the series-name area. Tap handling notifies the chart
 * delegate, fires the slice's hyperlink only when the touch falls inside the slice, and always
 * asks the plot to show this point's tip and redraw without animation.
 */
package com.fr.android.chart.plot.datapoint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.base.IFChartHandler;
import com.fr.android.chart.IFChartAttrContents;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.base.IFGlyphUtils;
import com.fr.android.chart.shape.IFChartFoldLine;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFFormatFactory;

import java.text.Format;

import org.json.JSONObject;

/**
 * 饼图数据点
 */
public class IFDataPoint4Pie extends IFDataPoint {

    /**
     * Drawn only together with a label that already has bounds, never on its own.
     */
    private IFChartFoldLine leadLine;
    private boolean isSeparateOut = false; //是否被拖出

    public IFDataPoint4Pie(JSONObject jo) {
        super(jo);
    }

    public IFDataPoint4Pie(int seriesIndex, int categoryIndex, String format
            , double vl, String seriesName, String categoryName) {
        super(seriesIndex, categoryIndex, format, vl, seriesName, categoryName);
    }

    public void setLeadLine(IFChartFoldLine leadLine) {
        this.leadLine = leadLine;
    }

    /**
     * 画标签line
     */
    @Override
    public void drawLabel(Canvas canvas, Paint p) {
        if (isValueIsNull()) {
            return;
        }
        // A label without bounds has not been laid out, so neither it nor the lead line is drawn.
        if (this.getDataLabel() != null && this.getDataLabel().getBounds() != null) {
            this.getDataLabel().draw(canvas, p);
            if (leadLine != null) {
                leadLine.draw(canvas, p);
            }

        }
    }

    /**
     * 绘制浮动显示提示
     */
    public void drawChooseTips(Canvas canvas, Paint p, IFChartRect bounds4Series, IFChartAttrContents hotTooltipStyle) {
        if (bounds4Series == null || isValueIsNull()) {
            return;
        }
        setDataTipAttr(hotTooltipStyle);
        String sl = hotTooltipStyle.getSeriesLabel();
        Format valueFormat = IFFormatFactory.string2Format("#.##");
        Format percentFormat = IFFormatFactory.string2Format("#.##%");
        // Value and percent are built separately; e.g. value 12.5 and percent 0.25 under the
        // default patterns give "12.5 , 25%".
        sValue = "";
        String percentValue = "";
        if (sl.contains("VALUE")) {
            if (hotTooltipStyle.getFormat() != null) {
                valueFormat = hotTooltipStyle.getFormat();
            }
            sValue = valueFormat.format(getValue());
        }
        if (sl.contains("PERCENT")) {
            if (hotTooltipStyle.getPercentFormat() != null) {
                percentFormat = hotTooltipStyle.getPercentFormat();
            }
            percentValue = percentFormat.format(getPercentValue());
            // The separator is added only after a non-empty value, so a percent-only pattern
            // yields just "25%".
            if (!IFComparatorUtils.equals(sValue, "")) {
                sValue += " , ";
            }
        }
        // Appended in every case; it is empty when the pattern has no PERCENT.
        sValue += percentValue;
        IFChartRect seriesBounds = getSeriesBounds(bounds4Series);
        IFChartRect valueBounds = getValueBounds(sValue, bounds4Series);
        adjustDataPointTip4Series(canvas, p, bounds4Series, seriesBounds, valueBounds);
        drawDataTipBackground(canvas, p, bounds4Series);
        IFGlyphUtils.drawStrings(canvas, p, sValue, textAttr, valueBounds);
    }

    /**
     * 浮动显示提示信息
     */
    public void findOnMoveDataTips(IFPoint2D p, IFChartGlyph event, IFChartRect bounds4Series
            , IFChartHandler serieshandler, IFChartHandler catehandler) {
        if (bounds4Series == null) {
            return;
        }

        IFChartRect seriesBounds = getSeriesBounds(bounds4Series);
        if (seriesBounds != null && seriesBounds.isContains(p)) {
            event.findWithGlyph(serieshandler);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(IFPoint2D p, IFChartGlyph event) {
        // Without a shape the tap is ignored completely, including the delegate call.
        if (drawImpl == null || drawImpl.getShape() == null) {
            return;
        }

        // The delegate hears about every tap that reaches this point, inside the slice or not.
        if (event.getChartDelegate() != null) {
            event.getChartDelegate().singleTap(this);
        }

        // The touch is mapped into plot coordinates before it is tested against the slice shape.
        p = event.getPlotGlyph().getTranslatePoint(p);

        if (drawImpl.getShape().isContains(p)) {
            event.getClickAttr(hyperlink);
        }

        // The tip request and the refresh run even when the touch misses the slice.
        event.getPlotGlyph().dealDataTip(seriesIndex, categoryIndex);
        event.setNeedRefreshNoAnimate(true);
    }

    public boolean isSeparateOut() {
        return isSeparateOut;
    }
}

/*
 * Holds the color and line style of a trend line for a data series, read from JSON. With null
 * options the color stays 0 and the style stays THIN.
 */
package com.fr.android.chart;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLine;

import org.json.JSONObject;

/**
 * 趋势线：按最小二乘拟合的直线
 */
public class IFChartAttrTrendLine extends IFDataSeriesCondition {
    private int lineColor;
    private IFLine lineStyle = IFLine.THIN;

    public IFChartAttrTrendLine(JSONObject options) {
        super();
        if (options == null) {
            return;
        }
        // The color comes from the "lineColor" text through IFHelper.rgb2Color.
        lineColor = IFHelper.rgb2Color(options.optString("lineColor"));
        // A missing "lineStyle" falls back to THIN's own int code, so parse gets back THIN.
        lineStyle = IFLine.parse(options.optInt("lineStyle", IFLine.THIN.toInt()));
    }

    public int getLineColor() {
        return lineColor;
    }

    public IFLine getLineStyle() {
        return lineStyle;
    }

    /**
     * Equality is by class alone, so any two trend-line conditions match whatever their color and
     * style are.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof IFChartAttrTrendLine;
    }
}

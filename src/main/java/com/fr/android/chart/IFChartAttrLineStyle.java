/*
 * Holds a series line style as an IFLine, MEDIUM by default, which can be set directly or read
 * from the integer "lineStyle" in JSON.
 */
package com.fr.android.chart;

import com.fr.android.stable.IFLine;

import org.json.JSONObject;

/**
 * 线型
 */
public class IFChartAttrLineStyle extends IFDataSeriesCondition {
    /**
     * MEDIUM unless a constructor or the setter replaces it.
     */
    private IFLine lineStyle = IFLine.MEDIUM;

    public IFChartAttrLineStyle() {
    }

    public IFChartAttrLineStyle(IFLine lineStyle) {
        this.lineStyle = lineStyle;
    }

    public IFChartAttrLineStyle(JSONObject options) {
        super();
        if (options == null) {
            return;
        }
        // A missing key falls back to MEDIUM's integer code, which parse turns back into a line
        // style.
        lineStyle = IFLine.parse(options.optInt("lineStyle", IFLine.MEDIUM.toInt()));
    }

    public IFLine getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(IFLine lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * Equal to any other IFChartAttrLineStyle, whatever its line style.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof IFChartAttrLineStyle;
    }
}

/*
 * Holds which axis a line series is drawn against, read from "axisPosition", with the left axis as
 * the default.
 */
package com.fr.android.chart;

import com.fr.android.chart.base.IFChartAxisPosition;

import org.json.JSONObject;

/**
 * 折线系列属性：所在坐标轴
 */
public class IFChartAttrLineSeries extends IFDataSeriesCondition {
    /**
     * Kept only by the no-argument constructor or null options.
     */
    private IFChartAxisPosition axisPosition = IFChartAxisPosition.AXIS_LEFT;

    public IFChartAttrLineSeries() {
    }

    public IFChartAttrLineSeries(JSONObject options) {
        super();
        if (options == null) {
            return;
        }
        // With non-null options this replaces the default even when the key is missing, since
        // optString then returns "" and the result depends on IFChartAxisPosition.parse.
        axisPosition = IFChartAxisPosition.parse(options.optString("axisPosition"));
    }

    public IFChartAxisPosition getAxisPosition() {
        return axisPosition;
    }

    public void setAxisPosition(IFChartAxisPosition axisPosition) {
        this.axisPosition = axisPosition;
    }

    /**
     * Equal to any other IFChartAttrLineSeries, whatever its axis.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof IFChartAttrLineSeries;
    }
}

/*
 * Series condition recording which axis position a series uses, AXIS_LEFT unless a constructor
 * supplies another.
 */
package com.fr.android.chart;

import com.fr.android.chart.base.IFChartAxisPosition;

import org.json.JSONObject;

public class IFChartAttrAxisPosition extends IFDataSeriesCondition {
    private IFChartAxisPosition axisPosition = IFChartAxisPosition.AXIS_LEFT;

    public IFChartAttrAxisPosition() {
    }

    /**
     * The string is converted only through IFChartAxisPosition.parse.
     */
    public IFChartAttrAxisPosition(String leftOrRight) {
        axisPosition = IFChartAxisPosition.parse(leftOrRight);
        
    }

    /**
     * A null argument keeps the AXIS_LEFT default.
     */
    public IFChartAttrAxisPosition(IFChartAxisPosition axisPosition) {
        if (axisPosition != null) {
            this.axisPosition = axisPosition;
        }
    }

    public IFChartAttrAxisPosition(JSONObject options){
        super();
        if (options == null) return;
        axisPosition = IFChartAxisPosition.parse(options.optString("axisPosition"));
    }

    public IFChartAxisPosition getAxisPosition() {
        return axisPosition;
    }

    /**
     * Equality is by type only, so conditions with different axis positions compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof IFChartAttrAxisPosition;
    }
}

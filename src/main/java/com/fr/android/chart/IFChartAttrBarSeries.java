/*
 * Bar-series condition that holds the axis position, the overlap between bars of neighbouring
 * series, and the bar width as a share of its category. Non-null JSON overwrites all three values,
 * while the no-argument constructor keeps the defaults.
 */
package com.fr.android.chart;

import com.fr.android.chart.base.IFChartAxisPosition;

import org.json.JSONObject;

public class IFChartAttrBarSeries extends IFDataSeriesCondition {
    /**
     * 坐标类型
     */
    private IFChartAxisPosition axisPosition = IFChartAxisPosition.AXIS_RIGHT;

    /**
     * 同系列之间的Overlap
     */
    private static final double STA_SERIES_GAP = -0.25;
    /**
     * Starts at STA_SERIES_GAP (-0.25) until JSON or setSeriesOverlapPercent replaces it.
     */
    private double seriesOverlapPercent = STA_SERIES_GAP;

    /**
     * 柱状宽度占整个Category的百分比
     */
    private double categoryIntervalPercent = 1;

    public IFChartAttrBarSeries(JSONObject options){
        super();
        if (options == null) return;

        // A missing axisPosition key passes an empty string to parse, replacing the AXIS_RIGHT
        // default.
        axisPosition = IFChartAxisPosition.parse(options.optString("axisPosition"));

        // optDouble returns NaN for a missing key, so an absent field replaces the -0.25 or 1
        // default with NaN instead of keeping it.
        seriesOverlapPercent = options.optDouble("seriesOverlapPercent");
        categoryIntervalPercent = options.optDouble("categoryIntervalPercent");
    }
    
    public IFChartAttrBarSeries(){
    	
    }

    public void setSeriesOverlapPercent(double value) {
        this.seriesOverlapPercent = value;
    }
    
    public double getSeriesOverlapPercent() {
        return this.seriesOverlapPercent;
    }
    
    public void setCategoryIntervalPercent(double value) {
        this.categoryIntervalPercent = value;
    }

    public IFChartAxisPosition getAxisPosition() {
        return this.axisPosition;
    }

    public void setAxisPosition(IFChartAxisPosition axisPosition) {
        this.axisPosition = axisPosition;
    }

    public double getCategoryIntervalPercent() {
        return categoryIntervalPercent;
    }

    /**
     * Equality is by type only, so bar conditions with different percentages compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof IFChartAttrBarSeries;
    }

}

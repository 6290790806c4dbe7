/*
 * Area-series condition read from JSON options: the axis the series uses, whether its line is
 * curved, and its marker type. The AXIS_RIGHT and NullMarker defaults survive only with the
 * no-argument constructor or null options.
 */
package com.fr.android.chart;

import com.fr.android.chart.base.IFChartAxisPosition;

import org.json.JSONObject;

public class IFChartAttrAreaSeries extends IFDataSeriesCondition {

    public final static String XML_TAG = "AttrAreaSeries";

    /**
     * 坐标类型
     */
    private IFChartAxisPosition axisPosition = IFChartAxisPosition.AXIS_RIGHT;
    
    /**
     * 曲线连接方式，为直线还是曲线
     */
    private boolean isCurve = false;

    /**
     * 标志 类型
     */
    private String markerType = "NullMarker";

    public IFChartAttrAreaSeries(JSONObject options){
        super();

        if (options == null) return;
        
        // When the key is absent, parse receives an empty string, and the result of parse for that
        // input decides the axis.
        axisPosition = IFChartAxisPosition.parse(options.optString("axisPosition"));
        // optString returns an empty string for a missing key, which replaces the NullMarker
        // default.
        markerType = options.optString("markerType");
        // A missing isCurve key yields false, the same as the default.
        isCurve = options.optBoolean("isCurve");
    }
    
    public IFChartAttrAreaSeries(){
    	
    }
    
    public boolean isCurve(){
    	return this.isCurve;
    }
    
    public void setCurve(boolean curve){
    	this.isCurve = curve;
    }
    
    /**
     * 获取标志类型
     * @return
     */
    public String getMarkerType() {
        return markerType;
    }
    
    /**
     * 设置标志类型
     * @param markerType
     */
    public void setMarkerType(String markerType) {
        this.markerType = markerType;
    }

    /**
     * 获取坐标轴位置
     * @return
     */
    public IFChartAxisPosition getAxisPosition() {
        return axisPosition;
    }

    public void setAxisPosition(IFChartAxisPosition axisPosition) {
        this.axisPosition = axisPosition;
    }

    /**
     * 重载判等操作
     * @param o  待比较的对象
     * @return 是否相等
     */
	@Override
	public boolean equals(Object o) {
 	   return o != null && o instanceof IFChartAttrAreaSeries;
	}
}

/*
 * Series condition carrying a single colour int, Color.TRANSPARENT by default.
 */
package com.fr.android.chart;

import android.graphics.Color;

import com.fr.android.stable.IFHelper;

import org.json.JSONObject;

public class IFChartAttrColor extends IFDataSeriesCondition {
    private int seriesColor = Color.TRANSPARENT;
    
    public IFChartAttrColor(){

    }

    public IFChartAttrColor(JSONObject options){
        super();
        if (options == null) return;

        // The JSON colour string is converted by IFHelper.rgb2Color; a missing key passes it an
        // empty string.
        seriesColor = IFHelper.rgb2Color(options.optString("seriesColor"));
    }

    public IFChartAttrColor(int color){
        this.seriesColor = color;
    }
    
    public int getSeriesColor(){
    	return this.seriesColor;
    }
    
    public void setSeriesColor(int seriesColor){
    	this.seriesColor = seriesColor;
    }

	/**
	 * Equality is by type only, so conditions with different colours compare equal.
	 */
	@Override
	public boolean equals(Object condition) {
		return  condition != null && condition instanceof IFChartAttrColor;
	}
}

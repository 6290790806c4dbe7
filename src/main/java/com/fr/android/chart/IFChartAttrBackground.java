/*
 * Series condition holding an optional series background, built from JSON by IFBackgroundFactory.
 */
package com.fr.android.chart;

import com.fr.android.base.IFBackgroundFactory;

import org.json.JSONObject;

public class IFChartAttrBackground extends IFDataSeriesCondition {
    private IFBackground seriesBackground;

     public IFChartAttrBackground(){

     }

     public IFChartAttrBackground(JSONObject options){
         super();
        if (options == null) return;

        // Without the seriesBackground key the field stays null, so callers of getSeriesBackground
        // must handle null.
        if (options.has("seriesBackground")) {
            this.seriesBackground = IFBackgroundFactory.createBackground(options.optJSONObject("seriesBackground"));
        }
     }
    
    public void setSeriesBackground(IFBackground seriesBackground){
    	this.seriesBackground = seriesBackground;
    }
    
    public IFBackground getSeriesBackground(){
    	return this.seriesBackground;
    }

	/**
	 * Equality is by type only, whatever background each instance holds.
	 */
	@Override
	public boolean equals(Object condition) {
		return condition != null && condition instanceof IFChartAttrBackground; 
	}
}

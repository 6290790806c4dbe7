/*
 * Series condition holding an alpha on the 0–255 scale, either the full 255 by default or scaled
 * from a fraction in JSON.
 */
package com.fr.android.chart;

import org.json.JSONObject;

public class IFChartAttrAlpha  extends IFDataSeriesCondition {
	private static final int ALPHA_VALUE = 255;
	public int alpha = ALPHA_VALUE;
	
	
    public IFChartAttrAlpha() {
    	this.alpha = ALPHA_VALUE;
    }

    public IFChartAttrAlpha(JSONObject options){
        super();
        if (options == null) {
            return;
        }

        // A fraction of 0.5 becomes (int)127.5 = 127; a missing key makes optDouble return NaN,
        // and casting NaN to int gives 0.
        alpha = (int)(options.optDouble("alpha")*ALPHA_VALUE);
    }

    public void setAlpha(int alpha){
    	this.alpha = alpha;
    }
    
    public int getAlpha(){
    	return this.alpha;
    }

	/**
	 * Every IFChartAttrAlpha equals every other one whatever its alpha, so equality identifies
	 * only the kind of condition.
	 */
	@Override
	public boolean equals(Object condition) {
        return condition != null && condition instanceof IFChartAttrAlpha;
    }
}

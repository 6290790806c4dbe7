/*
 * Series condition for a border: its line style, its colour, and whether its corners are rounded.
 * With non-null JSON all three fields are overwritten; otherwise the defaults are IFLine.NONE,
 * colour 0 and square corners.
 */
package com.fr.android.chart;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLine;

import org.json.JSONObject;

public class IFChartAttrBorder extends IFDataSeriesCondition {
    /**
     * The style and colour are public fields and can also be changed through the setters below.
     */
    public IFLine borderStyle = IFLine.NONE;
    public int borderColor = 0;
    private boolean isRoundBorder = false;
    
    public IFChartAttrBorder(){
    	
    }
    
    public IFChartAttrBorder(JSONObject options){
        super();
        if (options == null) return;

        // Missing keys give false here, optInt's 0 passed to IFLine.parse, and an empty string
        // passed to IFHelper.rgb2Color.
        isRoundBorder =  options.optBoolean("isRoundBorder");
        borderStyle = IFLine.parse(options.optInt("borderStyle"));
        borderColor = IFHelper.rgb2Color(options.optString("borderColor"));
    }
    
    public void setBorderColor(int color){
    	this.borderColor = color;
    }
    
    public int getBorderColor(){
    	return this.borderColor;
    }
    
    public void setBorderStyle(IFLine style){
    	this.borderStyle = style;
    }
    
    public IFLine getBorderStyle(){
    	return this.borderStyle;
    }
    
    public void setRoundBorder(boolean roundBorder){
    	this.isRoundBorder = roundBorder;
    }
    
    public boolean isRoundBorder(){
    	return this.isRoundBorder;
    }

	/**
	 * Equality is by type only, ignoring the style, colour and rounding.
	 */
	@Override
	public boolean equals(Object condition) {
		return condition != null && condition instanceof IFChartAttrBorder;
	}
}

/*
 * Link tip label: a click acts on the plot's chosen data point. A map point whose drill-down or
 * drill-up button is hit drills down or up, and any other point follows its link; the chart then
 * switches to animated redraw.
 */
package com.fr.android.chart.shape;

import com.fr.android.chart.IFChartActionModel;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Map;

/**
 * 带Link
 *
 */
public class IFDataTipLabel4Link extends IFDataTipLabel{

	public void onClick(IFPoint2D mousePosition, IFChartGlyph event){
		    IFDataPoint p = event.getPlotGlyph().getChooseDataPoint();
		    if(p != null){
		    	if(p instanceof IFDataPoint4Map){
		    		if(((IFDataPoint4Map)p).clickOnDrillDownButton(mousePosition)){
		    			((IFDataPoint4Map)p).doDrillDown(event);		    			
		    		}else if(((IFDataPoint4Map)p).clickOnDrillUpButton(mousePosition)){
		    			// Drill-up returns the plot to its previous layer and asks for a refresh
		    			// without animation, though the animated-draw flags below are still set.
		    			event.getPlotGlyph().returnBackToLayer();
					    event.setNeedRefreshNoAnimate(true);
		    		}else{
		    			p.doOnLink(event);		    			
		    		}
		    	}else{
		    		p.doOnLink(event);
		    	}
		    	event.setActionModel(IFChartActionModel.ANIMATE);
		    	event.setNeedAnimateDraw(true);
		    }
	}
}

/*
 * Category tip label: a click passes the series and category indexes of the plot's chosen data
 * point to the plot's category-click handler, then sets the chart to animated redraw; with no
 * chosen point nothing happens.
 */
package com.fr.android.chart.shape;

import com.fr.android.chart.IFChartActionModel;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.plot.datapoint.IFDataPoint;

/**
 * 分类标签 
 *
 */
public class IFDataTipLabel4Category extends IFDataTipLabel{

	public void onClick(IFPoint2D mousePosition, IFChartGlyph event){
        IFDataPoint p = event.getPlotGlyph().getChooseDataPoint();
        if (p != null) {
            event.getPlotGlyph().onDataTipCategoryClick(p.getSeriesIndex(), p.getCategoryIndex(), event);
            event.setActionModel(IFChartActionModel.ANIMATE);
            event.setNeedAnimateDraw(true);
        }
	}
}

/*
 * Exposes the index that identifies a data series.
 */
package com.fr.android.chart;

public interface IFBaseDataSeries {   //获得第几个series
	public int getSeriesIndex();
}

/*
 * Locates a data point by its series index and category index.
 */
package com.fr.android.chart;

public interface IFBaseDataPoint {
    /**
     * 第几个系列的第几个值
     */
    public int getCategoryIndex();
    
    /**
     * 第几个系列
     */
    public int getSeriesIndex();
}

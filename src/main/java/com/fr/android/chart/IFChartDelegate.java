package com.fr.android.chart;

import com.fr.android.chart.plot.datapoint.IFDataPoint;

/**
 * Told of taps on the chart's data points (BI widgets link other widgets through it).
 */
public interface IFChartDelegate {

    void singleTap(IFDataPoint dataPoint);

    void onLongPress(IFDataPoint dataPoint);

    void oneChooseDataPoint(IFDataPoint dataPoint);
}

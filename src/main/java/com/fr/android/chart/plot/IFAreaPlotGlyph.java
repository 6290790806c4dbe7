/*
 * Lays out an area chart. The inherited layout runs first, then layoutAreas receives the visible
 * series, stacked when isStacked is set.
 */
package com.fr.android.chart.plot;

import com.fr.android.chart.IFChartGlyph;

import org.json.JSONObject;

/**
 * 面积图：折线下方填充到零线，isStacked 时各系列依次堆积。
 */
public class IFAreaPlotGlyph extends IFRectanglePlotGlyph {

    public IFAreaPlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
    }

    @Override
    public void layoutDataSeriesGlyph() {
        super.layoutDataSeriesGlyph();
        layoutAreas(getVisibleSeries(), isStacked);
    }
}

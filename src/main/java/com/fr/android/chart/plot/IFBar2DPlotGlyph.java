/*
 * Lays out a bar chart. The inherited layout runs first, then layoutBars places the visible
 * series; the three-dimensional bar plot builds on this layout.
 */
package com.fr.android.chart.plot;

import com.fr.android.chart.IFChartGlyph;

import org.json.JSONObject;

/**
 * 柱形图：每个分类中各系列的柱子并排（isStacked 时堆积），从零线长到数值。
 */
public class IFBar2DPlotGlyph extends IFRectanglePlotGlyph {

    public IFBar2DPlotGlyph() {
        super();
    }

    public IFBar2DPlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
    }

    @Override
    public void layoutDataSeriesGlyph() {
        super.layoutDataSeriesGlyph();
        layoutBars(getVisibleSeries());
    }
}

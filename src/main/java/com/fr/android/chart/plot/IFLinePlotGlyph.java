/*
 * Draws a line chart: the parent lays out the rectangular plot, then layoutLines builds the lines
 * of the visible series. The legend gives every series, hidden or not, an item with its line
 * colour and marker.
 */
package com.fr.android.chart.plot;

import com.fr.android.base.IFColorBackground;
import com.fr.android.chart.IFChartAttrColor;
import com.fr.android.chart.IFChartAttrMarkerType;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.legend.IFLegendItem;
import com.fr.android.chart.legend.marker.IFMarker;
import com.fr.android.chart.legend.marker.IFMarkerFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 折线图：每个系列一条经过各分类中点的折线（可为曲线，空值处断开），数据点上画标记。
 */
public class IFLinePlotGlyph extends IFRectanglePlotGlyph {

    public IFLinePlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
    }

    @Override
    public void layoutDataSeriesGlyph() {
        super.layoutDataSeriesGlyph();
        layoutLines(getVisibleSeries());
    }

    /**
     * Legend items in the line colour with the series' marker.
     */
    @Override
    public List<IFLegendItem> getLegendItems() {
        List<IFLegendItem> items = new ArrayList<IFLegendItem>();
        for (IFDataSeries series : seriesList) {
            // Colour and marker type are resolved through the condition collection for this
            // series, with the plot's colour list passed in.
            IFChartAttrColor color = (IFChartAttrColor) conditionCollection.getDataSeriesCondition(new IFChartAttrColor(), series, colors);
            IFChartAttrMarkerType markerType = (IFChartAttrMarkerType) conditionCollection.getDataSeriesCondition(
                    new IFChartAttrMarkerType(), series, colors);
            IFColorBackground background = IFColorBackground.getInstance(color.getSeriesColor());
            IFMarker marker = IFMarkerFactory.createMarker(markerType.getMarkerType());
            // The factory may return no marker for a type, and the item then shows the colour
            // alone.
            if (marker != null) {
                marker.setBackground(background);
            }
            // Each item carries the series index and whether the series is currently visible.
            items.add(new IFLegendItem(series.getSeriesName(), background, marker, series.getSeriesIndex(), series.isVisible()));
        }
        return items;
    }
}

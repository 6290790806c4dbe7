/*
 * Lays out a combined chart. Each visible series is routed by its custom condition to the area,
 * bar or line layout, and placed on the left or right value axis. The condition, looked up through
 * conditionCollection, gives the renderer, the axis side and whether bars stack; a series without
 * one becomes a left-axis bar. The constructor creates a right value axis only when the inherited
 * one is missing and some series asks for the right side.
 */
package com.fr.android.chart.plot;

import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFConditionAttr;
import com.fr.android.chart.base.IFChartAxisPosition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 组合图：每个系列按它的 IFCustomAttr 画成柱子（1）、折线（2）、堆积柱子（3）或面积（6），
 * 在左值轴或右值轴上。Series no custom condition names are drawn as bars on the left axis.
 */
public class IFCustomPlotGlyph extends IFRectanglePlotGlyph {
    private static final int RENDERER_BAR = 1;
    private static final int RENDERER_LINE = 2;
    private static final int RENDERER_AREA = 6;

    public IFCustomPlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
        if (secondAxisGlyph == null && hasRightSeries()) {
            secondAxisGlyph = new IFAxisGlyph(options == null ? null : options.optJSONObject("secondAxisGlyph"),
                    IFAxisGlyph.VALUE, com.fr.android.stable.IFPosition.RIGHT);
        }
    }

    private boolean hasRightSeries() {
        for (IFDataSeries series : seriesList) {
            if (getSeriesAxisPosition(series) == IFChartAxisPosition.AXIS_RIGHT) {
                return true;
            }
        }
        return false;
    }

    /**
     * The custom condition that names the series, or null.
     */
    private IFCustomAttr getCustomAttr(IFDataSeries series) {
        IFConditionAttr attr = conditionCollection.getAttr(series);
        return attr instanceof IFCustomAttr ? (IFCustomAttr) attr : null;
    }

    private int getRenderer(IFDataSeries series) {
        IFCustomAttr attr = getCustomAttr(series);
        return attr == null ? RENDERER_BAR : attr.getRenderer();
    }

    @Override
    protected IFChartAxisPosition getSeriesAxisPosition(IFDataSeries series) {
        IFCustomAttr attr = getCustomAttr(series);
        if (attr == null) {
            return IFChartAxisPosition.AXIS_LEFT;
        }
        try {
            return attr.getAxisPosition();
        } catch (ClassCastException e) {
            return IFChartAxisPosition.AXIS_LEFT;
        }
    }

    @Override
    protected boolean isStackedSeries(IFDataSeries series) {
        IFCustomAttr attr = getCustomAttr(series);
        // Only series whose condition has a stacked bar shape are stacked.
        return attr != null && attr.isStackedBarShape();
    }

    @Override
    public void layoutDataSeriesGlyph() {
        super.layoutDataSeriesGlyph();
        List<IFDataSeries> bars = new ArrayList<IFDataSeries>();
        List<IFDataSeries> lines = new ArrayList<IFDataSeries>();
        List<IFDataSeries> areas = new ArrayList<IFDataSeries>();
        for (IFDataSeries series : getVisibleSeries()) {
            int renderer = getRenderer(series);
            if (renderer == RENDERER_LINE) {
                lines.add(series);
            } else if (renderer == RENDERER_AREA) {
                areas.add(series);
            } else {
                bars.add(series);
            }
        }
        // Areas are laid out first and without stacking, then bars, then lines.
        layoutAreas(areas, false);
        layoutBars(bars);
        layoutLines(lines);
    }
}

/*
 * Looks up a plot type name in a static table of plot glyph classes and builds the glyph by
 * reflection from its JSON options and owning chart glyph. Before construction it records a
 * monitor feature under "Chart" for the type. Several names share one class, such as the three pie
 * names and both donut names. A separate path builds a bare 2D bar plot and gives its axes default
 * fonts through setChartFontAttr, which any other plot can also use.
 */
package com.fr.android.chart.plot;

import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.stable.IFLogger;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFChartPlotFactory {
    /**
     * Filled once by the static block below. Keys are the exact, case-sensitive type names that
     * arrive as plotType.
     */
    private static Map<String, Class<? extends IFPlotGlyph>> plots = new HashMap<String, Class<? extends IFPlotGlyph>>();

    static {
        plots.put("MapPlotGlyph", IFMapPlotGlyph.class);
        plots.put("Bar2DPlotGlyph", IFBar2DPlotGlyph.class);
        plots.put("Bar3DPlotGlyph", IFBar3DPlotGlyph.class);
        plots.put("LinePlotGlyph", IFLinePlotGlyph.class);
        plots.put("AreaPlotGlyph", IFAreaPlotGlyph.class);
        plots.put("Area3DPlotGlyph", IFAreaPlotGlyph.class);
        plots.put("XYScatterPlotGlyph", IFXYScatterPlotGlyph.class);
        plots.put("BubblePlotGlyph", IFBubblePlotGlyph.class);
        plots.put("CustomPlotGlyph", IFCustomPlotGlyph.class);
        plots.put("RadarPlotGlyph", IFRadarPlotGlyph.class);
        plots.put("PiePlotGlyph", IFPiePlotGlyph.class);
        plots.put("CompositePiePlotGlyph", IFPiePlotGlyph.class);
        plots.put("Pie3DPlotGlyph", IFPiePlotGlyph.class);
        plots.put("MeterPlotGlyph", IFMeterPlotGlyph.class);
        plots.put("Donut2DPlotGlyph", IFDonut2DPlotGlyph.class);
        plots.put("Donut3DPlotGlyph", IFDonut2DPlotGlyph.class);
        plots.put("ThreeDCustomPlotGlyph", IFCustomPlotGlyph.class);
        plots.put("FunnelPlotGlyph", IFFunnelPlotGlyph.class);
        plots.put("StockPlotGlyph", IFStockPlotGlyph.class);
        plots.put("GanttPlotGlyph", IFGanttPlotGlyph.class);
        plots.put("RangePlotGlyph", IFRangePlotGlyph.class);
    }

    /**
     * Returns null both for an unmapped type and when reflection or the constructor throws. The
     * failure is logged, not passed on, so callers must check for null. The monitor node is added
     * before construction, so a failed build is still recorded.
     */
    public static IFPlotGlyph createPlotGlyph(JSONObject options, String plotType, IFChartGlyph event) {

        Class<? extends IFPlotGlyph> clazz = plots.get(plotType);
        try {

            if (null == clazz) {
                return null;
            }

            IFMonitor.getInstance().addMonitorNode(
                    IFFeature.createFeature("Chart", plotType));

            // Every mapped class needs a public (JSONObject, IFChartGlyph) constructor. Without
            // one, NoSuchMethodException lands in the catch and the method returns null.
            Constructor<? extends IFPlotGlyph> constructor = clazz
                    .getConstructor(JSONObject.class,
                            IFChartGlyph.class);

            return constructor.newInstance(options, event);

        } catch (Exception e) {
            IFLogger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Uses the no-argument constructor, so no options are parsed and no monitor node is added.
     */
    public final static IFPlotGlyph createBar2DPlot() {
        IFPlotGlyph plotGlyph = new IFBar2DPlotGlyph();
        setChartFontAttr(plotGlyph);
        return plotGlyph;
    }

    /**
     * The x axis gets one font and the y axis another. The secondary axis is reached only when a y
     * axis exists, and it is handed the same attribute object as the y axis.
     */
    public static void setChartFontAttr(IFPlotGlyph plot) {
        if (plot == null) {
            return;
        }
        if (plot.getxAxisGlyph() != null) {
            IFChartTextAttr categoryTextAttr = new IFChartTextAttr();
            categoryTextAttr.getFont().setFontName("Microsoft YaHei");
            plot.getxAxisGlyph().setTextAttr(categoryTextAttr);
        }
        if (plot.getyAxisGlyph() != null) {
            IFChartTextAttr valueTextAttr = new IFChartTextAttr();
            valueTextAttr.getFont().setFontName("Century Gothic");
            plot.getyAxisGlyph().setTextAttr(valueTextAttr);

            if (plot.getSecondAxisGlyph() != null) {
                plot.getSecondAxisGlyph().setTextAttr(valueTextAttr);
            }
        }
    }

}

/*
 * Keeps a static, process-wide registry that maps painter IDs to the glyphs drawn by each painter
 * and to the painter objects themselves. Painters with several charts register their glyphs
 * through addChartGlyph and themselves through addChartCollector. currentChartPainterID chooses
 * which entry changeChartSelect, getCurrentShowIndex and getCurrentGlyphs act on, so it has to be
 * set before those calls mean anything. clearAllMaps empties both maps but leaves the current ID
 * unchanged.
 */
package com.fr.android.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IFChartPainterManager{
    //维护静态map，记录图表和图表绘制器
    private static HashMap<String, List> chartGlyphsMap = new HashMap<String, List>();
    /**
     * A later registration under the same ID replaces the earlier painter.
     */
    private static HashMap<String, IFChartPainter> chartCollectorMap = new HashMap<String, IFChartPainter>();
    private static String currentChartPainterID = "";

    public static void clearAllMaps() {
        chartGlyphsMap.clear();
        chartCollectorMap.clear();
    }


    /**
     * Glyphs are kept in the order of their select index (their item in the collection), and the
     * same glyph added twice appears twice.
     */
    public static void addChartGlyph(String chartPainterID, IFChartGlyph chartGlyph) {
        if (chartGlyphsMap.containsKey(chartPainterID)) {
            List<IFChartGlyph> list = chartGlyphsMap.get(chartPainterID);
            int position = 0;
            // Scans to the first glyph whose select index is not smaller and inserts before it, so
            // a new glyph goes ahead of equal indexes: indexes [0,2,5] plus a new 2 gives position
            // 1, i.e. [0,2(new),2,5].
            while (position < list.size() && list.get(position).getSelectIndex() < chartGlyph.getSelectIndex()) {
                position++;
            }
            list.add(position, chartGlyph);
        } else {
            ArrayList<IFChartGlyph> list = new ArrayList<IFChartGlyph>();
            list.add(chartGlyph);
            chartGlyphsMap.put(chartPainterID, list);
        }
    }

    /**
     * 取到绑定到同一图表绘制器的图表
     */
    public static IFChartGlyph[] getChartGlyphs(String chartPainterID) {
        if (chartGlyphsMap.containsKey(chartPainterID)) {
            List<IFChartGlyph> list = chartGlyphsMap.get(chartPainterID);
            // Returns a fresh array, so reordering it does not affect the stored list.
            return list.toArray(new IFChartGlyph[list.size()]);
        }
        // An unknown ID yields an empty array rather than null.
        return new IFChartGlyph[0];
    }

    /**
     * 更换图表
     */
    public static void changeChartSelect(int index) {
        // Without a painter registered under the current ID, the call does nothing.
        if (chartCollectorMap.containsKey(currentChartPainterID)) {
            IFChartPainter chartCollector = chartCollectorMap.get(currentChartPainterID);
            if (chartCollector != null) {
                chartCollector.showChartGlyphByIndex(index);
            }
        }
    }

    /**
     * 获取当前图表绘制器显示的图表序号
     */
    public static int getCurrentShowIndex() {
        // Falls back to 0 when no painter is registered under the current ID.
        int index = 0;
        if (chartCollectorMap.containsKey(currentChartPainterID)) {
            IFChartPainter chartCollector = chartCollectorMap.get(currentChartPainterID);
            if (chartCollector != null) {
                index = chartCollector.getDefaultShowIndex();
            }
        }
        return index;
    }


    public static IFChartPainter getChartPainterWithID(String painterID) {
        if (chartCollectorMap.containsKey(painterID)) {
            return chartCollectorMap.get(painterID);
        }
        return null;
    }

    public static void addChartCollector(String chartCollectorID, IFChartPainter collector) {
        if (chartCollectorMap.containsKey(chartCollectorID)) {
            chartCollectorMap.remove(chartCollectorID);
            chartCollectorMap.put(chartCollectorID, collector);
        } else {
            chartCollectorMap.put(chartCollectorID, collector);
        }
    }

    public static IFChartGlyph[] getCurrentGlyphs() {
        return getChartGlyphs(currentChartPainterID);
    }

    public static String getCurrentChartPainterID() {
        return currentChartPainterID;
    }

    public static void setCurrentChartPainterID(String currentChartPainterID) {
        IFChartPainterManager.currentChartPainterID = currentChartPainterID;
    }
}

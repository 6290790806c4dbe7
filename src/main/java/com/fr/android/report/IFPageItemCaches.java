/*
 * Holds what one page list item needs to be built and painted: its cells, the chart options and
 * HTML cells placed over them, its size and its scale range. The adapter reads these getters when
 * it makes an item view, and it adds the charts of a page to its first item. The list getters hand
 * back the held lists themselves, so adding to a returned list changes the item.
 */
package com.fr.android.report;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a page list: up to a hundred rows of cells, with the charts and HTML cells placed
 * over them, at the scale the grid computed.
 */
public class IFPageItemCaches {

    private boolean isFrozenRow;
    /**
     * Stays -1 until set; the adapter passes it unchanged to each chart it builds for the item.
     */
    private int entryinfoid = -1;
    /**
     * This is the scale the cells were laid out at. The adapter divides a new page scale by the
     * first item's value to get its zoom, so 2 against 1 draws twice as large. It is 1 until
     * initScale is called.
     */
    private float initScale = 1;
    private float minScale = 1;
    private float maxScale = 1;
    /**
     * Size at the layout scale; the adapter multiplies both values by its zoom to size the view.
     */
    private int itemHeight;
    private int itemWidth;
    private List<IFCell> cells = new ArrayList<IFCell>();
    private List<JSONObject> chartOptions = new ArrayList<JSONObject>();
    private List<IFCell4WebViewCache> htmlCells = new ArrayList<IFCell4WebViewCache>();

    public IFPageItemCaches(boolean isFrozenRow) {
        this.isFrozenRow = isFrozenRow;
    }

    public boolean isFrozenRow() {
        return isFrozenRow;
    }

    public void setEntryinfoid(int entryinfoid) {
        this.entryinfoid = entryinfoid;
    }

    public int getEntryinfoid() {
        return entryinfoid;
    }

    public void initScale(float initScale, float minScale, float maxScale) {
        this.initScale = initScale;
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    public float getInitScale() {
        return initScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * A null option is dropped, so every stored option can be read without a check.
     */
    public void addChartOption(JSONObject chartOption) {
        if (chartOption != null) {
            chartOptions.add(chartOption);
        }
    }

    public List<JSONObject> getChartOptions() {
        return chartOptions;
    }

    public void addCellWebView4Html(IFCell4WebViewCache htmlCell) {
        htmlCells.add(htmlCell);
    }

    public List<IFCell4WebViewCache> getHtmlCells() {
        return htmlCells;
    }

    public void addCell(IFCell cell) {
        cells.add(cell);
    }

    public List<IFCell> getCells() {
        return cells;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }
}

/*
 * Holds one legend entry as given to the constructor, with getters only. index names the series
 * (or pie category) to toggle, and a false visible makes the legend draw a grey box instead of the
 * colour.
 */
package com.fr.android.chart.legend;

import com.fr.android.chart.IFBackground;
import com.fr.android.chart.legend.marker.IFMarker;

/**
 * 图例的一项：名字、颜色（背景）、可选的标记点，和它代表的系列（或饼图的分类）序号
 */
public class IFLegendItem {
    private String name;
    private IFBackground background;
    private IFMarker marker;
    private int index;
    private boolean visible;

    public IFLegendItem(String name, IFBackground background, IFMarker marker, int index, boolean visible) {
        this.name = name;
        this.background = background;
        this.marker = marker;
        this.index = index;
        this.visible = visible;
    }

    public String getName() {
        return name;
    }

    public IFBackground getBackground() {
        return background;
    }

    public IFMarker getMarker() {
        return marker;
    }

    public int getIndex() {
        return index;
    }

    public boolean isVisible() {
        return visible;
    }
}

/*
 * Fixed colours for charts: ten default series colours taken by series, and the axis and grid line
 * colours.
 */
package com.fr.android.chart.base;

import android.graphics.Color;

/**
 * 图表常量
 */
public class IFChartConstants {

    /**
     * 默认的系列配色
     */
    public static final int[] CHART_COLOR_ARRAY = {
            Color.rgb(99, 178, 238),
            Color.rgb(118, 218, 145),
            Color.rgb(248, 203, 127),
            Color.rgb(248, 149, 136),
            Color.rgb(124, 214, 207),
            Color.rgb(145, 146, 171),
            Color.rgb(120, 152, 225),
            Color.rgb(239, 166, 102),
            Color.rgb(237, 221, 134),
            Color.rgb(153, 135, 206)
    };

    /**
     * 坐标轴、网格线的颜色
     */
    public static final int AXIS_LINE_COLOR = Color.rgb(190, 190, 190);
    /**
     * Grid lines use higher channel values than axis lines, so they come out paler behind the
     * data.
     */
    public static final int GRID_LINE_COLOR = Color.rgb(230, 230, 230);

    /**
     * Constants only; the private constructor stops instances.
     */
    private IFChartConstants() {
    }
}

package com.fr.android.chart.base;

import com.fr.android.ifbase.IFComparatorUtils;

/**
 * 系列绑定的坐标轴：左轴或右轴（第二值轴）
 */
public enum IFChartAxisPosition {
    AXIS_LEFT("left"),
    AXIS_RIGHT("right");

    private String name;

    IFChartAxisPosition(String name) {
        this.name = name;
    }

    /**
     * "right" or "AXIS_RIGHT" give the right axis; anything else, including null, the left.
     */
    public static IFChartAxisPosition parse(String name) {
        if (IFComparatorUtils.equals(AXIS_RIGHT.name, name) || IFComparatorUtils.equals(AXIS_RIGHT.name(), name)) {
            return AXIS_RIGHT;
        }
        return AXIS_LEFT;
    }

    public String toName() {
        return name;
    }
}

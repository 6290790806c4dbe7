/*
 * Whether a chart animates, stored as the int codes 0 and 1; parse returns the constant that
 * matches a code, and ANIMATE for any unknown code.
 */
package com.fr.android.chart;

/**
 * 图表的动画模式
 */
public enum IFChartActionModel {
	//动画模式
    ANIMATE(0),
    
    //非动画模式
    NOANIMATE(1);
    
    private int action;

    IFChartActionModel(int action) {
        this.action = action;
    }

    /**
     * 返回次动画模式
     * @param action
     * @return
     */
    public static IFChartActionModel parse(int action) {
        // values() is copied only on the first call and kept in the static array for later calls.
        if (arrayOfValues == null) {
            arrayOfValues = IFChartActionModel.values();
        }

        for (IFChartActionModel ip : arrayOfValues) {
            if (ip.action == action) {
                return ip;
            }
        }

        return ANIMATE;
    }

    private static IFChartActionModel[] arrayOfValues;
}

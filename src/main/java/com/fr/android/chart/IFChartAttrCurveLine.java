/*
 * Holds whether a data series is drawn as a smooth curve, read from "isCurve".
 */
package com.fr.android.chart;

import org.json.JSONObject;

/**
 * 曲线连接
 */
public class IFChartAttrCurveLine extends IFDataSeriesCondition {
    private boolean isCurve = false;

    public IFChartAttrCurveLine(JSONObject options) {
        super();
        if (options == null) {
            return;
        }
        // False when the key is missing.
        isCurve = options.optBoolean("isCurve");
    }

    public boolean isCurve() {
        return isCurve;
    }

    /**
     * Equal to any other IFChartAttrCurveLine, whatever its value.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof IFChartAttrCurveLine;
    }
}

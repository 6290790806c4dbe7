/*
 * Holds whether a line breaks at null values, read from the JSON key "isNullValueBreak". It stays
 * true when no options or no key are given.
 */
package com.fr.android.chart;

import org.json.JSONObject;

/**
 * 空值断开：折线在空值处断开，否则跨过空值连接
 */
public class IFChartAttrNullValueBreak extends IFDataSeriesCondition {
    private boolean isNullValueBreak = true;

    public IFChartAttrNullValueBreak(JSONObject options) {
        super();
        if (options == null) {
            return;
        }
        isNullValueBreak = options.optBoolean("isNullValueBreak", true);
    }

    public boolean isNullValueBreak() {
        return isNullValueBreak;
    }

    /**
     * Equality is by class alone, so any two of these conditions match whatever their flag is.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof IFChartAttrNullValueBreak;
    }
}

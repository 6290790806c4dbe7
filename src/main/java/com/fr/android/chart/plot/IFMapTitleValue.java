/*
 * Reads one title value of a map area; with null options the title and text stay empty and both
 * numbers stay 0.
 */
package com.fr.android.chart.plot;

import com.fr.android.ifbase.IFStringUtils;

import org.json.JSONObject;

/**
 * 地图区域的一项数值：标题、数值（原始文本）、占比
 */
public class IFMapTitleValue {
    private String title = "";
    private String stringValue = "";
    private double value;
    private double percentValue;

    public IFMapTitleValue(JSONObject options) {
        if (options == null) {
            return;
        }
        title = options.optString("title");
        stringValue = options.optString("value");
        // The number is parsed from the text that is kept for display.
        value = IFStringUtils.string2Double(stringValue);
        // The percent is 0 when absent.
        percentValue = options.optDouble("percentValue", 0);
    }

    public String getTitle() {
        return title;
    }

    public double getValue() {
        return value;
    }

    public String getStringValue() {
        return stringValue;
    }

    public double getPercentValue() {
        return percentValue;
    }
}

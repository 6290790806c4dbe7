/*
 * Holds a series fill, built as an IFGradientBackground only when the options give a startColor.
 */
package com.fr.android.chart;

import com.fr.android.base.IFGradientBackground;

import org.json.JSONObject;

/**
 * 填充样式：渐变填充（startColor 到 endColor）
 */
public class IFChartAttrFillStyle extends IFDataSeriesCondition {
    private IFBackground fillBackground;

    public IFChartAttrFillStyle(JSONObject options) {
        super();
        if (options == null) {
            return;
        }
        // Without startColor no background is made and the getter returns null.
        if (options.has("startColor")) {
            // The whole options object goes to IFGradientBackground, not just the colors.
            fillBackground = new IFGradientBackground(options);
        }
    }

    /**
     * Null when no gradient is set.
     */
    public IFBackground getFillBackground() {
        return fillBackground;
    }

    /**
     * Equal to any other IFChartAttrFillStyle, whatever its fill.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof IFChartAttrFillStyle;
    }
}

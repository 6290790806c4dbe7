/*
 * Holds the marker type of a data series condition, read from the JSON key "markerType" and
 * falling back to "NullMarker" when no options or no key are given.
 */
package com.fr.android.chart;

import org.json.JSONObject;

/**
 * 标记点类型，名字见 IFMarkerFactory
 */
public class IFChartAttrMarkerType extends IFDataSeriesCondition {
    private String markerType = "NullMarker";

    public IFChartAttrMarkerType() {
    }

    public IFChartAttrMarkerType(JSONObject options) {
        super();
        if (options == null) {
            return;
        }
        // optString keeps the current default when the key is absent.
        markerType = options.optString("markerType", markerType);
    }

    public String getMarkerType() {
        return markerType;
    }

    public void setMarkerType(String markerType) {
        this.markerType = markerType;
    }

    /**
     * Equality is by class alone, so any two marker-type conditions match whatever their
     * markerType values are.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof IFChartAttrMarkerType;
    }
}

/*
 * Bubble-free plain point for GIS charts that adds nothing to the JSON-built base point.
 */
package com.fr.android.chart.plot.datapoint;

import org.json.JSONObject;

public class IFDataPoint4Gis extends IFDataPoint {
    public IFDataPoint4Gis(JSONObject jo) {
        super(jo);

    }
}

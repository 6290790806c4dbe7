/*
 * Holds the title values of one map area, read in order from the "titleValues" array.
 */
package com.fr.android.chart.plot;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图区域的全部数值（"titleValues"）。Null options give an empty list.
 */
public class IFMapAreaValue {
    private List<IFMapTitleValue> titleValues = new ArrayList<IFMapTitleValue>();

    public IFMapAreaValue(JSONObject options) {
        if (options == null) {
            return;
        }
        JSONArray array = options.optJSONArray("titleValues");
        // A missing array leaves the list empty. A non-object entry still adds an item, because
        // IFMapTitleValue keeps its empty defaults for null.
        for (int i = 0; array != null && i < array.length(); i++) {
            titleValues.add(new IFMapTitleValue(array.optJSONObject(i)));
        }
    }

    public int titleValueSize() {
        return titleValues.size();
    }

    /**
     * Null outside the list.
     */
    public IFMapTitleValue getTitleValue(int index) {
        if (index < 0 || index >= titleValues.size()) {
            return null;
        }
        return titleValues.get(index);
    }
}

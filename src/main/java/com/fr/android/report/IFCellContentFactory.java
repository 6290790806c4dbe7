package com.fr.android.report;

import org.json.JSONObject;

/**
 * Tells what a cell holds besides plain text.
 */
public class IFCellContentFactory {

    /**
     * A chart cell carries its chart collection (with "items") as the cell value.
     */
    public static boolean isChartCell(JSONObject cellData) {
        if (cellData == null) {
            return false;
        }
        JSONObject value = cellData.optJSONObject("value");
        return value != null && value.has("items");
    }

    /**
     * The cell text is HTML to be shown in a web view.
     */
    public static boolean isShowAsHTML(JSONObject cellData) {
        return cellData != null && cellData.optBoolean("showAsHTML");
    }
}

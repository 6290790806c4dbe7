package com.fr.android.write;

import com.fr.android.stable.IFLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One edited cell of a writeable report: where it is and the value typed into it.
 */
public class IFWriteDataNode {

    private int reportIndex;
    private int col;
    private int row;
    private String value;
    private String realValue;
    private String type;

    public IFWriteDataNode(int reportIndex, int col, int row, String value, String realValue, String type) {
        this.reportIndex = reportIndex;
        this.col = col;
        this.row = row;
        this.value = value;
        this.realValue = realValue;
        this.type = type;
    }

    /**
     * Reads back a node written by toJSONObject.
     */
    public static IFWriteDataNode fromJSONObject(JSONObject json) {
        return new IFWriteDataNode(json.optInt("reportIndex"), json.optInt("col"), json.optInt("row"),
                json.optString("value"), json.optString("realValue"), json.optString("type"));
    }

    public int getReportIndex() {
        return reportIndex;
    }

    public int getCol() {
        return col;
    }

    public int getRow() {
        return row;
    }

    /**
     * The value sent to the server: the real value of a choice, else the shown text.
     */
    public String getValue() {
        return realValue == null || realValue.length() == 0 ? value : realValue;
    }

    public String getShowValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("reportIndex", reportIndex);
            json.put("col", col);
            json.put("row", row);
            json.put("value", value);
            json.put("realValue", realValue);
            json.put("type", type);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return json;
    }
}

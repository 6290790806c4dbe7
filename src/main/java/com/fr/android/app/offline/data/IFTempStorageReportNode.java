/*
 * Holds one report's entry from the stored data: the raw JSON object, its reportlet name and its
 * data array. removeAt replaces the array with a copy that lacks one element and marks the node
 * edited. After that, getData returns a rebuilt object instead of the raw one, and
 * IFTempStorageData uses it when it rebuilds its list.
 */
package com.fr.android.app.offline.data;

import com.fr.android.stable.IFLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线暂存数据元数据
 * */
public class IFTempStorageReportNode {
    private JSONObject data;
    private String reportlet;
    private JSONArray dataArray;
    // 数据是否已经被修改的标志
    private boolean edited = false;

    public IFTempStorageReportNode(JSONObject data) {
        this.data = data;
        resolveData();
    }

    private void resolveData() {
        if (data != null) {
            reportlet = data.optString("reportlet");
            dataArray = data.optJSONArray("data");
        }else {
            // With a null object the name stays null and the array is empty. With a non-null
            // object that has no data array, dataArray stays null and removeAt does nothing.
            dataArray = new JSONArray();
        }
    }

    /**
     * 删除指定位置的数据
     * */
    public void removeAt(int index) {
        // An index at or past the end is ignored. Example: with length 3 and index 1, items 0 and
        // 2 are copied into a new array of length 2.
        if (dataArray != null && dataArray.length() > index) {
            edited = true;
            int num = dataArray.length();
            JSONArray array = new JSONArray();
            for (int i = 0; i < num; i++) {
                if (i != index) {
                    try {
                        // Putting at array.length() appends, so the kept items stay in order with
                        // no gaps.
                        array.put(array.length(), dataArray.opt(i));
                    } catch (JSONException e) {
                        IFLogger.error("error in IFTempStorageReportNode.removeAt() " + e.getMessage());
                    }
                }
            }
            dataArray = array;
        }
    }

    /**
     * 构建该表发送数据
     * */
    public JSONObject getData() {
        // Untouched nodes return the original object. Edited nodes are rebuilt with the entry id,
        // the name and the data, under the keys resolveData reads.
        if (!edited) {
            return data;
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("entryid", data == null ? "" : data.optString("entryid"));
                object.put("reportlet", reportlet);
                object.put("data", dataArray);
            } catch (JSONException e) {
                IFLogger.error("error in IFTempStorageReportNode.getData() " + e.getMessage());
            }
            return object;
        }
    }

    public String getReportletName() {
        return reportlet;
    }
}

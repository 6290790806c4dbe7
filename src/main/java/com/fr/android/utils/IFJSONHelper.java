/*
 * Reorders the items array of a layout JSON object in place so it follows the widget names listed
 * in itemsIndex. For each name in itemsIndex order, getMobileSeq collects the items whose
 * widgetName matches, or whose first nested item does. adjustSeq writes that list over the front
 * of items and fills the remaining slots with empty objects.
 */
package com.fr.android.utils;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFJSONHelper {
    /**
     * 手机首页需要重新排序...
     *
     * @param object object
     */
    public static void adjustSeq(JSONObject object) {
        if (object == null)
            return;
        JSONArray itemsIndex = object.optJSONArray("itemsIndex");
        // An itemsIndex holding zero or one names leaves the object unchanged.
        if (itemsIndex != null && itemsIndex.length() > 1) {
            JSONArray items = object.optJSONArray("items");
            // Example: items [X, Y, Z] with itemsIndex ["Z", "X"] gives itemList [Z, X], so items
            // becomes [Z, X, {}].
            ArrayList<JSONObject> itemList = getMobileSeq(items, itemsIndex);
            for (int i = 0; i < itemList.size(); i++) {
                try {
                    // Writing into the array that getMobileSeq read is fine, because itemList
                    // already holds references to the items.
                    items.put(i, itemList.get(i));
                } catch (JSONException e) {
                    IFLogger.error(e.getMessage());
                }
            }
            //当手机中隐藏部分部件时, 需要将其替换成空JSONObject.
            if (itemList.size() < items.length()) {
                for (int i = itemList.size(); i < items.length(); i++) {
                    try {
                        items.put(i, new JSONObject());
                    } catch (JSONException e) {
                        IFLogger.error(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * The outer loop runs over names and the inner loop over items, so an item that matches two
     * names is added twice. Entries that are not objects are logged and skipped.
     */
    private static ArrayList<JSONObject> getMobileSeq(JSONArray items, JSONArray itemsIndex) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < itemsIndex.length(); i++) {
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.optJSONObject(j);
                if (item == null) {
                    IFLogger.error("IFJSONHelper: error in optJSONObject");
                } else if (IFComparatorUtils.equals(itemsIndex.optString(i), item.optString("widgetName"))) {
                    list.add(item);
                } else {
                    JSONArray subArray = item.optJSONArray("items");
                    if (subArray != null) {
                        // Only the first nested item is checked, so a wrapper whose matching
                        // widget sits at any later position is not matched.
                        JSONObject subItem = subArray.optJSONObject(0);
                        if (subItem != null && IFComparatorUtils.equals(itemsIndex.optString(i), subItem.optString("widgetName"))) {
                            list.add(item);
                        }
                    }
                }
            }
        }
        return list;
    }
}

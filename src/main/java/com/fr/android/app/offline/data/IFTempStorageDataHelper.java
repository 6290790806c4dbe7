/*
 * Reads and deletes stored offline fill-in entries through IFCacheManager, and sends session,
 * import, verify and submit requests through IFNetworkHelper to the current URL from
 * IFBaseFSConfig. Each local read or delete opens a cache manager, uses it, and calls closeDB
 * before returning. getData turns the stored strings into JSON objects and merges those that share
 * an entryid into one object whose data arrays are combined. getSessionFromString pulls the
 * sessionID out of the text of a server response.
 */
package com.fr.android.app.offline.data;

import android.content.Context;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.cache.IFCacheManager;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFNetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线暂存相关功能接口类
 */
public class IFTempStorageDataHelper {

    /**
     * Lower bound on the position of the first closing brace; getJSONStr rejects the text when
     * that brace is at index 10 or lower.
     */
    private static final int MIN_INDEX_RIGHT = 10;

    /**
     * 校验和获取离线填报session id
     */
    public static String getSessionFromString(String str) {
        String sessionID = getJSONStr(str);
        JSONObject object = null;
        try {
            // If no JSON text was found or it fails to parse, the error is logged and the
            // substring from getJSONStr is returned as it is, not null.
            object = new JSONObject(sessionID);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        if (object != null) {
            // optString gives an empty string when the key is missing.
            sessionID = object.optString("sessionID");
        }
        return sessionID;
    }

    private static String getJSONStr(String str) {
        // The cut runs from the first { to the first }, inclusive. Example: in
        // ok{"sessionID":"x1"} the { is at 2 and the } at 19, which is above 10, so characters 2
        // to 19 are returned.
        int indexleft = str.indexOf("{");
        int indexRight = str.indexOf("}");
        if (indexleft >= 0 && indexRight > MIN_INDEX_RIGHT) {
            return str.substring(indexleft, indexRight + 1);
        }
        return "";
    }

    public static JSONArray getData(Context context) {
        IFCacheManager cacheManager = new IFCacheManager(context);
        List<String> infoList = cacheManager.getTempStorageInfo(context,
                IFBaseFSConfig.getCurrentUrl(),
                IFBaseFSConfig.getCurrentUser());
        // The database is closed before parsing; constructData works only on the returned list.
        cacheManager.closeDB();
        return constructData(infoList);
    }

    public static void doGetOfflineWriteSession(String url, Callback<String> handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("isWriteOfflinePage", "true");
        // Numeric targets are sent as id, all others as a reportlet name.
        if (IFStringUtils.isNumber(url)) {
            params.put("id", url);
        } else {
            params.put("reportlet", url);
        }
        IFNetworkHelper.loadTextString(IFBaseFSConfig.getCurrentUrl(), "fs_main", "entry_report", params, handler);
    }

    public static void doImportData(String sessionID, JSONObject param, Callback<String> handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionID", sessionID);
        params.put("cutPage", "false");
        // optString gives an empty string when dataClip is missing.
        params.put("dataClip", param.optString("dataClip"));
        IFNetworkHelper.loadTextString(IFBaseFSConfig.getCurrentUrl(), "fr_off_write", "write_offline_import", params,
                handler);
    }

    //验证数据
    public static void doVerifyData(Map<String, String> params, Callback<JSONArray> handler) {
        IFNetworkHelper.loadJSONArrayAsync(IFBaseFSConfig.getCurrentUrl(), "fr_write", "write_verify", params, handler);
    }

    //离线填报提交接口
    public static void doSubmitData(Map<String, String> params, Callback<JSONArray> handler) {
        IFNetworkHelper.loadJSONArrayAsync(IFBaseFSConfig.getCurrentUrl(), "fr_write", "submit_w_report", params,
                handler);
    }

    /**
     * 清空离线填报暂存数据
     */

    public static void cleanTempStorageData(Context context) {
        IFCacheManager cacheManager = new IFCacheManager(context);
        cacheManager.deleteTempStorage(context,
                IFBaseFSConfig.getCurrentUrl(),
                IFBaseFSConfig.getCurrentUser(),
                "",
                "");
        cacheManager.closeDB();
    }

    /**
     * 删除暂存的数据
     */
    public static void removeTempStorageData(Context context, List<String> infoList) {
        if (infoList == null) {
            return;
        }
        IFCacheManager cacheManager = new IFCacheManager(context);
        // Each entry is parsed on its own, so one that fails to parse is logged and skipped while
        // the rest are still deleted.
        for (String info : infoList) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                JSONArray array = jsonObject.optJSONArray("data");
                // Entries without a non-empty data array are skipped; the row to delete is found
                // by the entry id plus the title of the first data element.
                if (array != null && array.length() > 0) {
                    JSONObject subObject = array.optJSONObject(0);
                    cacheManager.deleteTempStorage(context,
                            IFBaseFSConfig.getCurrentUrl(),
                            IFBaseFSConfig.getCurrentUser(),
                            jsonObject.optString("entryid"),
                            subObject.optString("title"));
                }
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
        cacheManager.closeDB();
    }

    private static JSONArray constructData(List<String> infoList) {
        // A null or empty list yields a new empty array.
        if (infoList != null && !infoList.isEmpty()) {
            ArrayList<JSONObject> objectList = new ArrayList<JSONObject>();
            JSONArray objectArray = new JSONArray();
            for (String info : infoList) {
                JSONObject object = null;
                try {
                    object = new JSONObject(info);
                } catch (JSONException e) {
                    IFLogger.error(e.getMessage());
                }
                if (null != object) {
                    // Strings that fail to parse are logged and dropped.
                    add2Objects(object, objectList);
                }
            }
            for (JSONObject object : objectList) {
                objectArray.put(object);
            }
            return objectArray;
        }
        return new JSONArray();
    }

    /**
     * Entries with an empty entryid are dropped. The list is searched from its end, so the last
     * entry with the same entryid is the one merged into; it is then removed and appended, which
     * moves it to the end. Example: the list [A1, B1] plus a new A2 gives [B1, A1+A2].
     */
    private static void add2Objects(JSONObject object, List<JSONObject> array) {
        boolean replaceFlag = false;
        JSONObject objectInArray = null;
        int index = 0;
        if (object != null && array != null) {
            String entryID = object.optString("entryid");
            if (IFStringUtils.isEmpty(entryID)) {
                return;
            }
            int size = array.size();
            while (size-- > 0) {
                objectInArray = array.get(size);
                if (objectInArray != null && IFComparatorUtils.equals(entryID, objectInArray.optString("entryid"))) {
                    objectInArray = mergeData(objectInArray, object);
                    index = size;
                    replaceFlag = true;
                    break;
                }


            }
            if (!replaceFlag) {
                array.add(object);
            } else {
                array.remove(index);
                array.add(objectInArray);
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Appends object2's data items to object1's data array, reading object2 from its last item to
     * its first, and writes the array back into object1, which is changed in place and returned.
     * Example: [a] merged with [b, c] becomes [a, c, b]. If object2 has no data array, object1
     * comes back unchanged.
     */
    private static JSONObject mergeData(JSONObject object1, JSONObject object2) {
        if (object1 != null && object2 != null) {
            JSONArray array1 = object1.optJSONArray("data");
            if (array1 == null) {
                // The new array is stored in object1 only when object2 has data to add.
                array1 = new JSONArray();
            }
            JSONArray array2 = object2.optJSONArray("data");
            if (array2 != null) {
                int size = array2.length();
                while (size-- > 0) {
                    array1.put(array2.optJSONObject(size));
                }
                try {
                    object1.put("data", array1);
                } catch (JSONException e) {
                    IFLogger.error(e.getMessage());
                }
            }
            return object1;
        }
        // Only reached when an argument is null; add2Objects always passes two non-null objects.
        return new JSONObject();
    }

}

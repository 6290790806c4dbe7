package com.fr.android.utils;

import com.fr.android.ifbase.IFStringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 值依赖: 控件的 valueDependence 列出它的值所依赖的控件, 这些控件变化后要从服务器重新取它的值
 */
public class IFValueDependenceHelper extends IFDependenceHelper {

    /**
     * Registers the widget named in options under every source of its "valueDependence". A leading
     * "$" on a source is dropped.
     */
    @Override
    public void addDependence(JSONObject options) {
        addDependence(this, options, "valueDependence");
    }

    static void addDependence(IFDependenceHelper helper, JSONObject options, String key) {
        if (options == null) {
            return;
        }
        String widgetName = options.optString("widgetName");
        JSONArray array = options.optJSONArray(key);
        int len = array == null ? 0 : array.length();
        for (int i = 0; i < len; i++) {
            String source = array.optString(i);
            if (IFStringUtils.isNotEmpty(source) && source.startsWith("$")) {
                source = source.substring(1);
            }
            helper.addDependence(source, widgetName);
        }
    }
}

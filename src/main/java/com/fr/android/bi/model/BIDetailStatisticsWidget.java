/*
 * Models a detail-table widget: parseJSON fills the inherited widget fields from a config object
 * and toJSONObject writes them back in the same shape. The details array supplies both element
 * names and statistics elements. Linkage to other widgets comes only from the parent_widget
 * entries, and this widget reports no linked sub-widgets.
 */
package com.fr.android.bi.model;

import android.graphics.Rect;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BIDetailStatisticsWidget extends BIStatisticsWidget {

    public Object targetElement;

    /**
     * Config must hold view and bounds objects, since their fields are read without null checks;
     * mobileType is fixed to 12 whatever the config says.
     */
    @Override
    public void parseJSON(JSONObject config) {
        this.name = config.optString("name");
        JSONObject view = config.optJSONObject("view");
        this.type = view.optInt("type");
        this.mobileType = 12;
        this.xDimensionsView = view.optJSONArray("dimensions");
        Object parentWidgets = config.opt("parent_widget");
        // A single parent name is wrapped as a one-entry array of {"widget_name": name} so
        // matchedWidgetLink treats both forms alike; any other type leaves bindInfoArray as it
        // was.
        if(parentWidgets instanceof String) {
            this.bindInfoArray = new JSONArray();
            JSONObject item = new JSONObject();
            try {
                item.put("widget_name", (String)parentWidgets);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
            bindInfoArray.put(item);
        } else if (parentWidgets instanceof JSONArray){
            this.bindInfoArray = (JSONArray)parentWidgets;
        }
        this.targetElement = config.opt("target_element");
        // "details" may come back null; getAllElements and getStatisticsElements then yield
        // empty arrays.
        this.dimensions = config.optJSONArray("details");
        if (xDimensionsView == null){
            this.xDimensionsView = new JSONArray();
        }
        Object drillInfor = config.opt("drill_target");
        if(drillInfor instanceof JSONArray){
            this.drillValueArray = (JSONArray)drillInfor;
        }
        JSONObject bounds = config.optJSONObject("bounds");
        // Rect takes left, top, right, bottom, so w and h land in right and bottom; toJSONObject
        // reads them from there, so x 10 and w 200 round-trip as 10 and 200.
        this.widgetBounds = new Rect(bounds.optInt("x"), bounds.optInt("y"), bounds.optInt("w"), bounds.optInt("h"));
        this.initialized = true;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject config = new JSONObject();
        JSONObject bounds = new JSONObject();
        try {
            bounds.put("x", widgetBounds.left);
            bounds.put("y", widgetBounds.top);
            bounds.put("w", widgetBounds.right);
            bounds.put("h", widgetBounds.bottom);
            config.put("bounds", bounds);

            config.put("name", name);
            if(bindInfoArray != null) {
                config.put("parent_widget", bindInfoArray);
            }
            if(drillValueArray != null) {
                config.put("drill_target", drillValueArray);
            }
            // client must be non-null when serializing.
            config.put("page", client.page);
            JSONObject view = new JSONObject();
            view.put("type", type);
            view.put("dimensions", xDimensionsView);
            config.put("view", view);
            if(targetElement != null) {
                config.put("target_element", targetElement);
            }
            // When dimensions is null, org.json's put removes the details key rather than writing
            // a null.
            config.put("details", dimensions);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return config;
    }

    @Override
    public List<BIStatisticsWidget> linkSubWidgetsByName(String n, JSONArray value) {
        // Always a fresh empty list: detail widgets drive no sub-widgets.
        return new ArrayList<BIStatisticsWidget>();
    }

    @Override
    public JSONArray getAllElements(int position, String key) {
        JSONArray result = new JSONArray();
        // Collects each detail's name in order; position and key do not affect the result.
        for(int i = 0; dimensions != null && i < dimensions.length(); i++){
            JSONObject ob = dimensions.optJSONObject(i);
            result.put(ob.optString("name"));
        }
        return result;
    }

    @Override
    public JSONArray getSelectedElements(int position){
        // Returns the field itself, so changes by the caller alter this widget's view dimensions.
        return this.xDimensionsView;
    }

    /**
     * 是否匹配联动
     * @param widgetName 联动的widget名字
     * @param targetName 被关联的widget名字
     * @return 是否匹配
     */
    @Override
    public boolean matchedWidgetLink(String widgetName, String targetName){
        // The match depends only on widgetName against each widget_name entry; the first equal
        // entry returns true.
        if (bindInfoArray == null) {
            return false;
        }
        for(int i = 0; i < bindInfoArray.length(); i++) {
            JSONObject info = bindInfoArray.optJSONObject(i);
            String bindWidgetName = info.optString("widget_name");
            if(IFComparatorUtils.equals(widgetName, bindWidgetName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public JSONArray getStatisticsElements() {
        JSONArray array = new JSONArray();
        for(int i = 0; dimensions != null && i < dimensions.length(); i++) {
            JSONObject ob = dimensions.optJSONObject(i);
            // Details without a statistics_element object are skipped, so the result can be
            // shorter than details.
            JSONObject element = ob.optJSONObject("statistics_element");
            if(element != null) {
                array.put(element);
            }
        }
        return array;
    }
}

/*
 * Builds the parameter list from a JSON object whose widgetList array describes one widget per
 * entry. initUI turns each entry into a reduced options object and then into an IFParameter
 * through IFParameterFactory. It hands the whole list, with the sessionID, to an IFParaListAdapter
 * that backs this list view.
 */
package com.fr.android.parameter.ui;

import android.content.Context;

import com.fr.android.parameter.convert.IFParameter;
import com.fr.android.parameter.convert.IFParameterFactory;
import com.fr.android.parameter.data.IFParaListAdapter;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 参数UI
 *
 */
public class IFParameterList4BI extends IFParameterList {

    public IFParameterList4BI(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject jo, String reportUrl) {
        super(context, jsCx, scope, jo);
    }

    @Override
    protected void initUI(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject jo) {
        this.parameters = new ArrayList<>();
        JSONArray paraWidgetList = jo.optJSONArray("widgetList");
        String sessionID = jo.optString("sessionID");
        for (int i = 0; i < paraWidgetList.length(); i++) {
            JSONObject tempJSON = paraWidgetList.optJSONObject(i);
            // Each parameter is created with the entry's label and the entry's sessionID, so every
            // widget shares one session.
            JSONObject widgetOptions = this.getWidgetOptions(tempJSON);
            IFParameter parameter = IFParameterFactory.createParameter(this.getContext(), jsCx, scope, tempJSON.optString("label"), widgetOptions, sessionID);
            this.parameters.add(parameter);
        }
        // The adapter receives the same parameters list object that this class fills, and it is
        // given this list UI only after setAdapter has been called.
        adapter = new IFParaListAdapter(context, jsCx, scope, sessionID, this.parameters);
        this.setAdapter(adapter);
        adapter.setParaListUI(this);
    }

    /**
     * Returns null for a null entry. Otherwise the keys are renamed (config becomes field, name
     * becomes widgetName), and any missing key becomes an empty string through optString.
     */
    private JSONObject getWidgetOptions(JSONObject jo) {
        JSONObject tempJSON = new JSONObject();
        if(jo == null){
            return null;
        }
        try {
            tempJSON.put("type", jo.optString("type"));
            tempJSON.put("value", jo.optString("value"));
            tempJSON.put("field", jo.optString("config"));
            tempJSON.put("foreignTable", jo.optString("foreignTable"));
            tempJSON.put("rank", jo.optString("rank"));
            tempJSON.put("widgetName", jo.optString("name"));
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return tempJSON;
    }
    
}

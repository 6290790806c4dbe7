/*
 * Parameter widget whose value is a JSON object rather than a string. initTypeAttr reads it from
 * the options' "value", given as an object or as JSON text; setValue and setRealValue parse
 * strings into it, and setValueWithJson and getJsonValue read and write it directly. The string
 * getters return a single space, and the indexed getter and setter of the multi-editor interface
 * do nothing.
 */
package com.fr.android.parameter.convert;

import android.content.Context;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.IFWidget4MultiEditor;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFParameter4BIBase extends IFParameter implements IFWidget4MultiEditor {
    private JSONObject widgetValue;
    public IFParameter4BIBase(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String label, JSONObject options, String sessionID) {
        super(context, jsCx, parentScope, label, options, sessionID);
    }

    protected void initTypeAttr() {
        if(!(this.initOptions == null)) {
            // Overrides the flags initBaseAttr read, so this widget is always enabled and visible,
            // and its label becomes widgetName.
            this.enable = true;
            this.visible = true;
            this.label = initOptions.optString("widgetName");
            this.widgetValue = initOptions.optJSONObject("value");
            if (this.widgetValue == null) {
                String widgetString = initOptions.optString("value");//value也可能以字符串形式保存
                if (IFStringUtils.isNotEmpty(widgetString)) {
                    try {
                        // Text that is not valid JSON is logged, and widgetValue stays null.
                        this.widgetValue = new JSONObject(widgetString);
                    } catch (JSONException e) {
                        IFLogger.error(e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public String getValue(){
        return " ";
    }

    @Override
    public void setValue(String value){
        // Strings go to setRealValue, so checkDataValues never runs and the inherited value and
        // label fields stay unchanged.
        this.setRealValue(value);
    }

    @Override
    public String getRealValue(){
        return " ";
    }

    @Override
    public void setRealValue(String value){
        // Empty input keeps the previous JSON, and invalid JSON is logged and keeps it too.
        if(IFStringUtils.isNotEmpty(value)) {
            try {
                widgetValue = new JSONObject(value);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
    }

    @Override
    public int getImageID(Context context) {
        return 0;
    }

    @Override
    public void setValueWithJson(JSONObject jsonObject) {
        this.widgetValue = jsonObject;
    }

    @Override
    public JSONObject getJsonValue() {
        return this.widgetValue;
    }

    @Override
    public void setValue(String value, int index) {
    }

    @Override
    public String getValue(int index) {
        return null;
    }
}

/*
 * Multi-select parameter built on IFParameterUseData. It reads returnArray and the start and end
 * symbols from its options, then maps the raw value through readValueFromOption and
 * readRealValueFromOption: directly when returnArray is set, and otherwise only after stripping
 * the surrounding symbols. isReturnArray reports the flag to callers.
 */
package com.fr.android.parameter.convert;

import android.content.Context;

import com.fr.android.stable.IFResourceUtil;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFParameterCheckBoxGroup extends IFParameterUseData {

    private String startSymbol, endSymbol;
    private boolean returnArray;

    public IFParameterCheckBoxGroup(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String label, JSONObject options, String sessionID) {
        super(context, jsCx, parentScope, label, options, sessionID);
    }


    @Override
    public void initTypeAttr() {
        super.initTypeAttr();
        if (this.initOptions != null) {
            this.initOptions.optJSONArray("valueDependence");
            // Defaults to false when the option is missing.
            this.returnArray = this.initOptions.optBoolean("returnArray", false);
            this.endSymbol = initOptions.optString("endSymbol");
            this.startSymbol = initOptions.optString("startSymbol");
            String s = this.initOptions.optString("value");
            this.value = s;
            this.realValue = s;
            this.mobileLabel = s;
            this.checkValues();
            // The label is first set to the raw string, then replaced by the value checkValues
            // produced.
            this.mobileLabel = this.value;
        }
    }

    protected void checkValues() {
        if (this.returnArray) {
            this.value = readValueFromOption(this.value);
            this.realValue = readRealValueFromOption(this.realValue);
        } else {
            // value不是数组时，去掉首尾符号后再取值
            if (value.startsWith(startSymbol) && value.endsWith(endSymbol)) {
                // For example, with startSymbol "[", endSymbol "]" and value "[a,b]": start is 1,
                // end is 5-1=4, and tmpValue is "a,b". Empty symbols match any value and strip
                // nothing, and a value without the symbols stays raw.
                int start = startSymbol.length();
                int end = value.length() - endSymbol.length();
                String tmpValue = value.substring(start, end);
                this.value = readValueFromOption(tmpValue);
                this.realValue = readRealValueFromOption(tmpValue);
            }
        }
    }

    @Override
    public int getImageID(Context context) {
        return IFResourceUtil.getDrawableId(context, "icon_check_normal");
    }

    @Override
    public boolean isReturnArray() {
        return this.returnArray;
    }

}

/*
 * Converts single-choice combo parameters through the text/value pairs in controlAttr's "data".
 * convertValue4Label maps a real value to its text for the label, and convertValue maps a chosen
 * text back to its value. In both, input with no match falls back to the value the caller passed.
 */
package com.fr.android.parameter.convert;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFComboParameterConverter extends IFAbstractParameterConverter {
    @Override
    public String convertValue4Label(String value, String realValue, JSONObject options) {
        boolean success = false;
        if (IFStringUtils.isNotEmpty(realValue)) {
            JSONObject control = options.optJSONObject("controlAttr");
            if (control != null) {
                Map<String, String> keyMap = new HashMap<String, String>();
                JSONArray data = control.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    JSONObject dataUnit;
                    for (int i = 0; i < data.length(); i++) {
                        dataUnit = data.optJSONObject(i);
                        if (dataUnit != null) {
                            keyMap.put(dataUnit.optString("value"), dataUnit.optString("text"));
                        }
                    }
                    // Example: data [{"value":"1","text":"A"}] with realValue "1" returns "A". A
                    // realValue of "9" leaves success false, so value is returned.
                    String text = keyMap.get(realValue);
                    if (IFStringUtils.isEmpty(text)) {
                        text = realValue;
                    } else {
                        success = true;
                        realValue = text;
                    }
                }
            }
        }
        return success ? realValue : value;
    }

    @Override
    public String convertValue(String value, JSONObject options) {
        JSONObject ctrl = options.optJSONObject("controlAttr");
        if (ctrl == null) {
            return value;
        }
        JSONArray data = ctrl.optJSONArray("data");
        if (data == null || data.length() == 0) {
            return value;
        }
        JSONObject unit = null;
        // When texts repeat, the first data entry whose text equals value decides the result.
        for (int i = 0; i < data.length(); i++) {
            unit = data.optJSONObject(i);
            if (unit != null && IFComparatorUtils.equals(unit.optString("text"), value)) {
                return unit.optString("value");
            }
        }
        // The base class returns value unchanged.
        return super.convertValue(value, options);
    }
}

/*
 * Builds a label from a JSON real value of the form {"value":[...]}, joining its non-empty entries
 * with commas. Empty input, or JSON without a "value" array, gives an empty string; a parse error
 * is logged and also gives an empty string.
 */
package com.fr.android.parameter.convert;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFTextConverter4BI extends IFTagComboBoxParameterConverter {
    @Override
    public String convertValue4Label(String value, String realValue, JSONObject options) {
        String displayValue = "";
        if (IFStringUtils.isNotEmpty(realValue)) { //eg: {"value":["sample"]}
            try {
                JSONObject valueObject = new JSONObject(realValue);
                JSONArray valueRealObject = valueObject.optJSONArray("value");

                if (valueRealObject != null) {
                    for (int i = 0; i < valueRealObject.length(); i++) {
                        if (IFStringUtils.isNotEmpty(valueRealObject.optString(i))) {
                            // A comma goes in only once something is already present:
                            // {"value":["a","","b"]} gives "a,b".
                            displayValue += displayValue.length() > 0 ? "," : "";
                            displayValue += valueRealObject.optString(i);
                        }
                    }
                }
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }

        return displayValue;
    }
}

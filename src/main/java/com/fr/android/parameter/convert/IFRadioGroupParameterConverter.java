/*
 * Builds a radio group's label by looking the real value up in controlAttr.data's value-to-text
 * pairs and returning the matching text. options must not be null when realValue is non-empty.
 */
package com.fr.android.parameter.convert;

import com.fr.android.ifbase.IFStringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RadioGroup的值转换
 *
 */
public class IFRadioGroupParameterConverter extends IFAbstractParameterConverter {
    @Override
    public String convertValue4Label(String value, String realValue, JSONObject options) {
        boolean isChanged = false;
        if(IFStringUtils.isNotEmpty(realValue)){
            JSONObject controlAttr = options.optJSONObject("controlAttr");
            if(controlAttr != null){
                Map<String, String> replaceMap = new HashMap<String, String>();
                JSONArray da = controlAttr.optJSONArray("data");
                if(da != null && da.length() > 0){

                    for (int i = 0; i < da.length(); i++) {
                        JSONObject dataObj = da.optJSONObject(i);
                        if(dataObj != null){
                            replaceMap.put(dataObj.optString("value"), dataObj.optString("text"));
                        }
                    }

                    String next = replaceMap.get(realValue);
                    if(IFStringUtils.isEmpty(next)){
                        next = realValue;
                    }else{
                        isChanged = true;
                    }
                    realValue = next;
                }
            }
        }

        // Example with data [{value "1", text "Yes"}]: realValue "1" gives "Yes". realValue "9"
        // has no match, so the given value is returned, not "9"; empty or missing data does the
        // same.
        return isChanged ? realValue : value;
    }
}

/*
 * Gives a checkbox's display value. A non-empty value passes through. Otherwise the result is
 * "true" when the options' "value" is boolean true or its string matches "true" through
 * IFUIHelper.equalsNoCap, and "false" for anything else, including a missing key.
 */
package com.fr.android.parameter.convert;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.utils.IFUIHelper;

import org.json.JSONObject;

public class IFCheckboxParameterConverter extends IFAbstractParameterConverter {
    @Override
    public String convertValue(String value, JSONObject options) {
        if (IFStringUtils.isNotEmpty(value)) {
            return value;
        }
        if (options.optBoolean("value") || IFUIHelper.equalsNoCap(options.optString("value"), "true")) {
            return "true";
        }
        return "false";
    }
}

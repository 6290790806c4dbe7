/*
 * Converts date-time parameters whose stored value is an object holding "date_milliseconds". Text
 * from the user is parsed with the options' "format" (default yyyy-MM-dd), and then without a
 * format, into epoch milliseconds stored under that key. Display reads the milliseconds back and
 * formats them with the same pattern, and the real value is that same display string.
 */
package com.fr.android.parameter.convert;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFLogger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IFDateTimeParameterConverter extends IFAbstractParameterConverter {

    @Override
    public JSONObject convertPara(JSONObject options) {
        String value = "";
        JSONObject valueObject = options.optJSONObject("value");
        if (valueObject != null) {
            try {
                value = String.valueOf(valueObject.optLong("date_milliseconds"));
            } catch (Exception e) {
                IFLogger.error(e.getMessage());
            }
        }
        return options;
    }

    @Override
    public JSONObject convertPara(String value, String realValue, JSONObject options) {
        if (options != null) {
            if (IFStringUtils.isNotEmpty(value)) {
                // Text that parses as a date becomes its millisecond string. Text that parses
                // neither way is left as it is for Long.parseLong below.
                value = reconvertValue4JSON(value, options);
            }
            JSONObject valueJSONObject = new JSONObject();
            try {
                if (IFStringUtils.isNotBlank(value)) {
                    long timeInMs = 0;
                    try {
                        // A non-numeric string is logged and stored as 0.
                        timeInMs = Long.parseLong(value);
                    } catch (Exception e) {
                        IFLogger.error(e.getMessage());
                    }
                    valueJSONObject.put("date_milliseconds", timeInMs);
                } else {
                    // Blank input stores an empty string under the key instead of a number.
                    valueJSONObject.put("date_milliseconds", "");
                }
                // The options' "value" is replaced by the new object, and the previous one is
                // dropped.
                options.put("value", valueJSONObject);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
        return options;
    }

    public String reconvertValue4JSON(String value, JSONObject options) {
        if (IFStringUtils.isNotEmpty(value)) {
            // The explicit format is tried first, and the formatless IFUIHelper.parseDate overload
            // is the fallback. Input that neither accepts is returned unchanged.
            String format = options.optString("format", "yyyy-MM-dd");
            Date date = IFUIHelper.parseDate(value, format);
            if (date == null) {
                date = IFUIHelper.parseDate(value);
            }
            if (date != null) {
                value = String.valueOf(date.getTime());
            }
        }
        return value;
    }

    @Override
    public String convertValue(String value, JSONObject options) {
        String format = options.optString("format", "yyyy-MM-dd");
        JSONObject valueJSONObject = options.optJSONObject("value");
        String valueStr = options.optString("value");
        // With neither an object nor non-blank text, the display is empty.
        if (valueJSONObject == null && IFStringUtils.isBlank(valueStr)) {
            return "";
        }
        if (valueJSONObject == null) {
            // A plain string value that has not been turned into an object is shown as it is.
            return valueStr;
        }
        // A missing key gives 0 through optLong.
        long timeInMs = valueJSONObject.optLong("date_milliseconds");
        return IFUIHelper.getTimeStr(format, timeInMs);
    }

    @Override
    public String convertRealValue(String value, JSONObject options) {
        return convertValue(value, options);
    }
}

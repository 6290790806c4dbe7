/*
 * Converts values for a multi-select combo box, where several values are held in one
 * delimiter-joined string. For display the delimiter becomes "、", and for labels each real value
 * is mapped to its text. convertPara(options) reads the value, derives the real value, strips one
 * leading delimiter and writes both back into options.
 */
package com.fr.android.parameter.convert;

import com.fr.android.ifbase.IFStableUtils;
import com.fr.android.ifbase.IFStringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下拉复选框的值转换
 *
 */
public class IFTagComboBoxParameterConverter extends IFAbstractParameterConverter {
    @Override
    public JSONObject convertPara(JSONObject options) {
        // The real value is read from options, not derived from value.
        String value = readValueFromOption(options);
        String realValue = convertRealValue(value, options);
        convertPara(value, realValue, options);
        return options;
    }

    @Override
    public JSONObject convertPara(String value, String realValue, JSONObject options) {
        if (options != null) {
            // 去掉值开头多余的分隔符
            if (IFStringUtils.isNotEmpty(value)) {
                String delimiter = options.optString("delimiter");
                // Strips one leading delimiter, e.g. ",a,b" becomes "a,b"; a value that is only
                // the delimiter is kept.
                if (value.startsWith(delimiter) && value.length() > delimiter.length()) {
                    value = value.substring(delimiter.length());
                }
            }
            writeValue2Option(value, realValue, options);
        }

        return options;
    }

    @Override
    public String reconvertValue(String value, JSONObject controlAttr) {
        // Replaces each literal delimiter, e.g. "a,b" becomes "a、b".
        return value.replace(getDelimiter(controlAttr), "、");
    }

    @Override
    public String convertValue(String value, JSONObject controlAttr) {
        // The value argument is ignored; the string comes from controlAttr.
        String str = readValueFromOption(controlAttr);
        if (IFStringUtils.isNotEmpty(str)) {
            // split treats the delimiter as literal text and drops trailing empty parts.
            String[] value_ = str.split(Pattern.quote(getDelimiter(controlAttr)));
            str = IFStableUtils.join(value_, "、");
        }

        return str;
    }

    @Override
    public String convertRealValue(String value, JSONObject options) {
        return readRealValueFromOption(options);
    }

    @Override
    public String convertValue4Label(String value, String realValue, JSONObject options) {
        boolean isChanged = false;
        if (IFStringUtils.isNotEmpty(realValue)) {
            String delimiter = getDelimiter(options);
            JSONObject controlAttr = options.optJSONObject("controlAttr");
            if (controlAttr != null) {
                Map<String, String> replaceMap = new HashMap<String, String>();
                JSONArray da = controlAttr.optJSONArray("data");
                if (da != null && da.length() > 0) {
                    // Splits realValue on the literal delimiter, then maps each part from value to
                    // text, keeping parts with no match.
                    String[] values = realValue.split(Pattern.quote(delimiter));
                    realValue = "";
                    for (int i = 0; i < da.length(); i++) {
                        JSONObject dataObj = da.optJSONObject(i);
                        if (dataObj != null) {
                            replaceMap.put(dataObj.optString("value"), dataObj.optString("text"));
                        }
                    }

                    for (String str : values) {
                        String next = replaceMap.get(str);
                        if (IFStringUtils.isEmpty(next)) {
                            next = str;
                        } else {
                            isChanged = true;
                        }
                        // Each part is prefixed with the delimiter, and the one extra leading copy
                        // is removed below.
                        realValue = realValue + delimiter + next;
                    }

                }
            }

            // Example with data {1:A, 2:B} and delimiter ",": "1,3" builds ",A,3", trimmed to
            // "A,3". If no part matched, the given value is returned instead.
            if(realValue.startsWith(delimiter) && realValue.length() > delimiter.length()) {
                realValue = realValue.substring(delimiter.length(), realValue.length());
            }
        }


        return isChanged ? realValue : value;
    }

}

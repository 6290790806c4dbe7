/*
 * Handles checkbox-group parameters, whose values are several entries joined by the widget
 * delimiter. For display, the entries are re-joined with the ideographic comma U+3001. Labels are
 * built by mapping each real value to its text through the controlAttr data pairs. Real values are
 * read back through the base class's text-to-value lookup, and convertPara writes the pair after
 * stripping a leading delimiter.
 */
package com.fr.android.parameter.convert;

import com.fr.android.ifbase.IFStableUtils;
import com.fr.android.ifbase.IFStringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFCheckboxGroupParameterConverter extends IFAbstractParameterConverter {

    @Override
    public JSONObject convertPara(JSONObject options) {
        // The display value is read first. The real value is then taken from controlAttr on its
        // own, because convertRealValue does not use the value passed in.
        String value = readValueFromOption(options);
        // 获取realValue
        String realValue = convertRealValue(value, options);
        convertPara(value, realValue, options);
        return options;
    }

    @Override
    public JSONObject convertPara(String value, String realValue, JSONObject options) {
        if (options != null) {
            if (IFStringUtils.isNotEmpty(value)) {
                //去掉value多余的分隔符
                String delimiter = options.optString("delimiter");
                // Example: ",a,b" becomes "a,b". The length check keeps a value that is only the
                // delimiter, such as ",".
                if (value.startsWith(delimiter) && value.length() > delimiter.length()) {
                    value = value.substring(delimiter.length());
                }
            }
            writeValue2Option(value, realValue, options);
        }
        return options;
    }

    @Override
    public String reconvertValue(String value, JSONObject options) {
        // String.replace is literal, so "a,b" becomes "a、b". Value must not be null.
        return value.replace(getDelimiter(options), "\u3001");
    }

    @Override
    public String convertValue(String value, JSONObject options) {
        // The value argument is ignored; the display text comes from options.
        String str = readValueFromOption(options);
        if (IFStringUtils.isNotEmpty(str)) {
            // split takes the delimiter as literal text.
            String[] valueList = str.split(Pattern.quote(getDelimiter(options)));
            str = IFStableUtils.join(valueList, "\u3001");
        }
        return str;
    }

    @Override
    public String convertRealValue(String value, JSONObject options) {
        return readRealValueFromOption(options);
    }

    @Override
    public String convertValue4Label(String value, String realValue, JSONObject options) {
        // Success turns true only when at least one entry maps to a non-empty text. Otherwise the
        // caller's value is returned.
        boolean success = false;
        if (IFStringUtils.isNotEmpty(realValue)) {
            String delimiter = getDelimiter(options);
            // Falls back to U+3001 when realValue already uses display joining, for example "1、2"
            // with delimiter ",".
            if (!realValue.contains(delimiter) && realValue.contains("\u3001")) {
                delimiter = "\u3001";
            }
            JSONObject control = options.optJSONObject("controlAttr");
            if (control != null) {
                Map<String, String> keyMap = new HashMap<String, String>();
                JSONArray data = control.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    String[] values = realValue.split(Pattern.quote(delimiter));
                    realValue = "";
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dataUnit = data.optJSONObject(i);
                        if (dataUnit != null) {
                            keyMap.put(dataUnit.optString("value"), dataUnit.optString("text"));
                        }
                    }
                    for (String str : values) {
                        String text = keyMap.get(str);
                        if (IFStringUtils.isNotEmpty(text)) {
                            success = true;
                            // Each part is prefixed by the delimiter, and the leading one is
                            // stripped below. Example: map {1=A, 2=B} with realValue "1,3" builds
                            // ",A,3" and then "A,3", with success true.
                            realValue = realValue + delimiter + text;
                        } else {
                            realValue = realValue + delimiter + str;
                        }
                    }
                }
            }
            //去掉realValue多余的分隔符
            if (realValue.startsWith(delimiter) && realValue.length() > delimiter.length()) {
                realValue = realValue.substring(delimiter.length(), realValue.length());
            }
        }
        return success ? realValue : value;
    }


}

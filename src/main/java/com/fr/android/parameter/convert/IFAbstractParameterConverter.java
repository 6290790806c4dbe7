/*
 * Converts parameter form-widget values between the text a user sees and the real value kept in a
 * JSON options object. Reading starts from "controlAttr". When it is present, a "value" string is
 * split into entries, as a JSON array first and by the delimiter second, and each entry is looked
 * up in a map built from the "data" array of text/value pairs. When it is absent, the top-level
 * "value" is joined with the delimiter. Writing stores value and realValue at the top level and,
 * when "controlAttr" exists, inside it as well, so reads from either level see the same data.
 * Subclasses override the pass-through hooks for specific widget kinds, and the delimiter defaults
 * to a comma throughout.
 */
package com.fr.android.parameter.convert;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.ui.widget.IFParaWidgetEditorFactory;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IFAbstractParameterConverter implements IFParameterConverter {

    @Override
    public String convertValue4Label(String value, String realValue, JSONObject options) {
        return value;
    }

    @Override
    public String convertValue(String value, JSONObject options) {
        return value;
    }

    @Override
    public String convertRealValue(String value, JSONObject options) {
        // The value argument is ignored; the real value is rebuilt from options alone.
        return readRealValueFromOption(options);
    }

    @Override
    public String reconvertValue(String value, JSONObject options) {
        return value;
    }

    @Override
    public JSONObject convertPara(JSONObject options) {
        return options;
    }

    @Override
    public JSONObject convertPara(String value, String realValue, JSONObject options) {
        if (options != null) {
            // Null options come back as null with nothing written.
            writeValue2Option(value, realValue, options);
        }
        return options;
    }

    @Override
    public String convertToShortPath(String value) {
        return value;
    }

    /**
     * 从option里读取表单元素的控件数据 根据控件数据的对应关系, 从value里得到表单元素显示数据
     *
     * @param options 表单元素属性集合
     *
     * @return 表单元素的显示数据
     */
    @Override
    public String readValueFromOption(JSONObject options) {
        // Options must not be null, because optJSONObject is called on it directly.
        JSONObject controlObject = options.optJSONObject("controlAttr");
        String value = "";
        String delimiter = options.optString("delimiter", ",");
        if (controlObject == null) {
            value = getValueFromOption(options);
        } else {
            // Unlike readRealValueFromOption, the entries come from the top-level "value" and not
            // from inside controlAttr.
            String valueArray = options.optString("value");
            JSONArray data = controlObject.optJSONArray("data");
            if (IFStringUtils.isNotEmpty(valueArray)) {
                if (data != null && data.length() > 0) {
                    Map<String, String> keyMap = getDataMap4ShowValue(data);
                    List<String> valueList = createValueList(valueArray, delimiter);
                    // Example: data [{"value":"1","text":"A"},{"value":"2","text":"B"}] with value
                    // "1,2" gives keyMap {1=A, 2=B}, list [1, 2] and the result "A,B". An entry
                    // that is already a text, such as "B", is kept through the text list, and an
                    // entry matching neither is dropped.
                    value = findValueFromMap(valueList, delimiter, keyMap, getOptionTextList(data));
                } else {
                    value = valueArray;
                }
            } else {
                value = valueArray;
            }
        }
        return value;
    }


    /**
     * 把options里的值转化成List, 先按JSON数组解析, 失败时按分隔符拆分
     */
    private List<String> createValueList(String valueArray, String delimiter){
        List<String> valueList = new ArrayList<String>();
        try {
            // A string such as ["a","b"] parses as a JSON array; "a,b" throws and falls through to
            // the split branch.
            JSONArray value = new JSONArray(valueArray);
            int size = value == null ? 0 : value.length();
            for (int i = 0; i < size; i++) {
                valueList.add(value.optString(i));
            }
        } catch (Exception e) {
            // Pattern.quote makes the delimiter literal, so "|" or "." split as plain text rather
            // than as regex syntax.
            String[] values = valueArray.split(Pattern.quote(delimiter));
            int size = values == null ? 0 : values.length;

            for (int i = 0; i < size; i++) {
                valueList.add(values[i]);
            }
        }
        return valueList;
    }

    /**
     * 从option里读取表单元素的控件数据 根据控件数据的对应关系, 从value里得到表单元素真实数据
     *
     * @param options 表单元素的属性集合
     *
     * @return 表单元素的真实数据
     */
    public String readRealValueFromOption(JSONObject options) {
        // Options must not be null. Entries come from controlAttr's own "value", and the map runs
        // from text back to value.
        JSONObject controlObject = options.optJSONObject("controlAttr");
        String value = "";
        String delimiter = options.optString("delimiter", ",");
        if (controlObject == null) {
            value = getValueFromOption(options);
        } else {
            String opValue = controlObject.optString("value");
            JSONArray data = controlObject.optJSONArray("data");
            if (IFStringUtils.isNotEmpty(opValue)) {
                if (data != null && data.length() > 0) {
                    Map<String, String> keyMap = getDataMap4RealValue(data);
                    List<String> valueList = createValueList(opValue, delimiter);
                    // Example: data [{"value":"1","text":"A"}] with controlAttr value "A" gives
                    // keyMap {A=1} and the result "1". An entry "1" that is already a value is
                    // kept through the value list.
                    value = findValueFromMap(valueList, delimiter, keyMap, getOptionValueList(data));
                } else {
                    value = opValue;
                }
            } else {
                value = opValue;
            }
        }
        return value;
    }

    /**
     * 从option里读取表单元素的控件数据, 数组形式的value按分隔符拼接成字符串,
     * 比如 ["a","b","c"] 拼成 "a,b,c"
     *
     * @param options 表单元素的属性集合
     *
     * @return 拼接后的value
     */
    protected String getValueFromOption(JSONObject options) {
        String value = "";
        String delimiter = options.optString("delimiter", ",");
        JSONArray valueArray = options.optJSONArray("value");
        // Example: value ["a", 3] with delimiter ";" gives "a;3". The index check stops a trailing
        // delimiter from being added after the last element.
        if (valueArray != null && valueArray.length() > 0) {
            for (int t = 0; t < valueArray.length(); t++) {
                value += valueArray.opt(t);
                if (t < valueArray.length() - 1) {
                    value += delimiter;
                }
            }
        } else {
            value = options.optString("value");
        }
        return value;
    }

    /**
     * 拼装通过表单元素options里取出显示值
     *
     * @param data 表单元素中存储的对应关系
     *
     * @return 真实值到显示值的映射
     */
    protected Map<String, String> getDataMap4ShowValue(JSONArray data) {
        // Data objects that repeat a "value" overwrite each other, so the later entry wins. A
        // missing key becomes "" through optString.
        Map<String, String> keyMap = new HashMap<String, String>();
        JSONObject dataUnit;
        for (int i = 0; i < data.length(); i++) {
            dataUnit = data.optJSONObject(i);
            if (dataUnit != null) {
                keyMap.put(dataUnit.optString("value"), dataUnit.optString("text"));
            }
        }
        return keyMap;
    }

    /**
     * 拼装通过表单元素options里取出真实值
     *
     * @param data options里的对应关系
     *
     * @return 得到的key-value对
     */
    protected Map<String, String> getDataMap4RealValue(JSONArray data) {
        // Reverse of getDataMap4ShowValue. Repeated texts keep the last value.
        Map<String, String> keyMap = new HashMap<String, String>();
        JSONObject dataUnit;
        for (int i = 0; i < data.length(); i++) {
            dataUnit = data.optJSONObject(i);
            if (dataUnit != null) {
                keyMap.put(dataUnit.optString("text"), dataUnit.optString("value"));
            }
        }
        return keyMap;
    }

    /**
     * Texts are kept in data order, and non-object entries are skipped. findValueFromMap uses this
     * list to keep entries that are already in text form.
     */
    private List<String> getOptionTextList(JSONArray data){
        List<String> textList = new ArrayList<String>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject dataUnit = data.optJSONObject(i);
            if (dataUnit != null) {
                textList.add(dataUnit.optString("text"));
            }
        }
        return textList;
    }

    /**
     * Values are kept in data order, and non-object entries are skipped. findValueFromMap uses
     * this list to keep entries that are already real values.
     */
    private List<String> getOptionValueList(JSONArray data){
        List<String> valueList = new ArrayList<String>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject dataUnit = data.optJSONObject(i);
            if (dataUnit != null) {
                valueList.add(dataUnit.optString("value"));
            }
        }
        return valueList;
    }

    /**
     * Each entry is mapped through keyMap. An entry with no non-empty mapping survives only if it
     * appears in list, and is otherwise dropped. Survivors keep valueList order and duplicates,
     * and are joined with delimiter.
     */
    protected String findValueFromMap(List<String> valueList, String delimiter, Map<String, String> keyMap,
                                      List<String> list) {
        String text;
        List<String> ends = new ArrayList<String>();
        for (int i = 0; i < valueList.size(); i++) {
            text = keyMap.get(valueList.get(i));
            if (IFStringUtils.isNotEmpty(text)) {
                ends.add(text);
            } else if (list.contains(valueList.get(i))) {
                ends.add(valueList.get(i));
            }
        }
        return IFStringUtils.join(delimiter, ends);
    }

    @Override
    public void writeValue2Option(String value, String realValue, JSONObject options) {
        // Null options are ignored.
        if (options == null) {
            return;
        }
        // Without controlAttr only the top level is written. With it, both levels get the same
        // pair, because readValueFromOption reads the top-level "value" while
        // readRealValueFromOption reads controlAttr's "value".
        JSONObject controlObject = options.optJSONObject("controlAttr");
        if (controlObject == null) {
            try {
                options.put("value", value);
                options.put("realValue", realValue);
            } catch (JSONException e) {
                // JSON failures are logged, not thrown, so keys written before the failure remain.
                IFLogger.error(e.getMessage());
            }
        } else {
            try {
                options.put("value", value);
                options.put("realValue", realValue);
                controlObject.put("value", value);
                controlObject.put("realValue", realValue);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
    }

    @Override
    public String handleDataBinding(String origin, JSONObject options) {
        // A null or empty origin is returned as it is.
        if (IFStringUtils.isEmpty(origin)) {
            return origin;
        }
        String result = origin;
        // For widgets that need a JSON array, a bare value is wrapped, so "a" becomes ["a"]. Text
        // that already holds both brackets is returned untouched.
        if (IFParaWidgetEditorFactory.needJSONArray(options)) {
            if (!origin.contains("[") || !origin.contains("]")) {
                return "[\"" + origin + "\"" + "]";
            } else {
                return origin;
            }
        }
        // Otherwise bracketed text is flattened. ["a","b"] loses its quotes and brackets and
        // becomes a,b, keeping the comma. [a,b] has its commas swapped for the widget delimiter,
        // so ";" gives a;b.
        if (origin.contains("[") && origin.contains("]")) {
            if (origin.contains("\"")) {
                result = result.replace("\"", "");
            } else {
                result = result.replace(",", options.optString("delimiter", ","));
            }
            result = result.replace("[", "");
            result = result.replace("]", "");
        }
        return result;
    }

    @Override
    public JSONArray generateDataArray(String value, String realValue) {
        return null;
    }

    @Override
    public String getDelimiter(JSONObject options) {
        // A missing "delimiter" gives a comma. Options must not be null.
        return options.optString("delimiter", ",");
    }
}

/*
 * Converts a parameter value between shown text and real value, using the option list in
 * controlAttr.data. setValue calls checkDataValues, which turns the input into display text
 * (value, mobileLabel) and then turns that text back into realValue. Each value is read as a JSON
 * array, or is split on the delimiter when it does not parse. addServerResultToJSON then writes
 * realValue under widgetName, either as an array or as a plain string. Without data, values are
 * only split and rejoined, with no mapping.
 */
package com.fr.android.parameter.convert;

import android.content.Context;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 含有data属性的参数转换
 *
 */
public abstract class IFParameterUseData extends IFParameter {
    /**
     * Option list from controlAttr.data: each entry is an object whose "value" is the real value
     * and whose "text" is the shown text. When this is null, values are only split and rejoined.
     */
    protected JSONArray data;
    protected String delimiter;
    /**
     * When true, findValueFromMap keeps only the first of repeated mapped entries.
     */
    protected boolean noRepeat;

    public IFParameterUseData(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String widgetName, JSONObject options, String sessionId) {
        super(context, jsCx, parentScope, widgetName, options, sessionId);
    }

    /**
     * The superclass sets up its own attributes first; with no initOptions, delimiter, noRepeat
     * and data are not touched here.
     */
    public void initTypeAttr() {
        super.initTypeAttr();

        if (initOptions != null) {
            // The delimiter defaults to ",". It is used for joining, and createValueList splits
            // on it as literal text.
            delimiter = initOptions.optString("delimiter", ",");
            noRepeat = initOptions.optBoolean("noRepeat");

            JSONObject controlArr = initOptions.optJSONObject("controlAttr");
            if (controlArr != null) {
                // A missing controlAttr or data leaves data null, which makes the conversions
                // below fall back to plain split-and-join.
                data = controlArr.optJSONArray("data");
            }
        }
    }

    public void setValue(String value) {
        this.value = value;
        // Re-deriving right away keeps value, realValue and mobileLabel in step with the new
        // input.
        checkDataValues();
    }

    public void setData(JSONArray jsonArray) {
        this.data = jsonArray;
    }

    /**
     * Order matters: value is first turned into display text, and realValue is then derived from
     * that text. Example with data {value "1", text "A"}: input "1" gives value "A", then
     * realValue "1".
     */
    protected void checkDataValues() {
        value = readValueFromOption(value);
        realValue = readRealValueFromOption(value);
        mobileLabel = value;
    }

    public void addServerResultToJSON(JSONObject returnJo) {
        if (returnJo == null) {
            return;
        }

        try {
            // isReturnArray picks the shape: a JSON array of real values, or the realValue string
            // as it is. Any exception is logged, not rethrown.
            if (isReturnArray()) {
                returnJo.put(widgetName, getServerUseJSONArray());
            } else {
                returnJo.put(widgetName, getserverUseString());
            }
        } catch (Exception e) {
            IFLogger.error("Error in addServerResultToJSON");
        }
    }


    /**
     * An empty realValue gives an empty array. With data, each item is mapped text-to-value again,
     * so items that are already real values pass through and unknown ones are dropped.
     */
    protected JSONArray getServerUseJSONArray() {
        JSONArray returnValue = new JSONArray();

        if (IFStringUtils.isNotEmpty(realValue)) {
            if (data == null) {
                List<String> valueList = createValueList(realValue);
                addListToJSONArray(returnValue, valueList);
            } else {
                Map<String, String> replaceMap = getDataMap4RealValue(data);
                List<String> oldValueList = createValueList(realValue);
                List<String> end = findValueFromMap(oldValueList, delimiter, replaceMap, getOptionValueList(data));
                addListToJSONArray(returnValue, end);
            }
        }

        return returnValue;
    }

    protected String getserverUseString() {
        return realValue;
    }

    /**
     * A null array or list makes this a no-op; items are appended in list order.
     */
    protected void addListToJSONArray (JSONArray ja, List list) {
        if (ja == null || list == null) {
            return;
        }

        for(int id=0; id < list.size(); ++ id) {
            ja.put(list.get(id));
        }
    }


    /**
     * Maps each item of the input (JSON array or delimited string) from real value to text, keeps
     * items that already equal a text, drops the rest, and joins the result with the delimiter.
     */
    public String readValueFromOption(String valueArray) {
        String value = "";
        if (data == null) {
            value = getValueFromOption(valueArray);
        } else {
            Map<String, String> replaceMap = getDataMap4ShowValue(data);
            List<String> oldValueList = createValueList(valueArray);
            List<String> end = findValueFromMap(oldValueList, delimiter, replaceMap, getOptionTextList(data));
            value = IFStringUtils.join(delimiter, end);
        }

        return value;
    }

    /**
     * Tries the input as a JSON array first, e.g. ["a","b"]; anything that fails to parse, like
     * "a,b", is split on the delimiter as literal text. Empty input gives an empty list, and split
     * drops trailing empty parts, so "a,b," gives [a, b].
     */
    protected List<String> createValueList (String valueArray) {
        List<String> valueList = new ArrayList<String>();

        try {
            JSONArray valueJsonArray = new JSONArray(valueArray);
            int len = valueJsonArray == null ? 0 : valueJsonArray.length();

            for (int id=0; id < len; ++ id) {
                valueList.add(valueJsonArray.optString(id));
            }
        } catch (Exception e) {
            if(IFStringUtils.isNotEmpty(valueArray)){
                String[] value = valueArray.split(Pattern.quote(delimiter));
                int len = value == null ? 0 : value.length;

                for (int i = 0; i < len; ++i) {
                    valueList.add(value[i]);
                }
            }
        }

        return valueList;
    }

    /**
     * Mirror of readValueFromOption: maps texts to real values, keeping items that already equal a
     * value.
     */
    public String readRealValueFromOption(String valueArray) {
        String value = "";
        if (data == null) {
            value = getValueFromOption(valueArray);
        } else {
            Map<String, String> replaceMap = getDataMap4RealValue(data);
            List<String> oldValueList = createValueList(valueArray);
            List<String> end = findValueFromMap(oldValueList, delimiter, replaceMap, getOptionValueList(data));
            value = IFStringUtils.join(delimiter, end);
        }

        return value;
    }

    protected String getValueFromOption(String valueArray) {
        List<String> list = createValueList(valueArray);
        return IFStringUtils.join(delimiter, list);
    }

    /**
     * Builds value-to-text; entries that are not objects are skipped, and when two entries share a
     * value the later text wins. da must not be null.
     */
    protected Map<String, String> getDataMap4ShowValue(JSONArray da) {
        Map<String, String> replaceMap =  new HashMap<String, String>();

        for (int i = 0; i < da.length(); i++) {
            JSONObject dataObj = da.optJSONObject(i);
            if (dataObj != null) {
                replaceMap.put(dataObj.optString("value"), dataObj.optString("text"));
            }
        }

        return replaceMap;
    }

    /**
     * Inverse of getDataMap4ShowValue (text-to-value), with the same later-wins rule for duplicate
     * texts.
     */
    protected Map<String, String> getDataMap4RealValue(JSONArray da) {
        Map<String, String> replaceMap =  new HashMap<String, String>();

        for (int i = 0; i < da.length(); i++) {
            JSONObject dataObj = da.optJSONObject(i);
            if (dataObj != null) {
                replaceMap.put(dataObj.optString("text"), dataObj.optString("value"));
            }
        }

        return replaceMap;
    }



    protected List<String> getOptionTextList(JSONArray da) {
        List<String> optionList = new ArrayList<String>();

        for (int i = 0; i < da.length(); i++) {
            JSONObject dataObj = da.optJSONObject(i);
            if (dataObj != null) {
                optionList.add(dataObj.optString("text"));
            }
        }

        return optionList;
    }

    protected List<String> getOptionValueList(JSONArray da) {
        List<String> optionList = new ArrayList<String>();

        for (int i = 0; i < da.length(); i++) {
            JSONObject dataObj = da.optJSONObject(i);
            if (dataObj != null) {
                optionList.add(dataObj.optString("value"));
            }
        }

        return optionList;
    }

    /**
     * Each item becomes its mapped counterpart if that is non-empty; otherwise the item is kept if
     * emptyList contains it, and dropped if not. Example with value-to-text map {1:A, 2:B} and
     * text list [A, B]: [1, B, x] gives [A, B], and with noRepeat, [1, A] gives [A].
     */
    protected List<String> findValueFromMap(List<String> old, String delimiter, Map<String, String> map, List<String> emptyList) {
        List<String> end =  new ArrayList<String>();
        // 根据noRepeat属性确定值是否去重
        for(int i = 0, count = old.size(); i < count; i++){
            String next = map.get(old.get(i));
            String value = "";
            if (IFStringUtils.isNotEmpty(next)) {
                value = next;
            } else if (emptyList.contains(old.get(i))){
                value = old.get(i);
            }

            if(IFStringUtils.isNotEmpty(value)) {
                if(noRepeat){
                    if(!end.contains(value)){
                        end.add(value);
                    }
                }else{
                    end.add(value);
                }
            }
        }

        return end;
    }
}

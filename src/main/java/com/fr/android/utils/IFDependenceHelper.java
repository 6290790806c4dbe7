/*
 * Records, for each source widget name, the names of the widgets that depend on it. The entries
 * come from a parameter's value or options dependency arrays, or from JSON in subclasses. Keys and
 * values are lower-cased when stored, and lookups lower-case the key, so name matching ignores
 * case.
 */
package com.fr.android.utils;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.convert.IFParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 依赖关系，前端表单控件使用
 */
public abstract class IFDependenceHelper {

    /**
     * The key is the source name; each list holds its dependents and may repeat one.
     */
    protected Map<String, ArrayList<String>> depMap = new HashMap<String, ArrayList<String>>();// value依赖数组

    /**
     * 添加value依赖数组
     */
    public void addValueDependence(IFParameter parameter) {
        if(parameter==null) return;
        addDependence(parameter, parameter.getValueDependeceArray());
    }


    private void addDependence(IFParameter parameter, JSONArray array) {
        if(parameter==null) return;
        String currentName=parameter.getWidgetName();

        int len = array == null ? 0 : array.length();
        for (int i = 0; i < len; i++) {
            String item = array.optString(i);

            // An entry such as "$A" is stored under "A", with the current widget as its dependent.
            // Other entries pass through unchanged, and an empty one is then dropped by the blank
            // check.
            if (IFStringUtils.isNotEmpty(item)&& item.startsWith("$")) {
                addDependence(item.substring(1), currentName);
            }else{
                addDependence(item,currentName);
            }
        }
    }

    /**
     * 添加options依赖数组
     */
    public void addOptionsDependence(IFParameter parameter) {
        if(parameter==null) return;
        addDependence(parameter,parameter.getOptionsDependenceArray());
    }


    /**
     * 添加依赖数组
     *
     * @param key   依赖的源、如果A依赖B、B依赖C、那么源为C、这里需要A依赖B，C
     * @param value 目标、如果A依赖B、B依赖C、那么目标为A/B/C、这里需要A依赖B，C
     */
    public void addDependence(String key, String value) {
        // A widget depending on itself is skipped. Both arguments are lower-cased before any
        // check, so they must be non-null.
        if(IFComparatorUtils.equals(key.toLowerCase(),value.toLowerCase())){
            return;
        }
        if (IFStringUtils.isNotBlank(key) && IFStringUtils.isNotBlank(value)) {
            ArrayList<String> arr = depMap.get(key.toLowerCase());
            // A non-empty list already stored is added to in place; an absent or empty one is
            // replaced by a new list.
            if(arr==null||arr.isEmpty()){
                arr=new ArrayList<String>();
            }
            arr.add(value.toLowerCase());
            depMap.put(key.toLowerCase(), arr);
        }
    }


    /**
     * 是否有依赖
     *
     * @param key 依赖的源
     */
    public boolean checkDependence(String key) {
        // Case is ignored, so "A" and "a" find the same entry.
        return depMap.containsKey(key.toLowerCase());
    }

    /**
     * 获取依赖数组
     *
     * @param key 依赖的源
     */
    public ArrayList<String> getDependence(String key) {
        return depMap.get(key.toLowerCase());
    }


    /**
     * Subclasses read dependencies from a JSON object; this class has no version of it.
     */
    public abstract void addDependence(JSONObject jo);


}

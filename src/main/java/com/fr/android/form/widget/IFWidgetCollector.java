/*
 * Abstract widget base that works out the text a control shows from its JSON options and collects
 * item texts from its data list. valueInShow picks the value from data binding or from the
 * control's own attributes, maps it through the inherited realValue2Show table, then hands it to
 * removeSymbol to strip the configured wrapper symbols. getSeveralItems reads the controlAttr data
 * array on its own and is not used by the other two methods.
 */
package com.fr.android.form.widget;

import android.content.Context;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.IFWidget;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 最顶端的widget父类，主要用于，处理部分js逻辑以及数据绑定等问题
 */
public abstract class IFWidgetCollector extends IFWidget{

    public IFWidgetCollector(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryinfoid, boolean appRelayout){
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
    }

    //处理bi的映射
    protected String valueInShow(JSONObject options) {
        String value = "";
        // The presence of controlAttr decides the source: without it the raw options value goes
        // through the inherited handleDataBinding, and with it the control's own value is used.
        JSONObject controlObject = options.optJSONObject("controlAttr");
        if (controlObject == null) {// 通过数据绑定取值
            value = handleDataBinding(options.optString("value"));
        }else {// 直接取控件的值
            value = controlObject.optString("value");
            // A stored real value is swapped for its display text only when the inherited map is
            // non-null and has that exact key; otherwise the raw value is kept.
            if (realValue2Show != null && realValue2Show.containsKey(value)) {
                value = realValue2Show.get(value);
            }
        }
        // Both branches go through removeSymbol, so wrapper symbols are stripped whichever source
        // supplied the value.
        return removeSymbol(options, value);
    }

    //删除控件值前后的字符"startSymbol"和"endSymbol"
    protected String removeSymbol(JSONObject options, String value) {
        // Missing symbols come back from optString as empty strings, so their lengths count as 0
        // below.
        String startSymbol = options.optString("startSymbol");
        String endSymbol = options.optString("endSymbol");
        int startNum = IFStringUtils.getLength(startSymbol);
        int endNum = IFStringUtils.getLength(endSymbol);
        // Without this guard, the substring calls below could get negative or out-of-range indexes
        // when the value is shorter than both symbols together.
        if (IFStringUtils.getLength(value) < startNum + endNum) {
            return value;
        }

        // Both ends must match before anything is removed; for example, with start "[" and end
        // "]", "[abc]" becomes "abc", but "[abc" is returned unchanged.
        if (IFComparatorUtils.equals(value.substring(0, startNum), startSymbol) && IFComparatorUtils.equals(value.substring(value.length() - endNum), endSymbol)) {
            return value.substring(startNum, value.length() - endNum);
        }

        return value;
    }


    //下拉列表 文本框 计算控件 中有关联逻辑取多项的问题，最多取16项
    protected ArrayList<String> getSeveralItems(JSONObject object){
        ArrayList<String> list = new ArrayList<String>();
        JSONObject jsonObject = object.optJSONObject("controlAttr");
        if (jsonObject != null){
            JSONArray data = jsonObject.optJSONArray("data");
            if (data != null){
                // The loop stops after 16 entries even when the array is longer, so the list holds
                // at most 16 texts.
                for (int i = 0; i < 16 ;i++){
                    // Ends early when the array has fewer than 16 entries, for example after 3
                    // entries for a 3-element array.
                    if (i == data.length()){
                        return list;
                    }
                    // An entry that is not a JSON object throws, is logged and skipped, so the
                    // list can be shorter than the entries read; an object without "text" adds an
                    // empty string.
                    try {
                        list.add(data.getJSONObject(i).optString("text"));
                    } catch (JSONException e) {
                        IFLogger.error(e.getMessage());
                    }
                }
            }
        }
        return list;
    }
}

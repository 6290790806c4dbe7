/*
 * Overrides the value lookup of data-backed parameters so that values missing from the map are
 * kept as they are, as custom entries.
 */
package com.fr.android.parameter.convert;

import android.content.Context;

import com.fr.android.ifbase.IFStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 可以输入自定义值的、含有data属性的参数(如下拉框): 不在控件数据中的值原样保留, 不被丢掉
 */
public abstract class IFParameterCustomUseData extends IFParameterUseData {

    public IFParameterCustomUseData(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String label,
                                    JSONObject options, String sessionID) {
        super(context, jsCx, parentScope, label, options, sessionID);
    }

    /**
     * 找不到对应关系的值作为自定义值保留
     */
    @Override
    protected List<String> findValueFromMap(List<String> old, String delimiter, Map<String, String> map, List<String> emptyList) {
        List<String> end = new ArrayList<String>();
        for (String item : old) {
            String next = map.get(item);
            // A missing or empty mapping keeps the item itself; e.g. with map {a→1}, [a, x] gives
            // [1, x].
            String value = IFStringUtils.isNotEmpty(next) ? next : item;
            // Empty results are dropped, and with noRepeat set, later duplicates are skipped: [a,
            // a, x] gives [1, x].
            if (IFStringUtils.isNotEmpty(value) && (!noRepeat || !end.contains(value))) {
                end.add(value);
            }
        }
        return end;
    }
}

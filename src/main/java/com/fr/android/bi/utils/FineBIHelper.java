/*
 * Builds BI request URLs from the current server base and sends filter-screen values to the server
 * as controls. submitControls maps each widget's type through CONTROL_TYPES, converts the screen
 * value into the form the control stores, and builds a BIStatisticsControl. A control with a value
 * is submitted and one without a value is removed. A shared countdown runs the completion callback
 * once every widget has been answered, whether it succeeded, failed or could not be built.
 */
package com.fr.android.bi.utils;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.bi.model.BIStatisticsControl;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.Callback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BI 请求地址的拼接, 以及筛选界面的值交给服务器
 */
public final class FineBIHelper {

    /**
     * 筛选界面的控件类型 (IFConstants.BI_WIDGET_*) 对应的 BIStatisticsControl 配置类型
     */
    private static final Map<String, Integer> CONTROL_TYPES = new HashMap<String, Integer>();

    static {
        // Keys are screen widget types and values are the type stored in the control config;
        // widget types absent from this map get no control.
        CONTROL_TYPES.put(IFConstants.BI_WIDGET_YEAR, 1);
        CONTROL_TYPES.put(IFConstants.BI_WIDGET_YEAR_QUARTER, 2);
        CONTROL_TYPES.put(IFConstants.BI_WIDGET_YEAR_MONTH, 3);
        CONTROL_TYPES.put(IFConstants.BI_WIDGET_DATE_RANGE, 4);
        CONTROL_TYPES.put(IFConstants.BI_WIDGET_NUMBER_RANGE, 5);
        CONTROL_TYPES.put(IFConstants.BI_WIDGET_TEXT, 6);
        CONTROL_TYPES.put(IFConstants.BI_WIDGET_DATE, 7);
        CONTROL_TYPES.put(IFConstants.BI_WIDGET_TREE, 12);
    }

    private FineBIHelper() {
    }

    /**
     * 当前服务器地址 (不带参数) 后接 suffix, 如 "?op=fr_bi_dezi&cmd=get_dimension_field_value"
     */
    public static String appendUrlToCurrentServerUrl(String suffix) {
        String base = IFBaseFSConfig.getBaseServerURL();
        // A null base or suffix becomes "", so a null base with suffix "?op=x" returns "?op=x".
        return (base == null ? "" : base) + (suffix == null ? "" : suffix);
    }

    /**
     * 把筛选界面的值交给服务器: 有值的控件 set_control_value, 没有值的 remove_control.
     * 服务器都答复后 (成功与否) 运行 done, 这时重新取组件的数据就已带上筛选条件.
     *
     * @param widgetList 入口请求返回的控件 [{name, type, config, foreignTable}]
     * @param values     控件名 -> 筛选界面的值 (JSON)
     */
    public static void submitControls(JSONArray widgetList, JSONObject values, final Runnable done) {
        // A one-element array lets the anonymous callback decrement the count. With a null or
        // empty list, done runs at once on the calling thread, and done must not be null.
        final int[] pending = {widgetList == null ? 0 : widgetList.length()};
        if (pending[0] == 0) {
            done.run();
            return;
        }
        Callback<String> answered = new Callback<String>() {
            @Override
            public void load(String data) {
                countDown();
            }

            @Override
            public void loadFail() {
                countDown();
            }

            private void countDown() {
                // done runs only when the count reaches exactly 0; each widget in the loop below
                // gives exactly one answer.
                pending[0]--;
                if (pending[0] == 0) {
                    done.run();
                }
            }
        };
        for (int i = 0; i < widgetList.length(); i++) {
            JSONObject widget = widgetList.optJSONObject(i);
            // A null entry or an unrecognized type leaves type null, and such a widget is counted
            // down as a failure.
            Integer type = widget == null ? null : CONTROL_TYPES.get(widget.optString("type"));
            BIStatisticsControl control = null;
            Object value = null;
            if (type != null) {
                // A widget with no entry under its name in values gets a null value, which counts
                // as empty and leads to removal.
                value = toControlValue(widget.optString("type"), values == null ? null : values.optJSONObject(widget.optString("name")));
                control = createControl(widget, type, value);
            }
            // Three outcomes per widget: no control counts as a failure, an empty value sends a
            // removal, and otherwise the value is submitted.
            if (control == null) {
                answered.loadFail();
            } else if (isEmptyValue(value)) {
                control.deleteControl(answered);
            } else if (!control.submit(answered)) {
                answered.load(null);
            }
        }
    }

    /**
     * 控件 {name, type (IFConstants.BI_WIDGET_*), config, foreignTable} 的 BIStatisticsControl, 还没有值;
     * 不认识的类型为 null
     */
    public static BIStatisticsControl createControl(JSONObject widget) {
        // Public variant that builds the control with no value, so its config has no "value" key.
        Integer type = widget == null ? null : CONTROL_TYPES.get(widget.optString("type"));
        return type == null ? null : createControl(widget, type, null);
    }

    private static BIStatisticsControl createControl(JSONObject widget, int type, Object value) {
        try {
            JSONObject config = new JSONObject();
            config.put("name", widget.optString("name"));
            config.put("type", type);
            // putOpt skips null, so an empty value leaves "value" out of the config entirely.
            config.putOpt("value", isEmptyValue(value) ? null : value);
            config.putOpt("config", widget.opt("config"));
            config.putOpt("foreignTable", widget.opt("foreignTable"));
            return new BIStatisticsControl(config);
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
            return null;
        }
    }

    /**
     * Empty JSON arrays and objects count as empty just like null; other values, such as a Long of
     * 0, are not empty.
     */
    private static boolean isEmptyValue(Object value) {
        if (value instanceof JSONArray) {
            return ((JSONArray) value).length() == 0;
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).length() == 0;
        }
        return value == null;
    }

    /**
     * 筛选界面的值 (文本 {value:[..]}, 数值 {min,max}, 日期 {year,month,day}/{start,end}, 年季 {year,quarter})
     * 转成控件保存的形式 (值的数组, {min,max}, 毫秒数, {start,end} 毫秒, {year,other})
     */
    private static Object toControlValue(String type, JSONObject value) {
        if (value == null) {
            return null;
        }
        try {
            if (IFConstants.BI_WIDGET_TEXT.equals(type)) {
                JSONArray selected = value.optJSONArray("value");
                // A text value without a "value" array becomes an empty array, which leads to the
                // control being removed.
                return selected == null ? new JSONArray() : selected;
            } else if (IFConstants.BI_WIDGET_DATE.equals(type)) {
                // A date with no year gives null, so the control is removed rather than set.
                return value.has("year") ? Long.valueOf(toMillis(value)) : null;
            } else if (IFConstants.BI_WIDGET_DATE_RANGE.equals(type)) {
                // The range can end up with start only, end only, or neither; with neither it is
                // an empty object and the control is removed.
                JSONObject range = new JSONObject();
                if (value.optJSONObject("start") != null) {
                    range.put("start", toMillis(value.optJSONObject("start")));
                }
                if (value.optJSONObject("end") != null) {
                    range.put("end", toMillis(value.optJSONObject("end")));
                }
                return range;
            } else if (IFConstants.BI_WIDGET_YEAR.equals(type) || IFConstants.BI_WIDGET_YEAR_QUARTER.equals(type)
                    || IFConstants.BI_WIDGET_YEAR_MONTH.equals(type)) {
                JSONObject yearValue = new JSONObject();
                if (value.has("year")) {
                    yearValue.put("year", value.optInt("year"));
                }
                // quarter is used for any of the three year types when present; month is used only
                // for year-month, so a year type with only a month keeps just "year". Month 3
                // becomes other 2.
                if (value.has("quarter")) {
                    yearValue.put("other", value.optInt("quarter"));
                } else if (value.has("month") && IFConstants.BI_WIDGET_YEAR_MONTH.equals(type)) {
                    // 控件中的月从 0 开始
                    yearValue.put("other", value.optInt("month") - 1);
                }
                return yearValue;
            }
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        // Number range, tree and any type whose conversion threw a JSONException fall back to the
        // screen value unchanged.
        return value;
    }

    private static long toMillis(JSONObject date) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day, so the result is local midnight. A missing, zero or
        // negative month or day becomes 1, and the month is shifted to Calendar's 0-based index,
        // so month 3 is set as 2.
        calendar.clear();
        calendar.set(date.optInt("year"), Math.max(date.optInt("month", 1), 1) - 1, Math.max(date.optInt("day", 1), 1));
        return calendar.getTimeInMillis();
    }
}

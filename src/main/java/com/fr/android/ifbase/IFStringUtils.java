/*
 * Provides null-safe string tests and conversions: emptiness and blankness, equality, containment,
 * length, joining a list, and checks for number, date, boolean, JSON object and JSON array text.
 * null counts as empty and blank, equals treats two nulls as equal, and the other tests return
 * false for it. The conversions return 0 or an empty string instead of throwing.
 */
package com.fr.android.ifbase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Null-safe string checks used all over the client.
 */
public class IFStringUtils {

    /**
     * Plain decimals only: "12" and "-3.5" pass, but ".5", "1." and "1e3" fail, unlike the pattern
     * in IFStableUtils.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^[-+]?\\d+(\\.\\d+)?$");

    private IFStringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        // trim removes characters at or below space, so text made of only spaces, tabs or newlines
        // is blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * 是否包含, 任一为null时返回false
     */
    public static boolean contains(String text, String part) {
        if (text == null || part == null) {
            return false;
        }
        return text.contains(part);
    }

    public static int getLength(String str) {
        return str == null ? 0 : str.length();
    }

    /**
     * 用分隔符连接, 分隔符在前
     */
    public static String join(String delimiter, List<String> list) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // A null entry is appended as "null".
            if (i > 0 && delimiter != null) {
                sb.append(delimiter);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * 转成double, 不是数字时为0
     */
    public static double string2Double(String str) {
        if (isBlank(str)) {
            return 0;
        }
        try {
            // Double.parseDouble also accepts "NaN", "Infinity" and a trailing d or f, all of
            // which isNumber rejects.
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isNumber(String str) {
        return isNotEmpty(str) && NUMBER_PATTERN.matcher(str).matches();
    }

    /**
     * 是否是常见格式的日期文字, 如 2020-01-02, 2020-01-02 13:05:00
     */
    public static boolean isDate(String str) {
        // Date text is any text IFDateUtils can parse in full with one of its patterns; passing
        // true keeps a failed parse null instead of the epoch.
        return isNotBlank(str) && IFDateUtils.object2Date(str, true) != null;
    }

    public static boolean isBoolean(String str) {
        return "true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str);
    }

    public static boolean isJSON(String str) {
        // The prefix check skips building a JSONObject for text that cannot be one, and leading
        // whitespace is allowed.
        if (isBlank(str) || !str.trim().startsWith("{")) {
            return false;
        }
        try {
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isJSONArray(String str) {
        if (isBlank(str) || !str.trim().startsWith("[")) {
            return false;
        }
        try {
            new JSONArray(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

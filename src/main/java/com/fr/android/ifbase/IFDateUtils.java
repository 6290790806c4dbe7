/*
 * Converts loosely typed objects to Date, parsing strings against a fixed list of patterns and
 * accepting a pattern only when it consumes the whole string.
 */
package com.fr.android.ifbase;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转换
 */
public class IFDateUtils {

    /**
     * The patterns are tried in this order, and the first one that consumes the whole string wins.
     */
    private static final String[] DATE_FORMATS = new String[]{
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
            "yyyyMMdd", "EEE MMM dd HH:mm:ss zzz yyyy"
    };

    private IFDateUtils() {
    }

    /**
     * 对象转成日期: Date 原样返回, Calendar 取其时间, 数字作为毫秒数, 字符串按常见格式解析
     *
     * @param obj        对象
     * @param returnNull 转不成日期时是否返回null, 否则返回时间0
     * @return 日期
     */
    public static Date object2Date(Object obj, boolean returnNull) {
        Date date = null;
        if (obj instanceof Date) {
            date = (Date) obj;
        } else if (obj instanceof Calendar) {
            date = ((Calendar) obj).getTime();
        } else if (obj instanceof Number) {
            // Numbers are epoch milliseconds; longValue truncates a Double's fraction.
            date = new Date(((Number) obj).longValue());
        } else if (obj != null) {
            date = string2Date(obj.toString().trim());
        }
        if (date == null && !returnNull) {
            date = new Date(0);
        }
        return date;
    }

    private static Date string2Date(String str) {
        if (IFStringUtils.isEmpty(str)) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            // The last pattern is the Date.toString() form, whose day and month names are English,
            // hence Locale.US.
            SimpleDateFormat sdf = new SimpleDateFormat(format, format.startsWith("EEE") ? Locale.US : Locale.getDefault());
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            sdf.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = sdf.parse(str, position);
            // 整个字符串都要被解析
            if (date != null && position.getIndex() == str.length()) {
                return date;
            }
        }
        return null;
    }
}

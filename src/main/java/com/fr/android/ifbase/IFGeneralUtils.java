/*
 * Static helpers that convert objects to numbers and strings, test ASCII letters and test whether
 * text parses as a URL with a host. objectToNumber builds on objectToString and string2Number,
 * which both delegate number handling to IFStableUtils.
 */
package com.fr.android.ifbase;

import java.net.URL;
import java.util.Date;

public class IFGeneralUtils {

    private static final int TAIL_LENGTH = 9;

    /**
     * ASCII code bounds for 'A'–'Z', 'a'–'z' and '0'–'9', with extra codes for 'f' and 'W'.
     */
    public static int ascCodeA = 65;
    public static int ascCodeZ = 90;
    public static int ascCodea = 97;
    public static int ascCodez = 122;
    public static int ascCode0 = 48;
    public static int ascCode9 = 57;
    public static int ascCodef = 102;
    public static int ascCodeW = 87;

    public static Number objectToNumber(Object obj, boolean returnNull) {
        if (obj == null) {
            // returnNull chooses between null and Integer 0 as the value for missing input; the
            // same choice applies when parsing fails below.
            return returnNull ? null : Integer.valueOf(0);
        }
        if (obj instanceof Number) {
            return (Number) obj;
        }

        // Non-numbers are turned into text and trimmed before parsing, so "  12 " is parsed as
        // "12".
        String obj2string = objectToString(obj);
        if (obj2string!=null) {
            obj2string = obj2string.trim();					//做trim处理
        }
        Number ret = string2Number(obj2string);					//obj2string处理
        if (ret == null) {									 //例如TRANS(546-1000,5,0)
            ret = returnNull ? null : Integer.valueOf(0);
        }

        return ret;
    }

    /**
     * 对象转化成字符串，如果是数字，转换后的字符串没有千分位符
     * 
     * @param obj 对象
     * @return 对象字符串
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            // Null becomes the empty string, so this method never returns null.
            obj = "";
        }

        if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof Number) {
            return IFStableUtils.convertNumberStringToString((Number) obj, false);
        } else if (obj instanceof Date) {
        }
        return obj.toString();
    }
    /**
     * 字符串转成数值
     * 
     * @param statement 字符串
     * @return 数值
     */
    public static Number string2Number(String statement) {
        return IFStableUtils.string2Number(statement);
    }

    public static boolean isLetter(char curChar) {
        // Only ASCII letters count; accented and other non-Latin letters return false.
        return ((curChar >= ascCodeA && curChar <= ascCodeZ) || (curChar >= ascCodea && curChar <= ascCodez))? true:false;
    }

    public static boolean isURL(String text) {
        if (!IFStringUtils.contains(text, "http://")) {
            text = "http://" + text;
        }
        try {
            URL url = new URL(text);
            // A malformed URL throws and returns false, and an empty host also returns false.
            if (IFStringUtils.isEmpty(url.getHost())) {
                return false;
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
}

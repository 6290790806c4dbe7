/*
 * cjkEncode, cjkDecode and isCJKEncoded share one pattern, a bracketed group of one to four hex
 * digits, so whatever cjkEncode writes is matched again on decode.
 */
package com.fr.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 中日韩等非ASCII字符的编码: 每个这样的字符 (以及 "[" "]") 写成 "[十六进制字符码]", 如 "中" 写成 "[4e2d]"
 */
public class IFCodeUtils {

    private static final int ASCII_MAX = 128;

    private static final int HEX = 16;

    private static final Pattern ENCODED_CHAR = Pattern.compile("\\[([0-9a-fA-F]{1,4})\\]");

    private IFCodeUtils() {
    }

    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Brackets are escaped too, so a literal one cannot be mistaken for a code: "a[b"
            // becomes "a[5b]b".
            if (ch >= ASCII_MAX || ch == '[' || ch == ']') {
                sb.append('[').append(Integer.toHexString(ch)).append(']');
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * 还原 cjkEncode 的结果
     */
    public static String cjkDecode(String text) throws Exception {
        if (text == null) {
            return null;
        }
        Matcher matcher = ENCODED_CHAR.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            char ch = (char) Integer.parseInt(matcher.group(1), HEX);
            // quoteReplacement keeps a decoded dollar sign or backslash from being read as a group
            // reference; for example, "[24]" decodes to "$".
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(ch)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 是否含有 cjkEncode 编码过的字符
     */
    public static boolean isCJKEncoded(String text) {
        return text != null && ENCODED_CHAR.matcher(text).find();
    }
}

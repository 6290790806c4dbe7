/*
 * Holds static helpers for joining string arrays, parsing numeric text into the narrowest of
 * Integer, Long or Double, printing numbers in plain decimal form, and reading a UTF-8 asset into
 * a string. On null, blank or unreadable input each helper returns an empty string or null instead
 * of throwing.
 */
package com.fr.android.ifbase;

import android.content.Context;

import com.fr.android.stable.IFLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 数字与字符串的转换, 数组的连接, 读取assets
 */
public class IFStableUtils {

    /**
     * Accepts an optional sign, digits with an optional point or a leading-point fraction, and an
     * optional exponent: "12", "-3.", ".5" and "1e3" pass, while "1,000" and "0x1F" do not.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?$");

    private static final int BUFFER_SIZE = 1024;

    private IFStableUtils() {
    }

    /**
     * 用分隔符连接数组, 数组在前
     */
    public static String join(String[] array, String delimiter) {
        if (array == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            // A null delimiter joins the items with nothing between them, and a null element is
            // appended as "null".
            if (i > 0 && delimiter != null) {
                sb.append(delimiter);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * 字符串转成数值, 不是数字时返回null
     * 整数在int范围内为Integer, 在long范围内为Long, 其余为Double
     */
    public static Number string2Number(String statement) {
        if (IFStringUtils.isBlank(statement)) {
            return null;
        }
        String str = statement.trim();
        if (!NUMBER_PATTERN.matcher(str).matches()) {
            return null;
        }
        try {
            // Integer and Long accept no point or exponent, so "2.0" and "1e3" fall through to
            // Double, while "3000000000" fails Integer and becomes a Long; a leading + is stripped
            // before both.
            return Integer.valueOf(str.startsWith("+") ? str.substring(1) : str);
        } catch (NumberFormatException ignore) {
            // 不是int
        }
        try {
            return Long.valueOf(str.startsWith("+") ? str.substring(1) : str);
        } catch (NumberFormatException ignore) {
            // 不是long
        }
        try {
            // Integers beyond long range, e.g. "99999999999999999999", end here as a Double and
            // lose precision.
            return Double.valueOf(str);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 数字转成不带科学计数法的字符串, 小数去掉末尾的0
     *
     * @param number   数字
     * @param grouping 是否带千分位符
     * @return 字符串
     */
    public static String convertNumberStringToString(Number number, boolean grouping) {
        if (number == null) {
            return "";
        }
        BigDecimal decimal;
        if (number instanceof BigDecimal) {
            decimal = (BigDecimal) number;
        } else if (number instanceof Double || number instanceof Float) {
            double value = number.doubleValue();
            // NaN and the infinities have no BigDecimal form, so they come back as "NaN",
            // "Infinity" or "-Infinity".
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                return String.valueOf(value);
            }
            // Going through toString uses the double's shortest decimal text, so 0.1 stays 0.1
            // instead of its full binary expansion.
            decimal = new BigDecimal(number.toString());
        } else {
            decimal = new BigDecimal(number.toString());
        }
        // e.g. 1200.50 strips to 1200.5, but 1200 strips to 1.2E+3 with scale -2, which the next
        // step resets to scale 0.
        decimal = decimal.stripTrailingZeros();
        if (decimal.scale() < 0) {
            decimal = decimal.setScale(0);
        }
        if (grouping) {
            // Fraction digits are pinned to the scale, so 1234567.5 prints as "1,234,567.5"; the
            // grouping and decimal symbols follow the default locale.
            DecimalFormat format = new DecimalFormat("#,##0");
            format.setMaximumFractionDigits(Math.max(decimal.scale(), 0));
            format.setMinimumFractionDigits(Math.max(decimal.scale(), 0));
            return format.format(decimal);
        }
        return decimal.toPlainString();
    }

    /**
     * 读取assets里的文本文件, 读取失败时返回空字符串
     */
    public static String readFromAsserts(Context context, String assetName) {
        if (context == null || IFStringUtils.isEmpty(assetName)) {
            return "";
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
            // across two 1024-byte reads stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            IFLogger.error("Error in reading asset " + assetName + ": " + e.getMessage());
            return "";
        } finally {
            // Closing in finally covers both the return and the exception path.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    IFLogger.error(e.getMessage());
                }
            }
        }
    }
}

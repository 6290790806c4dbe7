/*
 * Builds a java.text Format from a pattern string whose first character chooses the kind: "D" for
 * a date pattern, "T" for the shared text format, and anything else for a decimal number pattern.
 */
package com.fr.android.ifbase;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * Format的工厂类。
 */
public class IFFormatFactory {

    /*
     * 通过statement来生成相应的format.
     */
    public static Format string2Format(String value) {
        // Null or empty input returns null, so callers must handle a missing format.
        if (IFStringUtils.isEmpty(value)) {
            return null;
        }

        Format format = null;
        if (value.startsWith("D")) {
            // The leading "D" is dropped, so "Dyyyy-MM-dd" gives a SimpleDateFormat for
            // "yyyy-MM-dd".
            String tmpValue = value.substring(1, value.length());
            format = new SimpleDateFormat(tmpValue);
        } else if (value.startsWith("T")) {
            format = IFTextFormat.getInstance();
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#,##");
            // "¤" is replaced by "￥", so the symbol is printed as a literal character instead of
            // the locale's currency, for example "¤#,##0.00" becomes "￥#,##0.00"; an invalid
            // pattern throws IllegalArgumentException.
            decimalFormat.applyPattern(value.replace("¤", "￥"));

            format = decimalFormat;
        }

        return format;
    }
}

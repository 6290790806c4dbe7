/*
 * Border line styles with sparse integer codes. toInt gives the code and parse maps it back by
 * linear search. Any code not listed, such as 3 or 7, becomes NONE.
 */
package com.fr.android.stable;

/**
 * 这个枚举类展现单元格边框线样式
 */
public enum IFLine {
    NONE(0),
    THIN(1),
    MEDIUM(2),
    THICK(5),
    DOUBLE(6),
    MEDIUM_DASH(8),
    MEDIUM_DASH_DOT(10),
    MEDIUM_DASH_DOT_DOT(12),
    SLANTED_DASH_DOT(13),
    LINE_CHART_THIN_ARROW(21),
    LINE_CHART_MED_ARROW(22),
    LINE_CHART_THICK_ARROW(23);

    private int type;
    private static IFLine[] arrayOfValues;

    IFLine(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    public static IFLine parse(int p) {
        if (arrayOfValues == null) {
            arrayOfValues = values();
        }

        for (IFLine ip : arrayOfValues) {
            if (ip.type == p) {
                return ip;
            }
        }

        return NONE;
    }

}

/*
 * Chart element positions keyed by integer codes. parse searches a lazily cached values() array.
 * An unknown code returns CENTER rather than NULL, so NULL comes back only for an explicit -1, and
 * toInt reverses the mapping.
 */
package com.fr.android.stable;

/**
 * 这个类定义了图表中各部分的位置属性。
 * 各部分包括横纵坐标，标题，图例。
 * 这些属性有中部，上部，左部，下部，右部以及其他各自特殊的属性，如两端对齐，右上角等。
 */
public enum IFPosition {
    NULL(-1),//引用NULL的情况没有
    CENTER(0),
    TOP(1),
    LEFT(2),
    BOTTOM(3),
    RIGHT(4),
    INSIDE(5),//坐标系的属性标题用，页面中无对应的选项
    OUTSIDE(6),//坐标系的属性标题用，页面中无对应的选项
    AXISINSIDE(7),//坐标系的属性标题用，页面中无对应的选项
    RIGHT_TOP(8);//坐标系的属性标题用，页面中无对应的选项

    private int p;
    private static IFPosition[] arrayOfValues;

    IFPosition(int p) {
        this.p = p;
    }

    public int toInt() {
        return p;
    }

    public static IFPosition parse(int p) {
        if (arrayOfValues == null) {
            arrayOfValues = values();
        }

        for (IFPosition ip : arrayOfValues) {
            if (ip.p == p) {
                return ip;
            }
        }

        return CENTER;
    }
}

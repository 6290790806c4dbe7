/*
 * Maps integer alignment codes to image positions. parse searches a lazily cached values() array,
 * so it does not clone the array on every call. Unknown codes fall back to DEFAULT (3).
 */
package com.fr.android.stable;

/**
 * 这个类主要表述图片对齐的方式。
 */
public enum IFImagePosition {
    DEFAULT(3),
    TILED(0),
    EXTEND(2),
    ADJUST(4),
    CENTER(1);

    private int p;
    private static IFImagePosition[] arrayOfValues;

    private IFImagePosition(int p) {
        this.p = p;
    }

    public static IFImagePosition parse(int p) {
        if (arrayOfValues == null) {
            arrayOfValues = values();
        }

        for (IFImagePosition ip : arrayOfValues) {
            if (ip.p == p) {
                return ip;
            }
        }

        return DEFAULT;
    }

}

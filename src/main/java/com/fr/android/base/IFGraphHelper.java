/*
 * Maps a line style to a stroke width. Null and NONE give 0, the thin styles give 1, thick, double
 * and thick-arrow give 3, and every other style gets 2.
 */
package com.fr.android.base;

import com.fr.android.stable.IFLine;

/**
 * 线型相关的计算
 */
public class IFGraphHelper {

    private static final float THIN_SIZE = 1f;
    private static final float MEDIUM_SIZE = 2f;
    private static final float THICK_SIZE = 3f;

    /**
     * Stroke width of a line style; NONE (or null) is 0.
     */
    public static float getLineStyleSize(IFLine line) {
        if (line == null) {
            return 0;
        }
        switch (line) {
            case NONE:
                return 0;
            case THIN:
            case LINE_CHART_THIN_ARROW:
                return THIN_SIZE;
            case THICK:
            case DOUBLE:
            case LINE_CHART_THICK_ARROW:
                return THICK_SIZE;
            // Any IFLine constant not listed above, including ones added later, falls back to the
            // medium width of 2.
            default:
                return MEDIUM_SIZE;
        }
    }
}

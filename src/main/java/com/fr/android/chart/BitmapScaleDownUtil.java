/*
 * Reads the display's size in pixels as a two-item array, width first.
 */
package com.fr.android.chart;

import android.util.DisplayMetrics;
import android.view.Display;

/**
 * 屏幕尺寸
 */
public class BitmapScaleDownUtil {

    private BitmapScaleDownUtil() {
    }

    /**
     * {width, height} of the display in pixels.
     */
    public static int[] getScreenDimension(Display display) {
        // A fresh DisplayMetrics is filled by the display on each call.
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}

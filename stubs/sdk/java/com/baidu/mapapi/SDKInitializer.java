/*
 * Stand-in for the Baidu map SDK (not served by any registry): only the members the app calls,
 * written plainly. No map tiles, no geocoding service.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = context != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}

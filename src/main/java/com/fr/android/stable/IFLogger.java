/*
 * Static wrappers over android.util.Log. error and info write under one tag, and traffic-count
 * output goes under a separate tag so it can be filtered apart. Every message passes through
 * String.valueOf, so a null message is logged as the text null.
 */
package com.fr.android.stable;

import android.util.Log;

/**
 * 日志, android.util.Log 的简单包装
 */
public class IFLogger {

    private static final String TAG = "IFLogger";

    private static final String TAG_RX = "IFTestRx";

    private IFLogger() {
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, String.valueOf(message), e);
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * 流量统计的输出
     */
    public static void testRx(String message) {
        Log.i(TAG_RX, String.valueOf(message));
    }
}

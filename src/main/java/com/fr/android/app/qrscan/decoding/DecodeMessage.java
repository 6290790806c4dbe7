/*
 * Message codes shared by the camera callbacks, the main-thread scan handler and the decode
 * thread; each value is distinct, so one handler can switch on what.
 */
package com.fr.android.app.qrscan.decoding;

/**
 * 扫码各线程之间消息的 what
 */
public final class DecodeMessage {

    public static final int AUTO_FOCUS = 1;
    public static final int RESTART_PREVIEW = 2;
    public static final int DECODE = 3;
    public static final int DECODE_SUCCEEDED = 4;
    public static final int DECODE_FAILED = 5;
    public static final int QUIT = 6;

    private DecodeMessage() {
    }
}

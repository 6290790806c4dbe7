/*
 * Background thread that builds the decode hints, then creates a looper and a DecodeHandler on
 * itself and processes frames until told to quit. A latch makes getHandler wait until run has
 * created the handler, so other threads can post to it as soon as start has been called.
 */
package com.fr.android.app.qrscan.decoding;

import android.os.Handler;
import android.os.Looper;

import com.fr.android.base.ViewFinderActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程: 在自己的 Looper 上处理预览帧
 */
final class DecodeThread extends Thread {

    private final ViewFinderActivity activity;
    private final Hashtable<DecodeHintType, Object> hints;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(ViewFinderActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet,
                 ResultPointCallback resultPointCallback) {
        super("DecodeThread");
        this.activity = activity;
        hints = new Hashtable<DecodeHintType, Object>(3);
        // 没有指定时识别二维码, Data Matrix 和常见的一维条码
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = defaultFormats();
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // Hashtable rejects null values, hence the check. For the same reason resultPointCallback
        // must not be null.
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    static Vector<BarcodeFormat> defaultFormats() {
        Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.CODABAR);
        return formats;
    }

    Handler getHandler() {
        try {
            // Waits until run has counted down, so calling this on a thread that was never started
            // would wait forever.
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and in that case the returned handler may still be
            // null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // Counted down only once the handler exists and before loop, which blocks until QUIT.
        handlerInitLatch.countDown();
        Looper.loop();
    }
}

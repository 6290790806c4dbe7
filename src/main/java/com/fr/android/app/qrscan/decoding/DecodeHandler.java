/*
 * Runs on the decode thread's looper. Each DECODE message carries one preview frame, which is
 * rotated for portrait, cropped to the viewfinder, binarized and given to a multi-format reader.
 * The outcome goes back to the activity's handler as DECODE_SUCCEEDED or DECODE_FAILED, and QUIT
 * stops the looper, ending the thread.
 */
package com.fr.android.app.qrscan.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fr.android.app.qrscan.camera.CameraManager;
import com.fr.android.base.ViewFinderActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * 在解码线程中解一帧预览, 结果发回界面的 handler
 */
final class DecodeHandler extends Handler {

    private final ViewFinderActivity activity;
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(ViewFinderActivity activity, Hashtable<DecodeHintType, Object> hints) {
        // Bound to the calling thread's looper, so it must be created on the decode thread after
        // Looper.prepare.
        super(Looper.myLooper());
        this.activity = activity;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DecodeMessage.DECODE:
                // arg1 and arg2 are the unrotated preview width and height set by the preview
                // callback.
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case DecodeMessage.QUIT:
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 解码取景框中的内容
     *
     * @param data   YUV 预览帧
     * @param width  预览宽
     * @param height 预览高
     */
    private void decode(byte[] data, int width, int height) {
        if (data == null || CameraManager.get() == null) {
            // Reporting a failure rather than nothing keeps the main handler asking for frames.
            sendResult(null);
            return;
        }
        if (!CameraManager.isLandscape) {
            // 竖屏: 把亮度数据顺时针旋转 90 度
            byte[] rotatedData = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Moves pixel (x, y) to row x, column height-1-y of an image height pixels
                    // wide. Example with width 4 and height 2: (0,0) lands at index 1 and (0,1) at
                    // index 0. Only the first width*height luminance bytes are moved; the rest of
                    // the new array stays zero.
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // Width and height swap to describe the rotated image, matching the portrait crop from
            // getFramingRectInPreview.
            int tmp = width;
            width = height;
            height = tmp;
            data = rotatedData;
        }
        Result rawResult = null;
        try {
            PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // 这一帧没有可识别的码
        } catch (IllegalArgumentException e) {
            // 帧的大小和预览尺寸不符
        } finally {
            // Clears the state kept by decodeWithState before the next frame.
            multiFormatReader.reset();
        }
        // Both caught exceptions end as a null result and so as a DECODE_FAILED message.
        sendResult(rawResult);
    }

    private void sendResult(Result rawResult) {
        Handler handler = activity.getHandler();
        // 界面已停止扫码
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message.obtain(handler, DecodeMessage.DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            Message.obtain(handler, DecodeMessage.DECODE_FAILED).sendToTarget();
        }
    }
}

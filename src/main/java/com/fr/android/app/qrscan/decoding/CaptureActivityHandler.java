/*
 * Runs on the main looper and drives the scan cycle. The constructor starts the decode thread and
 * the preview; each frame goes to the decode thread, and a failed decode requests the next frame.
 * A success passes the text to the activity and pauses the cycle until RESTART_PREVIEW. Auto-focus
 * re-requests itself through AUTO_FOCUS messages while in PREVIEW. quitSynchronously moves to
 * DONE, after which late decode results are ignored.
 */
package com.fr.android.app.qrscan.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fr.android.app.qrscan.camera.CameraManager;
import com.fr.android.app.qrscan.view.ViewfinderResultPointCallback;
import com.fr.android.base.ViewFinderActivity;
import com.fr.android.stable.IFLogger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫码界面的状态机: 启动预览和解码线程, 解码失败时再取一帧, 解码成功时把文字交给界面
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * PREVIEW means a frame request is outstanding, SUCCESS means scanning is paused after a
     * result, and DONE means shut down.
     */
    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final ViewFinderActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(ViewFinderActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
                new ViewfinderResultPointCallback(activity.getViewfinderView()));
        decodeThread.start();
        // Starting in SUCCESS lets restartPreviewAndDecode below pass its guard and issue the
        // first frame and focus requests.
        state = State.SUCCESS;
        if (CameraManager.get() != null) {
            CameraManager.get().startPreview();
        }
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DecodeMessage.AUTO_FOCUS:
                // 预览中才继续对焦, 解码成功后停止
                if (state == State.PREVIEW && CameraManager.get() != null) {
                    CameraManager.get().requestAutoFocus(this, DecodeMessage.AUTO_FOCUS);
                }
                break;
            case DecodeMessage.RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DecodeMessage.DECODE_SUCCEEDED:
                // Results posted by the decode thread before it quit can still arrive, and in DONE
                // they are dropped.
                if (state == State.DONE) {
                    break;
                }
                state = State.SUCCESS;
                Result result = (Result) message.obj;
                // A null result object is passed on as an empty string.
                activity.handleDecode(result == null ? "" : result.getText());
                break;
            case DecodeMessage.DECODE_FAILED:
                // 这一帧没有码, 再取下一帧
                if (state == State.DONE) {
                    break;
                }
                state = State.PREVIEW;
                if (CameraManager.get() != null) {
                    CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeMessage.DECODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 停止预览和解码线程, 等解码线程结束后返回
     */
    public void quitSynchronously() {
        // DONE is set first so messages handled during shutdown are ignored.
        state = State.DONE;
        if (CameraManager.get() != null) {
            CameraManager.get().stopPreview();
        }
        // getHandler waits until the decode thread has its handler. QUIT stops that thread's
        // looper, so join can return.
        Message quit = Message.obtain(decodeThread.getHandler(), DecodeMessage.QUIT);
        quit.sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            IFLogger.error(e.getMessage());
        }
        // Clears results and focus ticks queued before the thread stopped. RESTART_PREVIEW
        // messages are not removed.
        removeMessages(DecodeMessage.DECODE_SUCCEEDED);
        removeMessages(DecodeMessage.DECODE_FAILED);
        removeMessages(DecodeMessage.AUTO_FOCUS);
    }

    private void restartPreviewAndDecode() {
        // Acts only from SUCCESS, so a restart while already previewing issues no duplicate
        // requests.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            if (CameraManager.get() != null) {
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeMessage.DECODE);
                CameraManager.get().requestAutoFocus(this, DecodeMessage.AUTO_FOCUS);
            }
            activity.drawViewfinder();
        }
    }
}

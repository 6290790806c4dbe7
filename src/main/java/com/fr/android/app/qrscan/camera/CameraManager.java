/*
 * Owns the single camera used for scanning. It opens the camera onto a preview surface and picks a
 * preview size close to the screen. It passes single preview frames and auto-focus results to
 * handlers as messages, and maps the on-screen square viewfinder into preview-data coordinates for
 * cropping. init must run before get returns anything, and openDriver then startPreview must come
 * before any frame or focus request, or the request is ignored. The static isLandscape flag is
 * read when the camera opens, when the crop is computed and by the decoder, so it must not change
 * while the camera is open.
 */
package com.fr.android.app.qrscan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.fr.android.stable.IFLogger;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的摄像头: 打开和关闭摄像头, 预览, 把一帧预览交给解码线程, 以及取景框的位置.
 * 竖屏(isLandscape 为 false)时预览旋转 90 度显示, 解码前预览数据也会旋转成竖的.
 */
public final class CameraManager {

    /**
     * Bounds in screen pixels for the viewfinder side, applied after taking three quarters of the
     * shorter screen side.
     */
    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 600;
    /**
     * Delay before the focus result is posted back, so focusing repeats about every 1.5 seconds
     * while previewing.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * 横屏扫码(平板, 横屏扫码界面)时设为 true
     */
    public static boolean isLandscape = false;

    private static CameraManager cameraManager;

    private final Context context;
    private final PreviewCallback previewCallback = new PreviewCallback();
    private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();

    private Camera camera;
    private boolean initialized;
    private boolean previewing;
    private Point screenResolution;
    /**
     * Preview size in the camera's own unrotated orientation; in portrait, decoding works on the
     * data with its sides swapped.
     */
    private Point cameraResolution;
    private Rect framingRect;
    private Rect framingRectInPreview;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance, and later calls with another context are ignored.
     * The application context is preferred so the singleton does not hold on to an activity.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
    }

    /**
     * Returns null until init has run, which is why every caller checks for null.
     */
    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * 打开摄像头并把预览画到 holder 上
     *
     * @throws IOException 没有可用的摄像头或预览无法显示
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second call while the camera is open does nothing, so the surface is not attached
        // again.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
            // On failure the camera is released before rethrowing and left null, so a later call
            // can retry.
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                camera.release();
                camera = null;
                throw e;
            }
            // The preview size is chosen once per open. closeDriver clears initialized, so the
            // next open reads screen size and orientation again.
            if (!initialized) {
                initialized = true;
                initFromCameraParameters(camera);
            }
            // Applied on every open, because a newly opened camera starts with default parameters.
            setDesiredCameraParameters(camera);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // Preview is stopped first so pending callbacks are detached before release.
            stopPreview();
            camera.release();
            camera = null;
        }
        // 下次打开时按当时的方向重新计算
        initialized = false;
        framingRect = null;
        framingRectInPreview = null;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // With the one-shot callback detached and both handlers cleared, a frame or focus
            // result that arrives after stop posts no message.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * 下一帧预览以 message(what, 宽, 高, 数据) 发给 handler
     */
    public void requestPreviewFrame(Handler handler, int message) {
        // Ignored unless previewing. The callback sends one message and then forgets the handler,
        // so callers must request again for each frame.
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * 对焦后隔一段时间发 message 给 handler, 以便再次对焦
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, message);
            try {
                // A failure is logged, and no focus message will arrive for this request, which
                // ends the repeat loop.
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // 不支持自动对焦的摄像头
                IFLogger.error("Error in autoFocus: " + e.getMessage());
            }
        }
    }

    /**
     * 屏幕上的取景框: 居中的正方形
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = getScreenResolution();
            if (screen == null) {
                return null;
            }
            // Example: a 1080x1920 screen gives 1080*3/4 = 810, clamped to 600 by MAX_FRAME_SIZE,
            // so left = 240, top = 660 and the rect is 240,660-840,1260. A 240x320 screen gives
            // 180, raised to 240, so left = 0.
            int size = Math.min(screen.x, screen.y) * 3 / 4;
            size = Math.max(size, MIN_FRAME_SIZE);
            size = Math.min(size, MAX_FRAME_SIZE);
            // This final cap keeps the square on screen when MIN_FRAME_SIZE exceeds the shorter
            // side.
            size = Math.min(size, Math.min(screen.x, screen.y));
            int left = (screen.x - size) / 2;
            int top = (screen.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * 取景框在(解码时的方向的)预览数据中的位置
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            if (frame == null || cameraResolution == null) {
                return null;
            }
            Rect rect = new Rect(frame);
            Point screen = getScreenResolution();
            // Screen and preview axes match, so each edge is scaled directly.
            if (isLandscape) {
                rect.left = rect.left * cameraResolution.x / screen.x;
                rect.right = rect.right * cameraResolution.x / screen.x;
                rect.top = rect.top * cameraResolution.y / screen.y;
                rect.bottom = rect.bottom * cameraResolution.y / screen.y;
            } else {
                // 竖屏时预览数据旋转后宽高互换
                rect.left = rect.left * cameraResolution.y / screen.x;
                rect.right = rect.right * cameraResolution.y / screen.x;
                rect.top = rect.top * cameraResolution.x / screen.y;
                rect.bottom = rect.bottom * cameraResolution.x / screen.y;
            }
            // Cached until closeDriver, so a change of isLandscape takes effect only after
            // reopening.
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * 取景框内的亮度数据; 取景框不在这一帧内时用整帧
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        // width and height are those passed in, which in portrait are already swapped. A crop that
        // is empty or not wholly inside the frame falls back to the full frame.
        if (rect == null || rect.left < 0 || rect.top < 0 || rect.right > width || rect.bottom > height
                || rect.width() <= 0 || rect.height() <= 0) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }

    private Point getScreenResolution() {
        // Cached after the first successful read. A null WindowManager returns null without
        // caching, so a later call tries again.
        if (screenResolution == null) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (manager == null) {
                return null;
            }
            Display display = manager.getDefaultDisplay();
            Point size = new Point();
            // getSize reports the size for the current orientation, so width and height swap when
            // the device rotates.
            display.getSize(size);
            screenResolution = size;
        }
        return screenResolution;
    }

    private void initFromCameraParameters(Camera camera) {
        // The cache is dropped so the screen size is read again at each open.
        screenResolution = null;
        Point screen = getScreenResolution();
        Camera.Parameters parameters = camera.getParameters();
        // 摄像头的预览总是横的, 竖屏时按互换后的屏幕尺寸挑选
        Point target = screen;
        // Example: a 1080x1920 portrait screen is matched against 1920x1080. A screen already
        // wider than tall is used as it is.
        if (screen != null && !isLandscape && screen.x < screen.y) {
            target = new Point(screen.y, screen.x);
        }
        cameraResolution = findBestPreviewSize(parameters, target);
    }

    private void setDesiredCameraParameters(Camera camera) {
        // With no chosen size, the camera keeps its defaults and the display orientation is left
        // unchanged.
        if (cameraResolution == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
            camera.setParameters(parameters);
            // Only the on-screen preview is rotated 90 degrees in portrait. The frame bytes stay
            // unrotated, and DecodeHandler rotates them itself.
            camera.setDisplayOrientation(isLandscape ? 0 : 90);
        } catch (RuntimeException e) {
            // A rejected parameter is logged, not thrown, so the camera stays open with its
            // previous settings.
            IFLogger.error("Error in setDesiredCameraParameters: " + e.getMessage());
        }
    }

    /**
     * 和屏幕尺寸最接近的预览尺寸
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        // The current size is the fallback when the camera gives no list or no target is known.
        Camera.Size current = parameters.getPreviewSize();
        Point best = current == null ? null : new Point(current.width, current.height);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || screen == null) {
            return best;
        }
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Distance is the sum of the width and height differences, and on a tie the first size
            // listed wins. Example: for target 1920x1080, 1280x720 scores 1000 and 1920x1088
            // scores 8, so 1920x1088 is chosen.
            long diff = Math.abs(size.width - screen.x) + Math.abs(size.height - screen.y);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = new Point(size.width, size.height);
            }
        }
        return best;
    }

    /**
     * 把一帧预览交给解码线程
     */
    private final class PreviewCallback implements Camera.PreviewCallback {
        private Handler previewHandler;
        private int previewMessage;

        void setHandler(Handler previewHandler, int previewMessage) {
            this.previewHandler = previewHandler;
            this.previewMessage = previewMessage;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = previewHandler;
            // The message carries the unrotated preview size in arg1 and arg2 and the frame bytes
            // in obj.
            if (handler != null && cameraResolution != null) {
                Message message = handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data);
                message.sendToTarget();
                // Cleared so a repeated callback for the same request sends nothing.
                previewHandler = null;
            }
        }
    }

    private static final class AutoFocusCallback implements Camera.AutoFocusCallback {
        private Handler autoFocusHandler;
        private int autoFocusMessage;

        void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
            this.autoFocusHandler = autoFocusHandler;
            this.autoFocusMessage = autoFocusMessage;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (autoFocusHandler != null) {
                Message message = autoFocusHandler.obtainMessage(autoFocusMessage, success);
                // The result is posted after the delay, and the handler is cleared so each request
                // yields at most one message.
                autoFocusHandler.sendMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS);
                autoFocusHandler = null;
            }
        }
    }
}

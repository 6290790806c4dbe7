/*
 * A portrait camera screen that scans a code and returns its text by broadcast. onCreate builds
 * IFTextScanUI, hides the keyboard and registers itself as the surface callback. The camera opens
 * in initCamera once a surface exists: from surfaceCreated the first time, and from onResume after
 * a pause. initCamera also creates the CaptureActivityHandler, which onPause and onDestroy stop
 * before closing the camera driver. handleDecode broadcasts the text and the launch position on
 * "SCAN_TEXT" and finishes, or shows a retry dialog when the result is empty.
 */
package com.fr.android.parameter.ui.widget.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.fr.android.app.qrscan.camera.CameraManager;
import com.fr.android.app.qrscan.decoding.CaptureActivityHandler;
import com.fr.android.app.qrscan.view.ViewfinderView;
import com.fr.android.base.ViewFinderActivity;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFContextManager;
import com.google.zxing.BarcodeFormat;

import java.util.Vector;

public class IFTextScanActivity extends ViewFinderActivity implements SurfaceHolder.Callback {

    private IFTextScanUI textScanUI;

    /**
     * Decoding handler. It is non-null only between initCamera and onPause or onDestroy, and
     * getHandler exposes it.
     */
    private CaptureActivityHandler handler;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume checks it so the camera never
     * opens without a surface.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Read from the launch intent (default 0) and echoed back in the result broadcast.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature("Codeinput", "Codeinput"));

        textScanUI = new IFTextScanUI(this);
        textScanUI.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //设置body_background背景图片
        textScanUI.setBackgroundDrawable(IFResourceUtil.getDrawableById(this, "body_background"));
        setContentView(textScanUI);

        //设置返回事件
        textScanUI.registerBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        hasSurface = false;

        //隐藏软键盘并初始化扫描预览
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard left open by the calling editor, using the surface view's window
        // token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(textScanUI.getSurfaceView().getWindowToken(), 0);
        }
        SurfaceHolder surfaceHolder = textScanUI.getSurfaceView().getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists.
            // Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // Push-buffer surface type for the camera preview.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Null formats and character set are passed as they stand to CaptureActivityHandler.
        decodeFormats = null;
        characterSet = null;

        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);

        // Runs while onCreate is still executing, before surfaceCreated can fire, so the
        // orientation flag is set before initCamera opens the driver.
        init();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // In the emulator a fixed string goes straight to handleDecode, which broadcasts it and
        // finishes.
        if (IFContextManager.isInEmulator(this)) {
            //模拟器下简单模拟扫描成功
            handleDecode("scan text");
        }
    }

    protected void init() {

        CameraManager.init(getApplication());
        CameraManager.isLandscape = false;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception e) {
            onBackPressed();
            IFUIMessager.info(this, IFInternationalUtil.getString(this, "fr_something_wrong_camera"));
        }
        //创建解码handler
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume hasSurface is false and surfaceCreated opens the camera instead.
        if (hasSurface) {
            initCamera(textScanUI.getSurfaceView().getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        // The camera is released on every pause and reopened by onResume or surfaceCreated.
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard prevents a second initCamera for a surface that is already in use.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    //绘制 viewfinder 扫描框
    public void drawViewfinder() {
        if (textScanUI != null && textScanUI.getViewfinderView() != null) {
            textScanUI.getViewfinderView().drawViewfinder();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public ViewfinderView getViewfinderView() {
        return textScanUI.getViewfinderView();
    }


    public Handler getHandler() {
        return handler;
    }


    public void handleDecode(String resultString) {
        // Empty or null results show the retry dialog. Any exception while broadcasting also falls
        // back to the dialog.
        if (IFStringUtils.isEmpty(resultString)) {//没有识别到二维码
            //弹出dialog提示框
            doWhenScanError();
        } else {
            try {
                //识别到了
                Intent intent = new Intent();
                intent.putExtra("scanResult", resultString);
                //广播返回position位置
                intent.putExtra("position", position);
                // Caught by the receiver that CoreTextAbstractEditor registers before launching
                // this activity.
                IFBroadCastManager.sendBroadCast(this, intent, "SCAN_TEXT");
                finish();
            } catch (Exception e) {
                doWhenScanError();
            }
        }
    }

    /**
     * The first button only dismisses the dialog and keeps scanning; the second also finishes the
     * activity.
     */
    private void doWhenScanError() {
        IFUIMessager.operation(
                this,
                "",
                IFInternationalUtil.getString(this, "fr_unable_identify"),
                IFInternationalUtil.getString(this, "fr_retry"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IFUIMessager.dismiss();
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IFUIMessager.dismiss();
                        finish();
                    }
                }
        );
    }
}

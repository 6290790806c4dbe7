/*
 * Runs a screen for adding or editing a server entry, either by typing a name and URL or by
 * scanning a QR code with the camera. Subclasses first fill the protected view fields, then call
 * initIntentData, initWidgetQrscan and initWidgetEdit, and onResume clicks qrscan or edit to enter
 * scan or manual mode. Scan mode opens the camera through CameraManager once the surface exists
 * and creates a CaptureActivityHandler. handleDecode turns scanned text into the two fields and
 * clicks submit. The server test reports back to mHander as a message code, which becomes the
 * abstract success callback or a localized info message.
 */
package com.fr.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.qrscan.camera.CameraManager;
import com.fr.android.app.qrscan.decoding.CaptureActivityHandler;
import com.fr.android.app.qrscan.decoding.InactivityTimer;
import com.fr.android.app.qrscan.view.ViewfinderView;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.base.ViewFinderActivity;
import com.fr.android.ifbase.IFBase64;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.google.zxing.BarcodeFormat;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.json.JSONObject;

public abstract class IFAddServer extends ViewFinderActivity implements
        SurfaceHolder.Callback {
    /**
     * Vibration length in milliseconds, as Vibrator.vibrate takes it.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Applied to both left and right channels on MediaPlayer's 0.0 to 1.0 scale, so the beep plays
     * at a tenth of the stream volume.
     */
    protected static final float BEEP_VOLUME = 0.10f;
    protected CaptureActivityHandler handler;
    protected boolean hasSurface;
    protected Vector<BarcodeFormat> decodeFormats;
    protected String characterSet;
    protected InactivityTimer inactivityTimer;
    protected MediaPlayer mediaPlayer;
    protected boolean playBeep;
    protected boolean vibrate;
    protected String id;
    protected boolean addFlag;
    /**
     * Receives server-test results, because the subclasses' submit buttons pass this handler to
     * IFLoginInfo.testServer. Codes are 0 success, 1 connection failure, 2 server version too low,
     * 3 duplicate name, 4 no licence and 5 cancelled. Unknown codes are ignored. Code 3 also
     * clicks edit so the user lands in manual mode to rename the entry.
     */
    protected Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops results that arrive while the activity is finishing, so no message or view
            // click hits a closing screen.
            if (IFAddServer.this.isFinishing()) {
                return;
            }
            if (msg.what == 0) {
                onTestServerSuccess();
            } else if (msg.what == 1) {
                onTestServerFail(IFAddServer.this);
            } else if (msg.what == 2) {
                onTestServerVersionFail(IFAddServer.this);
            } else if (msg.what == 3) {
                // 本地已有相同名字的sername
                edit.performClick(); // 切换到 非二维码界面
                onTestServerRepeatName(IFAddServer.this);
            } else if (msg.what == 4) {
                // 服务器没有许可
                onTestServerNoLic(IFAddServer.this);
            } else if (msg.what == 5) {
                onTestServerCancel(IFAddServer.this);
            }

        }

    };

    /**
     * Called on the main thread from mHander for code 0; implementations return a result to the
     * caller and finish.
     */
    protected abstract void onTestServerSuccess();

    /**
     * These static helpers take any Context, so each one only shows a localized info message and
     * needs no activity state.
     */
    public static void onTestServerCancel(Context context) {
        IFUIMessager.info(context,
                IFInternationalUtil.getString(context, "fr_cancel_addition"));
    }

    public static void onTestServerFail(Context context) {
        IFUIMessager.info(context, IFInternationalUtil.getString(context,
                "fr_internet_connection_failed"));
    }

    public static void onTestServerVersionFail(Context context) {
        IFUIMessager.info(context,
                IFInternationalUtil.getString(context,
                        "fr_server_version_low"));
    }

    public static void onTestServerRepeatName(Context context) {
        IFUIMessager.info(context,
                IFInternationalUtil.getString(context,
                        "fr_same_server_exists"));
    }

    public static void onTestServerNoLic(Context context) {
        IFUIMessager.info(context, IFInternationalUtil.getString(context,
                "fr_contact_administrator"));

    }

    /**
     * Requires serverName and serverUrl to be assigned already, so subclasses call it after wiring
     * their widgets. A missing addFlag extra defaults to false, which makes onResume open manual
     * mode.
     */
    protected void initIntentData() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        serverName.setText(intent.getStringExtra("name"));
        serverUrl.setText(intent.getStringExtra("url"));
        addFlag = intent.getBooleanExtra("addFlag", false);
        // A non-empty id means an existing stored entry is being edited. If the database entry has
        // server type "0", both fields are locked against editing.
        if (id != null && id.length() > 0) {
            IFLoginInfo server = IFDatabaseDealer.getServerInfo(IFAddServer.this, id);
            if (server != null && IFComparatorUtils.equals(server.getServerType(), String.valueOf(0))) {
                serverName.setEnabled(false);
                serverUrl.setEnabled(false);
            }
        }
    }

    protected EditText serverName;
    protected EditText serverUrl;
    protected ImageView edit;
    protected ImageView back;
    protected ImageView qrscan;
    protected ImageView submit;
    protected LinearLayout linearLayout;
    protected SurfaceView surfaceView;
    protected ViewfinderView viewfinderView;

    /**
     * Switches the screen into scan mode: it hides the keyboard, swaps the tab icons, hides the
     * form, shows the camera preview and prepares beep and vibration feedback.
     */
    protected void initWidgetQrscan() {
        qrscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 埋点 二维码输入
                IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature("Codeinput", "codeinput"));

                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (im.isActive()) {
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                edit.setBackgroundDrawable(null);
                edit.setImageResource(IFResourceUtil.getDrawableId(IFAddServer.this, "iocn_edit_blue"));
                qrscan.setImageResource(IFResourceUtil.getDrawableId(IFAddServer.this, "iocn_qrcode_white"));
                qrscan.setBackgroundDrawable(IFResourceUtil.getDrawableById(IFAddServer.this, "title_menu_button_left_background"));

                linearLayout.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
                surfaceView.setVisibility(View.VISIBLE);
                viewfinderView.setVisibility(View.VISIBLE);

                SurfaceHolder surfaceHolder = surfaceView.getHolder();
                // If the surface already exists, the camera opens at once. Otherwise this activity
                // registers as the surface callback, and surfaceCreated opens the camera when the
                // surface appears.
                if (hasSurface) {
                    initCamera(surfaceHolder);
                } else {
                    surfaceHolder.addCallback(IFAddServer.this);
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }

                decodeFormats = null;
                characterSet = null;

                // The beep is played only in normal ringer mode. In silent or vibrate mode
                // initBeepSound then does nothing.
                playBeep = true;
                AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
                if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    playBeep = false;
                }
                initBeepSound();
                vibrate = true;
            }
        });

    }

    /**
     * Builds the player only once, because later calls see a non-null mediaPlayer.
     * setVolumeControlStream makes the hardware volume keys adjust the music stream the beep uses.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(IFResourceUtil.getRawId(this, "beep"));
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // Preparation finishes in the background. An early start call in
                // playBeepSoundAndVibrate is caught there rather than crashing.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // Leaving the player null makes playBeepSoundAndVibrate skip the sound, and the
                // next initBeepSound call tries again.
                mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind the player so it can be played again.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Switches back to manual entry by restoring the form and hiding the preview and viewfinder.
     */
    protected void initWidgetEdit() {
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.setImageResource(IFResourceUtil.getDrawableId(
                        IFAddServer.this, "iocn_edit_white"));
                qrscan.setImageResource(IFResourceUtil.getDrawableId(
                        IFAddServer.this, "iocn_qrcode_blue"));
                qrscan.setBackgroundDrawable(null);
                edit.setBackgroundDrawable(IFResourceUtil.getDrawableById(
                        IFAddServer.this,
                        "title_menu_button_right_background"));

                linearLayout.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
                viewfinderView.setVisibility(View.GONE);
                submit.setVisibility(View.VISIBLE);
                // Calling onPause directly stops the decode handler and closes the camera while
                // the activity stays in front.
                onPause();
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard opens the camera only once per surface lifetime. surfaceDestroyed clears the
        // flag so a recreated surface opens it again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * The messages are looked up before the try block so both catch branches can show them. Either
     * failure reverts to manual mode through edit's click handler, which also runs onPause.
     */
    protected void initCamera(SurfaceHolder surfaceHolder) {
        String QRNotSupported = getString(IFResourceUtil.getStringId(this, "fr__QR_not_supported"));
        String wrongCamera = getString(IFResourceUtil.getStringId(this, "fr_wrong_camera"));
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            IFUIMessager.info(this,QRNotSupported);
            edit.performClick();
            return;
        } catch (RuntimeException e) {
            IFUIMessager.info(this,wrongCamera);
            edit.performClick();
            return;
        }
        // An existing handler is kept. onPause sets it to null, so after a pause a fresh handler
        // starts decoding again.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    /**
     * 处理扫描结果：先按JSON解析，失败时按"名称,地址"解析
     */
    @Override
    public void handleDecode(String resultString) {
        // Each decode resets the inactivity timer and gives beep and vibration feedback before the
        // text is examined.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        if (IFStringUtils.isEmpty(resultString)) {
            String scanResultEmpty = this.getString(IFResourceUtil.getStringId(this, "fr_scan_result_empty"));
            IFUIMessager.info(this, scanResultEmpty);
        } else {
            try {
                JSONObject newJSON = new JSONObject(resultString);
                if (newJSON != null) {
                    // optString returns an empty string for a missing key, so a JSON object
                    // without these keys still reaches submit with decoded empty values.
                    String serverNameStr = decodeServerName(newJSON.optString("serverName"));
                    String serverUrlStr = decodServerUrl(newJSON.optString("serverUrl"));

                    serverName.setText(serverNameStr);
                    serverUrl.setText(serverUrlStr);
                    submit.performClick();
                }
            } catch (Exception e) {
                // The catch also covers exceptions thrown while decoding the JSON values. Only the
                // first comma splits the text, so for "A,B,C" the name comes from "A" and the URL
                // from "B,C".
                int firstIndex = resultString.indexOf(",");
                // 两个字段都有
                if (firstIndex >= 0) {
                    String serverNameStr = decodeServerName(resultString.substring(0, firstIndex));
                    String serverUrlStr = decodServerUrl(resultString.substring(firstIndex + 1, resultString.length()));

                    serverName.setText(serverNameStr);
                    serverUrl.setText(serverUrlStr);
                    submit.performClick();
                }
                // 缺失字段的分情况
                else {
                    // Text that is neither JSON nor comma-separated shows an error dialog.
                    // Scanning resumes only when the user confirms it.
                    String errorScanResult = this.getString(IFResourceUtil.getStringId(this, "fr_error_scan_result"));
                    IFUIMessager.operation(this, errorScanResult, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IFUIMessager.dismiss();
                            renewHandler();
                        }
                    });

                }
            }
        }
    }


    /**
     * Plays beep sound and vibrates the device.
     */
    private void playBeepSoundAndVibrate() {
        // start can throw if prepareAsync has not finished yet. The exception is only logged, so
        // the decode flow continues.
        if (playBeep && mediaPlayer != null) {
            try{
                mediaPlayer.start();
            } catch (Exception e){
                IFLogger.error("error in IFAddServer playBeepSoundAndVibrate");
            }
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private void renewHandler() {
        // Replaces the handler so decoding restarts after an unusable scan result has been
        // dismissed.
        handler = new CaptureActivityHandler(this, decodeFormats,characterSet);
    }

    /**
     * 解析二维码中的有用信息
     */
    private String decodeServerName(String encodeStr) {
        // The name travels as Base64 of UTF-8 bytes. If the charset is unsupported the name
        // becomes an empty string.
        byte[] bytes = IFBase64.decode(encodeStr);
        try {
            return new String(bytes, "UTF8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private String decodServerUrl(String encodeStr) {
        if (encodeStr != null) {
            String result = "";
            // Characters at even indexes are shifted down by one code unit and characters at odd
            // indexes up by one. For example "ig" becomes 'i'-1, 'g'+1 = "hh". A null input gives
            // "".
            for (int i = 0; i < encodeStr.length(); i++) {
                char c = encodeStr.charAt(i);
                if (i % 2 == 0) {
                    result += (char) (c - 1);
                } else {
                    result += (char) (c + 1);
                }
            }
            return result;
        }
        return "";
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return this.viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 补全协议头并去掉url中的参数
     */
    protected String dealUrl(String urlStr) {
        if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://")) {
            urlStr = "http://" + urlStr;
        }

        if (urlStr.indexOf("?") > 0) {
            return urlStr.substring(0, urlStr.indexOf("?"));
        }

        return urlStr;
    }

    protected void checkSubmitButtonEnabled() {
        // Submit is enabled only while both fields hold at least one character.
        if (serverName.getText().length() <= 0 || serverUrl.getText().length() <= 0) {
            submit.setEnabled(false);
        } else {
            submit.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        // The mode is chosen again on every resume, so addFlag decides whether the user returns to
        // the scanner or to the form. Scan mode also reopens the camera that onPause closed.
        if (addFlag) {
            qrscan.performClick();
        } else {
            edit.performClick();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped before the camera closes, and then set to null so initCamera
        // builds a new one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // inactivityTimer is created in the subclasses' onCreate. The player is released so its
        // native resources are freed with the activity.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}

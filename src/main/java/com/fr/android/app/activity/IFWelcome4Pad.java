/*
 * Tablet launch screen that locks to landscape, shows the welcome image and then signs in, through
 * the VPN first when VPN auto-login is on. loginAndGetReportList picks the SDK, outside, third-app
 * or saved-credentials path, and every login result comes back to mHander. Success starts online
 * management and closes the screen. Failure shows the error and either returns to the login
 * screen, closes for outside callers, or opens the tablet server page. onActivityResult continues
 * after the gesture lock or add-server screens, and the gesture-listener callbacks do nothing.
 */
package com.fr.android.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.IFOnlineManager;
import com.fr.android.app.IFVersionHelper;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.app.utils.IFFileDealer;
import com.fr.android.base.IFUtils;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.gesturelock.IFGestureLockActivity;
import com.fr.android.utils.IFContextManager;
import com.fr.android.vpn.IFVpnUtils;

public class IFWelcome4Pad extends IFWelcome implements GestureDetector.OnGestureListener {

    private final Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A successful login means the main page is already open. The online manager is
            // started with the login's auto-login setting before this screen closes.
            if (msg.what == IFConstants.LOGIN_SUCCESS) {
                // 主页面已打开
                IFOnlineManager.initManager(IFWelcome4Pad.this, IFLoginInfo.getInstance(IFWelcome4Pad.this).isAutoLogin());
                finish();
                return;
            } else {

                // A connection failure shows no toast; instead the server page is told to offer
                // offline operation.
                boolean showOfflineOperation = msg.what == IFConstants.LOGIN_CONNECT_FAIL;
                if (!showOfflineOperation){//展示下登录错误信息
                    IFUIMessager.toast(IFWelcome4Pad.this, IFLoginInfo.getLoginErrorInfo(msg, IFWelcome4Pad.this), IFUIConstants.TOAST_LENGTH_SHORT);
                }
                // An SDK caller is sent back to the user and password screen, ahead of the
                // outside-caller check.
                if (isFromSdk4ZY(getIntent().getStringExtra("fromurl"))) {
                    startLoginUserPassUI();
                    return;
                }
                if (isOutAppUsing) { // 如果是外部入口，无法进入服务器界面 需要toast提示
                    // Cleared so that the next failure in this process opens the server page
                    // instead of closing.
                    isOutAppUsing = false;
                    finish();
                    int anim_slide_right_in = IFResourceUtil.getAnimId(IFWelcome4Pad.this, "slide_right_in");
                    int anim_slide_left_out = IFResourceUtil.getAnimId(IFWelcome4Pad.this, "slide_left_out");
                    overridePendingTransition(anim_slide_right_in, anim_slide_left_out);
                } else {
                    Intent intent = new Intent(IFWelcome4Pad.this, IFServerPage4Pad.class);
                    intent.putExtra("showOfflineOperation", showOfflineOperation);
                    startActivity(intent);
                    int anim_slide_right_in = IFResourceUtil.getAnimId(IFWelcome4Pad.this, "slide_right_in");
                    int anim_slide_left_out = IFResourceUtil.getAnimId(IFWelcome4Pad.this, "slide_left_out");
                    overridePendingTransition(anim_slide_right_in, anim_slide_left_out);
                    finish();
                }
            }
        }
    };

    @Override
    protected Handler getHander() {
        return mHander;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is forced before the layout is set, so the landscape welcome image is
        // normally chosen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        int layout_welcome = IFResourceUtil.getLayoutId(this, "welcome");
        setContentView(layout_welcome);
        int image_id = IFResourceUtil.getId(this, "wrapFrWelcome");
        welcomeImageView = (ImageView) findViewById(image_id);
        showWelcomImage();
        // The VPN flag is cleared on every start; only the VPN success callback sets it again.
        IFContextManager.setUseVPN(false);
        // 自动登录VPN
        if(IFVpnUtils.isVpnAutoLogin(IFWelcome4Pad.this)) {
            doLoginVPN();
        } else {
            loginAndGetReportList();
        }
    }

    @Override
    protected void loginAndGetReportList() {

        // Makes sure the app directory exists before any sign-in path runs.
        IFFileDealer.createDir();

        // The checks run in a fixed order: SDK marker, outside serverIp, third app, and then saved
        // credentials.
        if (isFromSdk4ZY(getIntent().getStringExtra("fromurl"))) {
            loginFromSdk4ZY();
            return;
        }
        if (isFromoutSide()) {
            loginFromOutside();
        } else if (isFromThirdApp()) {
            loginFromThirdApp();
        } else {  //自动登录
            IFLoginInfo info = IFLoginInfo.getInstance(this);
            // After an app update, or when the saved username or password is empty, the server
            // page opens without a login.
            if (IFVersionHelper.isNewVersion()) {
                doAutoLogin(false);
            } else if (IFStringUtils.isEmpty(info.getUsername()) || IFStringUtils.isEmpty(info.getPassword())) {
                doAutoLogin(false);
            } else {
                // When a gesture lock is set, the lock screen opens first; its result decides the
                // next step in onActivityResult.
                if (IFContextManager.isUesGestureLock()) {
                    Intent intent = new Intent();
                    intent.setClass(this, IFGestureLockActivity.class);
                    intent.putExtra("resetGesture", false);
                    startActivityForResult(intent, IFUIConstants.GESTURE_LOCK_REQ_CODE);
                } else {
                    // An expired auto-login period opens the server page; otherwise the saved
                    // credentials log in directly.
                    if (IFUtils.isExpired(info.getAutoLoginExpireTime())) {
                        gotoServerPage();
                    } else {
                        info.login(this, mHander);
                    }
                }

            }
        }
    }

    protected void gotoServerPage() {
        Intent intent = new Intent(this, IFServerPage4Pad.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        int anim_slide_right_in = IFResourceUtil.getAnimId(this, "slide_right_in");
        int slide_left_out = IFResourceUtil.getAnimId(this, "slide_left_out");
        overridePendingTransition(anim_slide_right_in, slide_left_out);
        this.finish();
    }

    @Override
    protected void doAutoLogin(boolean isNewVersion) {
        Intent intent = new Intent(this, IFServerPage4Pad.class);
        // Passes the ID of the currently selected server together with the new-version flag.
        intent.putExtra("id", IFDatabaseDealer.getSelectedServer(this).getServerId());
        intent.putExtra("isNewVersion", isNewVersion);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        int anim_slide_right_in = IFResourceUtil.getAnimId(this, "slide_right_in");
        int slide_left_out = IFResourceUtil.getAnimId(this, "slide_left_out");
        overridePendingTransition(anim_slide_right_in, slide_left_out);
        this.finish();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Picks the welcome image again for the new configuration.
        showWelcomImage();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IFUIConstants.GESTURE_LOCK_REQ_CODE) {
            // Abandoning the gesture opens the server page, and unlocking logs in with the saved
            // info. Too many retries, switching user or a forgotten gesture each go to
            // gotoCurrentServer with that reason. Any unknown result is handled like too many
            // retries.
            switch (resultCode) {
                case IFConstants.GESTURE_RESULT_ABANDONED:
                    doAutoLogin(false);
                    break;
                case IFConstants.GESTURE_RESULT_RETRY_TOO_MANY:
                    gotoCurrentServer(IFConstants.GESTURE_RESULT_RETRY_TOO_MANY);
                    break;
                case IFConstants.GESTURE_RESULT_SWITCH_USER:
                    gotoCurrentServer(IFConstants.GESTURE_RESULT_SWITCH_USER);
                    break;
                case IFConstants.GESTURE_RESULT_FORGET_GESTURE:
                    gotoCurrentServer(IFConstants.GESTURE_RESULT_FORGET_GESTURE);
                    break;
                case IFConstants.GESTURE_RESULT_UNLOCK_SUCCESS:
                    IFLoginInfo info = IFLoginInfo.getInstance(this);
                    info.login(this, mHander);
                    break;
                default:
                    gotoCurrentServer(IFConstants.GESTURE_RESULT_RETRY_TOO_MANY);
                    break;
            }
        } else if (requestCode == IFUIConstants.ADD_SERVER_REQ_CODE) {
            // Only a success result continues: the returned "server" name is turned back into an
            // ID for loginZY.
            if (resultCode == IFUIConstants.ADD_SERVER_SUCCESS_RESULT_CODE) { //加新的服务器返回码
                loginZY(IFDatabaseDealer.getServerId(this, data.getStringExtra("server")));
            }
        } else {
            switch (resultCode) {
                // For any other request, result code 1 shows the root list; an exception there is
                // only logged.
                case 1: // show root list
                    try {
                        IFLoginInfo.getInstance(this);
                        IFLoginInfo.showRootList(this, mHander, true);
                    } catch (Exception e) {
                        IFLogger.error("error in showRootList " + e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
        // The superclass is called last for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

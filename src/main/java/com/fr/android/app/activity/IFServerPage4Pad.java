/*
 * Shows a pad-sized server list dialog and sets up its login options from the launching intent.
 * onCreate loads the stored servers, reverses their order and builds IFContentUI4Pad around that
 * list. If the caller asks for it, onCreate then shows the offline-operation prompt, whose
 * callback starts a login, and finally calls editCurrentServer. editCurrentServer selects the
 * server named in the intent and adjusts the credential, auto-login and gesture-reset options
 * according to an optional gesture result code. onActivityResult applies the selection again after
 * a successful add-server result, onResume refreshes the VPN hint, and onBackPressed logs the VPN
 * out before closing.
 */
package com.fr.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.app.utils.IFFingerGesture;
import com.fr.android.base.IFDialogActivity;
import com.fr.android.base.IFUtils;
import com.fr.android.ifbase.CallBackListener;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFPluginUtils;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFSharedPreferencesHelper;
import com.fr.android.vpnbase.IFBaseVpn;

import java.util.Collections;
import java.util.List;

public class IFServerPage4Pad extends IFDialogActivity implements View.OnTouchListener {
    private List<IFLoginInfo> serverList;
    private IFFingerGesture fingerGesture = new IFFingerGesture();
    private IFContentUI4Pad contentUI4Pad;

    private IFBaseVpn baseVpn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseVpn = IFPluginUtils.createBaseVpn(this);
        serverList = IFDatabaseDealer.getServerList(this);
        // The database order is reversed in place before the list is given to the content UI, so
        // the UI shows the servers in the reverse of the order the database returns.
        Collections.reverse(serverList);
        contentUI4Pad = new IFContentUI4Pad(this, serverList);
        setContentView(contentUI4Pad);

        // The extra defaults to false, so the offline prompt appears only when the caller set it.
        boolean showOfflineOperation = getIntent().getBooleanExtra("showOfflineOperation", false);
        if (showOfflineOperation) {
            IFUIHelper.showOfflineOperation(this, new CallBackListener() {
                @Override
                public void callBack() {
                    contentUI4Pad.performLogin();
                }
            });
        }
        // Runs after setContentView, so contentUI4Pad already exists and the null guard in
        // editCurrentServer passes.
        editCurrentServer(getIntent());
    }

    /**
     * 选中正在使用中的服务器，并按手势类型设置登录选项.
     */
    protected void editCurrentServer(Intent intent) {
        final String currentServer = intent.getStringExtra("server");
        // Nothing is selected or changed when the intent carries no server name, or when the
        // content UI has not been built yet.
        if (IFStringUtils.isEmpty(currentServer) || contentUI4Pad == null) {
            return;
        }
        contentUI4Pad.setRelogin(intent.getBooleanExtra("relogin", false));
        contentUI4Pad.setSelectedServer(currentServer);
        // Gesture reset starts unchecked; only the forget-gesture path, which the too-many-errors
        // path also uses, turns it back on.
        contentUI4Pad.setResetGesture(false);

        if (intent.hasExtra("gesType")) {
            // The default value is only a fallback, because hasExtra already confirmed the key.
            // Any code other than switch-user or forget-gesture, including the retry-too-many
            // code, falls through to doGesErrorMany.
            int gesType = intent.getIntExtra("gesType", IFConstants.GESTURE_RESULT_RETRY_TOO_MANY);
            if (IFConstants.GESTURE_RESULT_SWITCH_USER == gesType) {
                doGesSwitchUser();
            } else if (IFConstants.GESTURE_RESULT_FORGET_GESTURE == gesType) {
                doGesForgetGes();
            } else {
                doGesErrorMany();
            }
        } else {
            // Auto-login stays checked only while the stored auto-login expiry time has not
            // passed.
            contentUI4Pad.setAutoLogin(!IFUtils.isExpired(IFLoginInfo.getInstance(this).getAutoLoginExpireTime()));

            boolean savePassword = IFSharedPreferencesHelper.getSavePasswordConfig(this, "save_password");
            contentUI4Pad.setSavePass(savePassword);
            // In demo mode the password field is kept even when saving passwords is turned off.
            if (!savePassword && !IFLoginInfo.getInstance(this).isDemoNow()) {
                contentUI4Pad.clearPassword();
            }
        }
    }

    /**
     * Outside demo mode, blanks the stored username and password, clears both fields and persists
     * the blanked record. In every mode it also unchecks save-password and auto-login.
     */
    private void doGesSwitchUser() {
        if (!IFLoginInfo.getInstance(this).isDemoNow()) {
            IFLoginInfo.getInstance(this).setUsername("");
            IFLoginInfo.getInstance(this).setPassword("");
            contentUI4Pad.clearUserName();
            contentUI4Pad.clearPassword();

            IFDatabaseDealer.insertUserInfo(this, IFLoginInfo.getInstance(this));
        }

        contentUI4Pad.setSavePass(false);
        contentUI4Pad.setAutoLogin(false);
    }

    /**
     * Writes the save-password preference as false, turns auto-login off on the shared login info
     * and persists it. It then clears the password field (except in demo mode) and checks
     * save-password, auto-login and gesture reset in the UI.
     */
    private void doGesForgetGes() {
        // 忘记解锁图案
        // 取消自动登录
        // 保存密码设置成true
        IFSharedPreferencesHelper.writePasswordConfig(this, "save_password", false);
        IFLoginInfo.getInstance(this).setAutoLogin(false);
        IFDatabaseDealer.insertUserInfo(this, IFLoginInfo.getInstance(this));
        if (!IFLoginInfo.getInstance(this).isDemoNow()) {
            contentUI4Pad.clearPassword();
        }
        contentUI4Pad.setSavePass(true);
        contentUI4Pad.setAutoLogin(true);
        contentUI4Pad.setResetGesture(true);
    }

    /**
     * Too many wrong gesture attempts are handled exactly like a forgotten gesture.
     */
    private void doGesErrorMany() {
        // 输入错误次数太多
        // 取消自动登录
        // 保存密码设置成true
        doGesForgetGes();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add-server result reapplies the selection, and it reads the extras from the
        // returned intent.
        if (requestCode == IFUIConstants.ADD_SERVER_REQ_CODE && resultCode == IFUIConstants.ADD_SERVER_SUCCESS_RESULT_CODE) {
            editCurrentServer(data);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gesture updates are serialized on the activity, and only three-finger touches reach the
        // tracker; returning true consumes every touch event.
        synchronized (this) {
            if (event.getPointerCount() == 3) {
                fingerGesture.setEvent(event.getX(), event.getY());
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a VPN plugin the hint is left unchanged.
        if (baseVpn == null) {
            return;
        }
        // With VPN enabled, the hint receives the plugin's current login state; otherwise it
        // always receives false.
        if (IFContextManager.isUseVPN()) {
            if (contentUI4Pad != null) {
                contentUI4Pad.setVpnStatusHintType(baseVpn.isCurrentLoggedIn(this));
            }
        } else {
            if (contentUI4Pad != null) {
                contentUI4Pad.setVpnStatusHintType(false);
            }
        }
    }

    /**
     * Vpn下，点击返回，注销VPN.
     */
    public void onBackPressed() {
        if (baseVpn != null) {
            // The VPN logout happens before super.onBackPressed, which can finish the activity.
            baseVpn.doLogout();
        }
        super.onBackPressed();
    }
}

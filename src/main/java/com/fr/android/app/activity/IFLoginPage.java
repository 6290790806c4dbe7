package com.fr.android.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.IFOnlineManager;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.base.IFDialogActivity;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFLoginInterface;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.fr.android.ui.gesturelock.IFGestureLockActivity;
import com.fr.android.utils.IFSharedPreferencesHelper;

import org.json.JSONObject;

/**
 * 网页形式的登录页面(IFOEMUtils.setUseH5LoginUI): 页面通过 IFLoginInterface 调回来登录, 编辑, 删除
 * 页面加载完后调用页面的 setLoginInfo(info) 填入服务器名, 用户名等
 */
public class IFLoginPage extends IFDialogActivity {

    public static final String DEFAULT_LOGIN_PAGE = "file:///android_asset/login/login.html";

    private static final String SAVE_PASSWORD = "save_password";
    private static final String BRIDGE_NAME = "IFLogin";

    // 集成方可换成自己的登录页面
    private static String loginPageUrl = DEFAULT_LOGIN_PAGE;

    private WebView webView;
    private IFLoginInfo loginInfo;
    private int serverPosition;
    private boolean resetGesture = false;

    public static void setLoginPageUrl(String url) {
        loginPageUrl = url == null ? DEFAULT_LOGIN_PAGE : url;
    }

    public static String getLoginPageUrl() {
        return loginPageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        loginInfo = intent.getParcelableExtra("loginInfo");
        serverPosition = intent.getIntExtra("serverPosition", 0);
        if (loginInfo == null) {
            loginInfo = IFLoginInfo.getInstance(this);
        }
        if (intent.getBooleanExtra("doGesture", false) && intent.hasExtra("gesType")) {
            dealGesType(intent.getIntExtra("gesType", IFConstants.GESTURE_RESULT_RETRY_TOO_MANY));
        }

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new LoginBridge(), BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                showLoginInfo();
            }
        });
        setContentView(webView);
        webView.loadUrl(loginPageUrl);
    }

    /**
     * 手势: 3 切换用户, 清空用户名和密码; 其他(忘记手势, 错误太多)登录后重新设置手势
     */
    private void dealGesType(int gesType) {
        loginInfo.setAutoLogin(false);
        if (gesType == IFConstants.GESTURE_RESULT_SWITCH_USER) {
            if (!loginInfo.isDemoNow()) {
                loginInfo.setUsername("");
                loginInfo.setPassword("");
            }
        } else {
            IFSharedPreferencesHelper.writePasswordConfig(this, SAVE_PASSWORD, false);
            resetGesture = true;
        }
        IFDatabaseDealer.insertUserInfo(this, loginInfo);
    }

    private void showLoginInfo() {
        boolean savePassword = IFSharedPreferencesHelper.getSavePasswordConfig(this, SAVE_PASSWORD);
        JSONObject info = new JSONObject();
        try {
            info.put("server", loginInfo.getServerName());
            info.put("username", loginInfo.getUsername());
            info.put("password", savePassword || loginInfo.isDemoNow() ? loginInfo.getPassword() : "");
            info.put("savePassword", savePassword);
            info.put("autoLogin", loginInfo.isAutoLogin());
            info.put("editable", !loginInfo.isDemoNow() && !loginInfo.isConstantServer(loginInfo.getServerType()));
            info.put("deletable", serverPosition != 0);
        } catch (Exception e) {
            return;
        }
        webView.loadUrl("javascript:setLoginInfo(" + info.toString() + ")");
    }

    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IFConstants.LOGIN_SUCCESS) {
                if (resetGesture) {
                    Intent intent = new Intent(IFLoginPage.this, IFGestureLockActivity.class);
                    intent.putExtra("setGesture", true);
                    intent.putExtra("changeConfig", true);
                    startActivity(intent);
                }
                IFOnlineManager.initManager(IFLoginPage.this, IFLoginInfo.getInstance(IFLoginPage.this).isAutoLogin());
                finish();
            } else {
                IFUIMessager.info(IFLoginPage.this, IFLoginInfo.getLoginErrorInfo(msg, IFLoginPage.this));
            }
        }
    };

    private void doLogin(String username, String password, boolean isAutologin, boolean isSavePassword) {
        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            IFUIMessager.info(this, getString(IFResourceUtil.getStringId(this, "fr_username_password_required")));
            return;
        }
        IFLoginInfo info = IFDatabaseDealer.getServerInfo(this, loginInfo.getServerId());
        if (info == null) {
            info = loginInfo;
        }
        info.setUsername(username);
        info.setPassword(password);
        info.setAutoLogin(isAutologin);
        info.login(this, loginHandler);
        IFDatabaseDealer.insertUserInfo(this, info);
        IFSharedPreferencesHelper.writePasswordConfig(this, SAVE_PASSWORD, isSavePassword);
    }

    private void doDelete() {
        if (serverPosition == 0) {
            return;
        }
        String cancelStr = getString(IFResourceUtil.getStringId(this, "fr_cancel"));
        String continueStr = getString(IFResourceUtil.getStringId(this, "fr_continue"));
        String sureDeleteServer = getString(IFResourceUtil.getStringId(this, "fr_sure_delete_server"));
        String notice = getString(IFResourceUtil.getStringId(this, "fr_notice"));
        new AlertDialog.Builder(this).setTitle(notice).setMessage(sureDeleteServer)
                .setPositiveButton(continueStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IFDatabaseDealer.deleteServerInfo(IFLoginPage.this, loginInfo.getServerId());
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(cancelStr, null).create().show();
    }

    private void doEdit() {
        Intent intent = new Intent(this, IFAddServer4Phone.class);
        intent.putExtra("name", loginInfo.getServerName());
        intent.putExtra("id", loginInfo.getServerId());
        intent.putExtra("url", loginInfo.getServerUrl());
        startActivityForResult(intent, IFUIConstants.ADD_SERVER_REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 编辑后重新读出服务器
        if (requestCode == IFUIConstants.ADD_SERVER_REQ_CODE && resultCode == IFUIConstants.ADD_SERVER_SUCCESS_RESULT_CODE) {
            IFLoginInfo edited = IFDatabaseDealer.getServerInfo(this, loginInfo.getServerId());
            if (edited != null) {
                loginInfo = edited;
                showLoginInfo();
            }
        }
    }

    /**
     * 页面中的脚本在后台线程调用, 转到界面线程执行
     */
    private class LoginBridge implements IFLoginInterface {

        @JavascriptInterface
        public void login(final String username, final String password, final boolean isAutologin, final boolean isSaveSessionID) {
            runOnUiThread(new Runnable() {
                public void run() {
                    doLogin(username, password, isAutologin, isSaveSessionID);
                }
            });
        }

        @JavascriptInterface
        public void deleteItem(int position) {
            runOnUiThread(new Runnable() {
                public void run() {
                    doDelete();
                }
            });
        }

        @JavascriptInterface
        public void edit() {
            runOnUiThread(new Runnable() {
                public void run() {
                    doEdit();
                }
            });
        }

        @JavascriptInterface
        public void functionMonitorSavePassword() {
            IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature("Rememberpassword", "rememberpassword"));
        }

        @JavascriptInterface
        public void functionMonitorAutoLogin() {
            IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature("Autologin", "autologin"));
        }

        @JavascriptInterface
        public void backToServerList() {
            runOnUiThread(new Runnable() {
                public void run() {
                    finish();
                }
            });
        }
    }
}

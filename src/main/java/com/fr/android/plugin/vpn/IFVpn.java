/*
 * Wraps the Sangfor SSL VPN SDK in a lazily created singleton that both starts logins and receives
 * the SDK's asynchronous results as its delegate. initSDK must run first, because the sfAuth field
 * is set only there. doLogin stores the context, credentials and callback in fields, resolves the
 * host on a background thread, and calls vpnInit. The SDK then calls vpnCallback: init success
 * submits name/password authentication, and later results go to doWhenLoginSuccess or
 * doWhenLoginFailed, which read the fields doLogin stored. Successful init also saves the url and
 * credentials as JSON in the "vpn" preferences, so doAutoLogin can replay them.
 */
package com.fr.android.plugin.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.widget.Toast;

import com.fr.android.ifbase.IFGeneralUtils;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.vpnbase.IFVPNLoginCallback;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 深信服 Vpn
 */
public class IFVpn implements IVpnDelegate {

    /**
     * Set by the latest doLogin, and read by the callbacks to show messages; on success without a
     * callback it is cast to Activity.
     */
    private Context context;

    /**
     * Seconds: the join timeout in initSslVpn (5 * 1000 = 5000 ms) and the value passed as the SDK
     * connect timeout.
     */
    private static final int WAITING_TIME = 5;// 最长等待时间是5秒

    /**
     * Used when the url has no text after a colon, or that text does not parse as an integer.
     */
    private static final int VPN_PORT = 443;// SSL VPN默认端口

    /**
     * Assigned only in initSDK, so before that call login reports an initialization problem and
     * logout, cancel and destroy do nothing.
     */
    private SangforAuth sfAuth;

    private String user;
    private String password;
    /**
     * Written by the resolver thread in initSslVpn and reset to null before each lookup, so null
     * afterwards means the lookup failed or did not finish within the wait.
     */
    private InetAddress m_iAddr = null;
    /**
     * Cleared before sfAuth.init is called, so init is attempted at most once per instance, even
     * when it throws.
     */
    private boolean isNeedInit = true;
    /**
     * Pending result receiver; both result handlers null it after use, so it gets at most one
     * result, and later results fall back to top-of-screen messages.
     */
    private IFVPNLoginCallback autoLoginCallback;

    private static IFVpn THIS;

    /**
     * 获取 vpn
     *
     * @return
     */
    public static IFVpn getInstance() {
        // Created on first use; every caller and IFVpnDummyInstance share this one instance and
        // its fields.
        if (null == THIS) {
            THIS = new IFVpn();
        }
        return THIS;
    }

    /**
     * vpn sdk init
     *
     * @param context
     */
    public void initSDK(Context context) {
        // Refreshed on every call, but the SDK init below runs only while isNeedInit is still
        // true.
        sfAuth = SangforAuth.getInstance();
        if (null == sfAuth) {
            return;
        }
        if (isNeedInit) {
            isNeedInit = false;
            try {
                sfAuth.init(context, this, 2);
            } catch (SFException e) {
                IFLogger.error(e.getMessage());
            }
        }
    }

    private void saveVPNInfo(Context context, String url) {
        // Same file name and "info" key that doAutoLogin reads back; apply writes in the
        // background.
        SharedPreferences vpnPreferences = context.getSharedPreferences("vpn", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = vpnPreferences.edit();
        JSONObject jo = new JSONObject();
        try {
            jo.put("url", url);
            jo.put("user", user);
            jo.put("password", password);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        editor.putString("info", jo.toString());
        editor.apply();
    }

    /**
     * vpn auto login
     *
     * @param context
     * @param callback
     */
    public void doAutoLogin(Context context, IFVPNLoginCallback callback) {
        // Checks the SDK singleton rather than the sfAuth field, so doLogin can still fail with an
        // initialization problem if initSDK never ran.
        if (null == SangforAuth.getInstance()) {
            callback.doWhenFailed("SangforAuth SDK initial failed");
            return;
        }
        autoLoginCallback = callback;

        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn", Context.MODE_PRIVATE);
        // A missing entry yields the default text, which the JSONObject constructor rejects, so
        // that case lands in the catch below.
        String jString = sharedPreferences.getString("info", "");
        try {
            JSONObject vpnJSON = new JSONObject(jString);
            // saveVPNInfo writes exactly three keys, so any other count is treated as an
            // incomplete record.
            if (vpnJSON.length() == 3) {
                doLogin(context, vpnJSON.optString("url"), vpnJSON.optString("user"), vpnJSON.optString("password"), callback);
            } else {
                callback.doWhenFailed("Saved VPN info incomplete");
            }
        } catch (JSONException e) {
            callback.doWhenFailed(e.getMessage());
            IFLogger.error(e.getMessage());
            return;
        }
    }

    /**
     * vpn login
     *
     * @param context       context
     * @param url           Vpn 连接 url
     * @param user          用户名
     * @param password      密码
     * @param loginCallback 登录回调
     */
    public void doLogin(Context context, String url, String user, String password, IFVPNLoginCallback loginCallback) {
        // Stored before the URL check so that failure paths and the later SDK callbacks all see
        // this request's values.
        this.context = context;
        this.user = user;
        this.password = password;
        this.autoLoginCallback = loginCallback;
        if (IFGeneralUtils.isURL(url)) {
            if (null != sfAuth) {
                if (isCurrentLoggedIn(context)) {
                    sfAuth.vpnLogout();
                }
                IFUIMessager.toast(context, IFInternationalUtil.getString(context, "fr_VPN_logging"), Toast.LENGTH_LONG);
                // initSslVpn only starts the SDK handshake; the login result arrives later through
                // vpnCallback, so the credentials are saved before it is known whether they
                // authenticate.
                if (initSslVpn(url)) {
                    // 存储登录信息
                    saveVPNInfo(context, url);
                    sfAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(WAITING_TIME));
                } else {
                    vpnLoginFailed(IFInternationalUtil.getString(context, "fr_VPNSdk_initialization_problem"), loginCallback);
                }
            } else {
                vpnLoginFailed(IFInternationalUtil.getString(context, "fr_VPNSdk_initialization_problem"), loginCallback);
            }
        } else {
            vpnLoginFailed(IFInternationalUtil.getString(context, "fr_Illegal_server_url"), loginCallback);
        }
    }

    /**
     * An explicit callback wins; otherwise doWhenLoginFailed uses autoLoginCallback or shows a red
     * top message.
     */
    private void vpnLoginFailed(String errorInfo, IFVPNLoginCallback loginCallback) {
        if (null != loginCallback) {
            loginCallback.doWhenFailed(errorInfo);
        } else {
            doWhenLoginFailed(errorInfo);
        }
    }


    public void doCancelLogin() {
        if (null != sfAuth) {
            sfAuth.vpnCancelLogin();
        }
    }

    /**
     * vpn login out
     */
    public void doLogout() {
        if (null == sfAuth) {
            return;
        }
        try {
            sfAuth.vpnLogout();
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
    }

    /**
     * vpn Destroy
     */
    public void doDestroy() {
        if (null != sfAuth) {
            try {
                sfAuth.vpnLogout();
                sfAuth.vpnQuit();
            } catch (Exception e) {
                IFLogger.error(e.getLocalizedMessage());
            }
        }

    }

    /**
     * The local sfAuth shadows the field, so this works from the SDK singleton even if initSDK was
     * not called.
     */
    private boolean initSslVpn(final String url) {
        SangforAuth sfAuth = SangforAuth.getInstance();
        if (sfAuth == null) {
            return false;
        }

        if (isCurrentLoggedIn(context)) {
            sfAuth.vpnLogout();
        }
        m_iAddr = null;

        // The lookup runs on its own thread while the caller blocks on join for at most 5000 ms; a
        // lookup that ends later can still set m_iAddr, but the check below has already run.
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (IFStringUtils.contains(url, ":")) {
                    try {
                        m_iAddr = InetAddress.getByName(getAddress(url));
                    } catch (Exception e) {
                        IFLogger.error(e.getMessage());
                    }
                } else {
                    try {
                        m_iAddr = InetAddress.getByName(url);
                    } catch (Exception e) {
                        IFLogger.error(e.getMessage());
                    }
                }
            }
        });
        t.start();
        try {
            t.join(WAITING_TIME * 1000L);
        } catch (InterruptedException e) {
            IFLogger.error(e.getMessage());
        }
        if (m_iAddr == null || m_iAddr.getHostAddress() == null) {
            IFLogger.error("vpn host error");
            return false;
        }
        long host = VpnCommon.ipToLong(m_iAddr.getHostAddress());
        int port = VPN_PORT;
        String portStr = getPort(url);
        if (IFStringUtils.isNotEmpty(portStr)) {
            try {
                port = Integer.parseInt(portStr);
            } catch (Exception e) {
                port = VPN_PORT;
            }
        }
        if (!sfAuth.vpnInit(host, port)) {
            // can not init vpn
            return false;
        }

        return true;
    }

    /**
     * Only types 1 and 3 call vpnLogin; 0 and 2 do nothing, and type 1 first sets the name and
     * password kept by doLogin.
     */
    private void doVpnLogin(int authType) {
        switch (authType) {
            case 0:
            case 2:
                break;
            case 1:// 用户密码认证
                sfAuth.setLoginParam("NamePasswordAuth.name", user);
                sfAuth.setLoginParam("NamePasswordAuth.password", password);
                sfAuth.vpnLogin(1);// 参数填入认证方式
                break;
            case 3:
                sfAuth.vpnLogin(3);
                break;
            default:
                IFLogger.error("Error:不正确的认证方式");
                break;
        }
    }

    /**
     * 回调
     *
     * @param vpnResult ...
     * @param authType  ...
     */
    @Override
    public void vpnCallback(int vpnResult, int authType) {
        String info = "";
        // Init success starts authentication; codes 2 and 5 go to the success handler; -1, -2 and
        // -3 go to the failure handler; all other codes are only logged.
        switch (vpnResult) {
            case 1: {
                info = "RESULT_VPN_INIT_SUCCESS, current vpn status is "
                        + sfAuth.vpnQueryStatus() + "\n" + "vpnResult: "
                        + vpnResult + "\n" + "authType: " + authType;
                doVpnLogin(1);
                break;
            }
            case 2: {
                IFLogger.error("RESULT_VPN_AUTH_SUCCESS");
                doWhenLoginSuccess(authType);
                break;
            }
            case 3: {
                info = "RESULT_VPN_AUTH_LOGOUT";

                break;
            }
            case 4: {
                IFLogger.error("goto 314");
                info = "RESULT_VPN_AUTH_CANCEL";
                break;
            }
            case -1: {
                info = sfAuth.vpnGeterr();
                doWhenLoginFailed(info);

                break;
            }
            case -2: {
                info = "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr();
                doWhenLoginFailed(info);

                break;
            }
            case -3: {
                info = "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr();
                doWhenLoginFailed(info);

                break;
            }
            case 5: {
                doWhenLoginSuccess(authType);
                break;
            }
            case 12: {
                info = "online";
                break;
            }
            case 13: {
                info = "offline";
                break;
            }
            default: {
                info = "default result, vpn result is " + vpnResult;
                break;
            }
        }
        // Logged for every code; for codes 2 and 5 info is still empty here.
        IFLogger.error(info);
    }

    private void doWhenLoginSuccess(int authType) {
        // Only authType 17 with module 2 reports success; type 2 shows a toast; any other type
        // goes back to doVpnLogin, which calls vpnLogin again only for 1 or 3.
        if (authType == 17) {
            if (SangforAuth.getInstance().getModuleUsed() == 2) {

                  if (null != autoLoginCallback) {
                      autoLoginCallback.doWhenSuccess();
                      autoLoginCallback = null;
                  } else {
                      // With no callback, dismissing the message calls onBackPressed, so context
                      // must be an Activity here.
                      String loginSucceeded = context.getString(IFResourceUtil.getStringId(context, "fr_login_succeeded"));
                      IFUITopMessager.topInfo(context, loginSucceeded, IFUIConstants.TEXT_COLOR_BLUE, new IFUITopMessager.DismissCallback() {
                          @Override
                          public void onDismiss() {
                              ((Activity) context).onBackPressed();
                          }
                      });
                  }
            }
        } else if (authType == 2) {
            Toast.makeText(context, "you need send sms code.",
                    Toast.LENGTH_LONG).show();

        } else {
            doVpnLogin(authType);
        }
    }

    /**
     * Failure also nulls the callback, so a later result for the same login is shown as a red
     * message instead.
     */
    private void doWhenLoginFailed(String info) {
        if (null != autoLoginCallback) {
            autoLoginCallback.doWhenFailed(info);
            autoLoginCallback = null;
        } else {
            IFUITopMessager.topInfo(context, info, IFUIConstants.TEXT_COLOR_RED);
        }
    }

    @Override
    public void vpnRndCodeCallback(byte[] bytes) {
    }

    @Override
    public void reloginCallback(int status, int result) {

        // Logs only: status 0 marks the start; status 1 logs success when result is -1 and failure
        // otherwise.
        switch (status) {
            case 0:
                IFLogger.info("relogin callback start relogin start ...");
                break;
            case 1:
                IFLogger.info("relogin callback end relogin ...");
                if (result == -1) {
                    IFLogger.info("relogin callback, relogin success!");

                } else {
                    IFLogger.info("relogin callback, relogin failed");

                }
                break;
            default:
                break;
        }
    }

    /**
     * 获得ip(vpn连接地址)
     */
    public static String getAddress(String fullPath) {

        // Returns the input unchanged when it is empty or has no colon, so a plain host passes
        // straight through.
        if (IFStringUtils.isNotEmpty(fullPath)) {
            int index = fullPath.indexOf(":");
            if (index > -1) {

                return fullPath.substring(0, index);

            }
        }
        return fullPath;
    }

    /**
     * 获得port
     */
    public static String getPort(String fullPath) {


        // Takes everything after the first colon, so "h:1:2" gives "1:2", which fails parsing in
        // initSslVpn and falls back to 443.
        if (IFStringUtils.isNotEmpty(fullPath)) {

            int index = fullPath.indexOf(":");
            if (index > -1) {

                return fullPath.substring(index + 1);

            }
        }
        return "";
    }

    /**
     * 当前是否已经登录
     * 需要经过两层检测，
     * vpn 内部登录通过
     * VpnService.prepare
     * 检测安卓系统键移动设备断开dialog的弹出是否给予添加权限
     */
    public boolean isCurrentLoggedIn(Context context) {
        if (null == sfAuth) {
            return false;
        }
        boolean isSystemConnectedVpn = false;
        // VpnService.prepare returns null once the app already holds the user's VPN consent, so a
        // non-null intent makes this report not logged in.
        Intent intent = VpnService.prepare(context);
        if (intent == null) {
            isSystemConnectedVpn = true;
        }
        return sfAuth.vpnQueryStatus() == 5 && isSystemConnectedVpn;
    }

    public void onActivityResult(int requestCode, int resultCode) {
        // Calls the SDK singleton directly, so it forwards even if initSDK never set the field.
        SangforAuth.getInstance().onActivityResult(requestCode, resultCode);
    }

}

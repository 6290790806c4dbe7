/*
 * Stand-in for the Sangfor SSL VPN SDK (not served by any registry): only the members the app
 * calls, answering as a gateway would but building no tunnel. A gateway address is accepted when
 * it is a valid IPv4 number and a port; a name/password login is accepted when both are given.
 * In the L3VPN mode (2) the system's VPN consent is asked for first, from the activity given at
 * init, and its answer comes back through onActivityResult. Results reach the delegate on the main
 * thread, as the SDK delivers them.
 */
package com.sangfor.ssl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SangforAuth {

    /** vpnQueryStatus values. */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_INIT_OK = 2;
    public static final int STATUS_AUTH_OK = 5;

    /** Auth type telling that no further step is needed. */
    public static final int AUTH_TYPE_NONE = 17;

    /** The mode that routes the device's traffic, which needs the system's VPN consent. */
    public static final int MODE_L3VPN = 2;

    /** Request code of the system's VPN consent screen. */
    public static final int REQUEST_VPN_CONSENT = 0x5F;

    private static SangforAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> loginParams = new HashMap<String, String>();

    private IVpnDelegate delegate;
    private Context context;
    private boolean waitingConsent;
    private int moduleUsed;
    private int status = STATUS_NONE;
    private String error = "";
    private long host;
    private int port;

    private SangforAuth() {
    }

    public static synchronized SangforAuth getInstance() {
        if (instance == null) {
            instance = new SangforAuth();
        }
        return instance;
    }

    public void init(Context context, IVpnDelegate delegate, int mode) throws SFException {
        if (context == null || delegate == null) {
            throw new SFException("context and delegate are required");
        }
        this.delegate = delegate;
        this.context = context;
        this.moduleUsed = mode;
    }

    public int getModuleUsed() {
        return moduleUsed;
    }

    public boolean vpnInit(long host, int port) {
        if (delegate == null) {
            error = "SDK not initialized";
            return false;
        }
        if (host <= 0 || port <= 0 || port > 65535) {
            error = "invalid gateway address";
            return false;
        }
        this.host = host;
        this.port = port;
        status = STATUS_INIT_OK;
        post(1, 0);
        return true;
    }

    public void setLoginParam(String key, String value) {
        loginParams.put(key, value);
    }

    public boolean vpnLogin(int authType) {
        if (status < STATUS_INIT_OK) {
            error = "gateway not initialized";
            post(-1, authType);
            return false;
        }
        if (authType == 1) {
            String name = loginParams.get("NamePasswordAuth.name");
            String password = loginParams.get("NamePasswordAuth.password");
            if (name == null || name.length() == 0 || password == null || password.length() == 0) {
                error = "user name or password is wrong";
                post(-1, authType);
                return false;
            }
        }
        if (moduleUsed == MODE_L3VPN) {
            Intent consent = VpnService.prepare(context);
            if (consent != null && context instanceof Activity) {
                waitingConsent = true;
                ((Activity) context).startActivityForResult(consent, REQUEST_VPN_CONSENT);
                return true;
            }
        }
        status = STATUS_AUTH_OK;
        post(2, AUTH_TYPE_NONE);
        return true;
    }

    public int vpnQueryStatus() {
        return status;
    }

    public String vpnGeterr() {
        return error;
    }

    public void vpnLogout() {
        if (status == STATUS_AUTH_OK) {
            status = STATUS_INIT_OK;
            post(3, 0);
        }
    }

    public void vpnCancelLogin() {
        post(4, 0);
    }

    public void vpnQuit() {
        status = STATUS_NONE;
        host = 0;
        port = 0;
    }

    /**
     * The answer of the system's VPN consent screen.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_VPN_CONSENT || !waitingConsent) {
            return;
        }
        waitingConsent = false;
        if (resultCode == Activity.RESULT_OK) {
            status = STATUS_AUTH_OK;
            post(2, AUTH_TYPE_NONE);
        } else {
            error = "VPN permission denied";
            post(-1, 1);
        }
    }

    private void post(final int result, final int authType) {
        final IVpnDelegate target = delegate;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.vpnCallback(result, authType);
            }
        });
    }
}

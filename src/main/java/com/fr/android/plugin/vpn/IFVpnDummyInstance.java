/*
 * Adapts the IFVpn singleton to the IFBaseVpn type: each override passes its arguments unchanged
 * to IFVpn.getInstance(), so every adapter instance shares one SDK session, credential set and
 * pending callback.
 */
package com.fr.android.plugin.vpn;

import android.content.Context;

import com.fr.android.vpnbase.IFBaseVpn;
import com.fr.android.vpnbase.IFVPNLoginCallback;

/**
 * 将调用转交给 IFVpn 单例
 */
public class IFVpnDummyInstance extends IFBaseVpn{

    @Override
    public boolean isCurrentLoggedIn(Context context) {
        return IFVpn.getInstance().isCurrentLoggedIn(context);
    }

    @Override
    public void initSDK(Context context) {
        // The singleton initializes the SDK only once, so creating more adapters and calling this
        // again does not init the SDK twice.
        IFVpn.getInstance().initSDK(context);
    }

    @Override
    public void doLogout() {
        IFVpn.getInstance().doLogout();
    }

    @Override
    public void doLogin(Context context, String url, String user, String password, IFVPNLoginCallback loginCallback) {
        IFVpn.getInstance().doLogin(context, url, user, password, loginCallback);
    }

    @Override
    public void doAutoLogin(Context context, IFVPNLoginCallback callback) {
        IFVpn.getInstance().doAutoLogin(context, callback);
    }

    @Override
    public void doCancelLogin() {
        IFVpn.getInstance().doCancelLogin();
    }

    @Override
    public void doDestroy() {
        IFVpn.getInstance().doDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode) {
         IFVpn.getInstance().onActivityResult(requestCode, resultCode);
    }
}

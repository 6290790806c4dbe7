package com.fr.android.vpnbase;

/**
 * VPN 登录结果回调
 */
public interface IFVPNLoginCallback {

    void doWhenFailed(String msg);

    void doWhenSuccess();
}

package com.fr.android.vpnbase;

import android.content.Context;

/**
 * VPN 插件的基类, 由 IFPluginUtils.createBaseVpn 反射创建(需要公开的无参构造)
 */
public abstract class IFBaseVpn {

    public IFBaseVpn() {
    }

    /**
     * 当前是否已经登录 VPN
     */
    public abstract boolean isCurrentLoggedIn(Context context);

    public abstract void initSDK(Context context);

    public abstract void doLogout();

    /**
     * 登录 VPN, loginCallback 为空时由插件自己提示结果并返回上一页
     */
    public abstract void doLogin(Context context, String url, String user, String password, IFVPNLoginCallback loginCallback);

    /**
     * 用保存的 VPN 信息登录
     */
    public abstract void doAutoLogin(Context context, IFVPNLoginCallback callback);

    public abstract void doCancelLogin();

    public abstract void doDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode);
}

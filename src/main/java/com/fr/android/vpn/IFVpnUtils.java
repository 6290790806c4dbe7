package com.fr.android.vpn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * VPN 自动登录的开关, 和 VPN 插件保存的登录信息放在同一个 "vpn" 配置里
 */
public class IFVpnUtils {

    private static final String VPN_PREFERENCES = "vpn";

    private static final String AUTO_LOGIN = "autoLogin";

    private IFVpnUtils() {
    }

    /**
     * 启动时是否先登录 VPN
     */
    public static boolean isVpnAutoLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(VPN_PREFERENCES, Context.MODE_PRIVATE);
        return sp.getBoolean(AUTO_LOGIN, false);
    }

    public static void setVpnAutoLogin(Context context, boolean autoLogin) {
        SharedPreferences sp = context.getSharedPreferences(VPN_PREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putBoolean(AUTO_LOGIN, autoLogin).apply();
    }
}

package com.fr.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fr.android.app.model.IFAppConfig;

/**
 * 本地配置 (SharedPreferences) 的读写
 */
public class IFSharedPreferencesHelper {

    private static final String PREFERENCES_NAME = "fr_config";

    private static final String SAVE_SERVER_ID = "save_server_id";

    private static final String HAS_SAVE_OEM_SERVER = "has_save_oem_server";

    private static final String OFFLINE = "offline";

    private static final String MAC_ADDRESS = "mac_address";

    private IFSharedPreferencesHelper() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getSaveServerID(Context context) {
        return getPreferences(context).getString(SAVE_SERVER_ID, "");
    }

    public static void saveServerID(Context context, String serverID) {
        getPreferences(context).edit().putString(SAVE_SERVER_ID, serverID).commit();
    }

    /**
     * 是否已经保存过(集成方)服务器
     */
    public static boolean hasSaveOEMServer(Context context) {
        return getPreferences(context).getBoolean(HAS_SAVE_OEM_SERVER, false);
    }

    public static void makeSureSaveServer(Context context) {
        getPreferences(context).edit().putBoolean(HAS_SAVE_OEM_SERVER, true).commit();
    }

    public static boolean getSavePasswordConfig(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void writePasswordConfig(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 记录当前的离线状态
     */
    public static void writeOffLine(Context context) {
        getPreferences(context).edit().putBoolean(OFFLINE, IFAppConfig.isOffLine).commit();
    }

    public static boolean getOffLine(Context context) {
        return getPreferences(context).getBoolean(OFFLINE, false);
    }

    public static String getMacAddress(Context context) {
        return getPreferences(context).getString(MAC_ADDRESS, "");
    }
}

/*
 * Registers the app with one of two push plugins, loaded through IFPluginUtils and called by
 * reflection. It also holds the list of updated node ids that IFPushHelper reads. The first plugin
 * needs an api key from the manifest meta-data; the second is tried only when the first fails. The
 * static registered flag makes repeated registerPush calls do nothing, and unRegisterPush acts
 * only while it is set.
 */
package com.fr.android.app.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFPluginUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 推送管理: 百度推送或信鸽推送(插件, 反射调用), 以及服务器告知的有更新的节点
 * 没有推送插件时不算注册, 主页轮询有更新的节点
 */
public class IFPushManager {

    /**
     * 百度推送的api key, 放在manifest的meta-data里
     */
    private static final String BAIDU_API_KEY = "api_key";
    /**
     * Passed as the int argument of startWork, together with the api key.
     */
    private static final int BAIDU_LOGIN_TYPE_API_KEY = 0;

    private static boolean registered = false;
    /**
     * Never null, because setUpdates swaps a null argument for an empty list.
     */
    private static List<String> updates = new ArrayList<String>();

    public static void registerPush(Context context) {
        if (context == null || registered) {
            return;
        }
        // Short-circuit: the second plugin is tried only when the first is absent, has no api key
        // or throws.
        registered = registerBaiduPush(context) || registerXinGePush(context);
        if (!registered) {
            IFLogger.info("No push plugin, updates are polled");
        }
    }

    public static void unRegisterPush(Context context) {
        if (context == null || !registered) {
            return;
        }
        // Both plugins are stopped when present, whichever one registered.
        Class baiduPush = IFPluginUtils.initBaiduPushPlugin(context);
        if (baiduPush != null) {
            invokeStatic(baiduPush, "stopWork", context);
        }
        Class xinGePush = IFPluginUtils.initXinGePushPlugin(context);
        if (xinGePush != null) {
            invokeStatic(xinGePush, "unregisterPush", context);
        }
        // Cleared even when the reflective calls failed, so a later registerPush tries again.
        registered = false;
    }

    public static boolean isRegistered() {
        return registered;
    }

    /**
     * 服务器告知的有更新的节点id
     */
    public static void setUpdates(ArrayList<String> updateIds) {
        // The given list itself is stored, and getUpdates hands out that same instance.
        updates = updateIds == null ? new ArrayList<String>() : updateIds;
    }

    public static List<String> getUpdates() {
        return updates;
    }

    private static boolean registerBaiduPush(Context context) {
        Class baiduPush = IFPluginUtils.initBaiduPushPlugin(context);
        if (baiduPush == null) {
            return false;
        }
        String apiKey = getMetaValue(context, BAIDU_API_KEY);
        if (IFStringUtils.isEmpty(apiKey)) {
            IFLogger.error("No api key for baidu push");
            return false;
        }
        try {
            // invoke is given a null receiver, which works only if startWork is static.
            Method method = baiduPush.getMethod("startWork", Context.class, int.class, String.class);
            method.invoke(null, context, BAIDU_LOGIN_TYPE_API_KEY, apiKey);
            return true;
        } catch (Exception e) {
            IFLogger.error("error in register baidu push: " + e.getMessage());
        }
        return false;
    }

    private static boolean registerXinGePush(Context context) {
        Class xinGePush = IFPluginUtils.initXinGePushPlugin(context);
        return xinGePush != null && invokeStatic(xinGePush, "registerPush", context);
    }

    /**
     * True only when a public name(Context) method exists and runs without throwing. Any
     * reflection error is logged and gives false.
     */
    private static boolean invokeStatic(Class clazz, String name, Context context) {
        try {
            Method method = clazz.getMethod(name, Context.class);
            method.invoke(null, context);
            return true;
        } catch (Exception e) {
            IFLogger.error("error in push " + name + ": " + e.getMessage());
        }
        return false;
    }

    private static String getMetaValue(Context context, String name) {
        try {
            // Without GET_META_DATA, metaData would come back null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            IFLogger.error(e.getMessage());
        }
        return null;
    }
}

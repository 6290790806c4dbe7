/*
 * Loads optional classes by name at runtime and uses reflection to call an initializer or
 * constructor on them. Every path goes through getDexClass. getDexClass builds a new
 * DexClassLoader for each call, with the app's class loader as parent, so ordinary parent-first
 * delegation can find classes already on the app classpath. Failures are logged and turned into a
 * null result rather than thrown, so callers must null-check.
 */
package com.fr.android.stable;

import android.content.Context;

import com.fr.android.chart.IFBaseGisMap;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.vpnbase.IFBaseVpn;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 执行外部包中类的工具类
 */

public class IFPluginUtils {

    /**
     * Fully qualified names looked up at runtime; a wrong name only shows up as a null class and a
     * log line.
     */
    private static final String XIN_GE_CLASS = "com.tencent.android.tpush.XGPushManager";
    private static final String BAIDU_PUSH_CLASS = "com.baidu.android.pushservice.PushManager";
    private static final String BAIDU_MAP_CLASS = "com.baidu.mapapi.SDKInitializer";


    /**
     * 初始化百度地图Plugin
     */
    public static void initBaiduMapPlugin(Context context) {
        Class baiduMap = getDexClass(context, BAIDU_MAP_CLASS);
        if (baiduMap != null) {
            try {
                Method method = baiduMap.getMethod("initialize", Context.class);
                // The Class object is passed as the receiver, which reflection ignores for a
                // static method, so initialize(Context) is called statically.
                method.invoke(baiduMap, context);
            } catch (Exception e) {
                IFLogger.error("error in init baidu sdk");
            }
        } else {
            IFLogger.error("Not found Baidu SDK");
        }
    }

    /**
     * 初始化百度推送Plugin
     *
     * @param context 上下文
     * @return BaiduPushClass
     */
    public static Class initBaiduPushPlugin(Context context) {
        return getDexClass(context, BAIDU_PUSH_CLASS);
    }

    /**
     * 初始化信鸽推送plugin
     *
     * @param context 上下文
     * @return 信鸽pushClass
     */
    public static Class initXinGePushPlugin(Context context) {
        return getDexClass(context, XIN_GE_CLASS);

    }

    /**
     * 获取dexClass
     *
     * @param context     上下文
     * @param classString 类名
     * @return 加载到的类，失败时为null
     */
    public static Class getDexClass(Context context, String classString) {
        // A null context or an empty class name returns null before any loader is created.
        if (context == null || IFStringUtils.isEmpty(classString)) {
            return null;
        }
        // The app data directory serves as the loader's optimized-output directory; the native
        // library path is null.
        final String outDir = context.getApplicationInfo().dataDir;
        final DexClassLoader dexcl = new DexClassLoader(".", outDir, null, context.getClassLoader());
        Class loadClass = null;
        if (IFStringUtils.isNotEmpty(classString)) {
            try {
                // A class that cannot be found raises ClassNotFoundException, which is logged
                // here; null is returned.
                loadClass = dexcl.loadClass(classString);
            } catch (Exception e) {
                IFLogger.error("error in init loadclass");
            }
        }
        return loadClass;
    }


    public static IFBaseGisMap createBaseGisMapPlugin(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String reportId,
                                                      String tempWidgetName, JSONObject jsonObject, int width, int height) {
        Class gisClass = getDexClass(context, "com.fr.plugin.IFGisMap");
        if (gisClass != null) {
            try {
                // The plugin class needs a public constructor with exactly these eight parameter
                // types, including primitive int for width and height. Any mismatch, failed
                // construction or failed cast is caught, logged, and gives null.
                Constructor constructor = gisClass.getConstructor(Context.class, org.mozilla.javascript.Context.class, Scriptable.class, String.class, String.class, JSONObject.class, int.class, int.class);
                return (IFBaseGisMap) constructor.newInstance(context, jsCx, parentScope, reportId, tempWidgetName, jsonObject, width, height);
            } catch (Exception e) {
                IFLogger.error("error in init IFBaseGisMap");
            }
        } else {
            IFLogger.error("Not found IFBaseGisMap");
        }
        return null;
    }

    //VPN
    public static IFBaseVpn createBaseVpn(Context context) {
        // Unlike the GIS path, a missing class here returns null without logging.
        Class vpnClass = getDexClass(context, "com.fr.android.plugin.vpn.IFVpnDummyInstance");
        if (vpnClass != null) {
            try {
                // getConstructor finds only a public no-argument constructor. The error log
                // includes the exception's localized message.
                Constructor constructor = vpnClass.getConstructor();
                return (IFBaseVpn) constructor.newInstance();
            } catch (Exception e) {
                IFLogger.error("Error in init IFBaseVpn: " + e.getLocalizedMessage());
            }
        }
        return null;
    }

}

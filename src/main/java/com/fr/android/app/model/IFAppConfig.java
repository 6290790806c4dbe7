/*
 * Holds process-wide app flags in static fields: an offline flag and a flag read and written
 * through isFRApp and setFRApp. changeToOffLine sets the in-memory flag and then stores it through
 * IFSharedPreferencesHelper, while isCurrentOffLineInConfig reads the stored value, so the two can
 * differ until changeToOffLine runs. Both storage methods use the given context first and fall
 * back to the device context from IFContextManager.
 */
package com.fr.android.app.model;

import android.content.Context;

import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFSharedPreferencesHelper;

/**
 * 配置文件管理类
 */
public class IFAppConfig {

    private IFAppConfig() {
    }

    private static IFAppConfig instance = new IFAppConfig();

    /**
     * Public and mutable; changeToOffLine is the only shown code that sets it, and only to true.
     */
    public static boolean isOffLine = false;

    public static IFAppConfig getInstance() {
        return instance;
    }


    public static void changeToOffLine(Context context) {
        isOffLine = true;
        putConfigOffLineToDataBase(context);
    }

    /**
     * 将离线状态写入本地配置
     */
    public static void putConfigOffLineToDataBase(Context context) {
        if (context != null) {
            IFSharedPreferencesHelper.writeOffLine(context);
        } else if (IFContextManager.getDeviceContext() != null) {
            IFSharedPreferencesHelper.writeOffLine(IFContextManager.getDeviceContext());
        }
    }

    public static boolean isCurrentOffLineInConfig(Context context) {
        if (context != null) {
            return IFSharedPreferencesHelper.getOffLine(context);
        } else if (IFContextManager.getDeviceContext() != null) {
            return IFSharedPreferencesHelper.getOffLine(IFContextManager.getDeviceContext());
        }
        // Reached when both the given and the device context are null, so no stored value is read.
        return false;
    }

    private static boolean isFRApp = false;

    public static boolean isFRApp() {
        return isFRApp;
    }

    public static void setFRApp(boolean isFRApp) {
        IFAppConfig.isFRApp = isFRApp;
    }


}

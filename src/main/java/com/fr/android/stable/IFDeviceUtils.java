/*
 * Static queries about the screen and the device. Methods that take a Context read that context's
 * resources. isPad, getCurrentOrientation and getLocaldeviceId instead fetch the context
 * registered with IFContextHelper, and fall back to a default value when none is registered.
 * isPhone and getDeviceType are built on isPad, so one size rule decides phone versus pad for all
 * of them.
 */
package com.fr.android.stable;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFStringUtils;

/**
 * 设备信息, 无参的方法使用注册的设备上下文
 */
public class IFDeviceUtils {

    // 判断为平板的最低尺寸(英寸), 同 IFContextManager
    private static final int MIN_PAD_SCREEN_SIZE = 6;

    /**
     * Pixels per inch at density 1.0, so DENSITY_DPI * density turns a pixel length into inches.
     */
    private static final int DENSITY_DPI = 160;

    private IFDeviceUtils() {
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static boolean isLandScape(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getCurrentOrientation() {
        Context context = IFContextHelper.getDeviceContext();
        if (context == null) {
            // Returned when no device context is registered, so callers must treat the result as
            // neither portrait nor landscape.
            return Configuration.ORIENTATION_UNDEFINED;
        }
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * 屏幕对角线大于6英寸为平板, 没有注册设备上下文时不是平板
     */
    public static boolean isPad() {
        Context context = IFContextHelper.getDeviceContext();
        if (context == null) {
            return false;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: 1080x1920 pixels at density 3 give a diagonal of about 2203 px, and 2203 / 480
        // is about 4.6 inches, so a phone. 1600x2560 at density 2 give about 3019 / 320, about 9.4
        // inches, so a pad.
        double diagonal = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2));
        return diagonal / (DENSITY_DPI * dm.density) > MIN_PAD_SCREEN_SIZE;
    }

    public static boolean isPhone() {
        return !isPad();
    }

    /**
     * 乐视设备不开硬件加速
     */
    public static boolean isLeTv() {
        // String.valueOf turns a null build field into the text null instead of throwing, and
        // lowering the case makes the match case-insensitive.
        return IFStringUtils.contains(String.valueOf(Build.MANUFACTURER).toLowerCase(), "letv")
                || IFStringUtils.contains(String.valueOf(Build.BRAND).toLowerCase(), "letv");
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
        return isPad() ? "pad" : "phone";
    }

    public static String getLocaldeviceId() {
        Context context = IFContextHelper.getDeviceContext();
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The empty string stands for three cases: no registered context, no id, or a failed
            // lookup.
            return id == null ? "" : id;
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
            return "";
        }
    }
}

/*
 * Holds app-wide state in static fields: the device and main Activity contexts, a Rhino JavaScript
 * context and scope, session ids, UI flags, the Activities opened by drilling and a list of
 * setting items. Most methods are plain getters and setters over these fields. Others read the
 * device context's display metrics, so registerMain or registerDeviceContext must run before
 * isPad, coefficient or uncoefficient give results. getRefreshHint turns a stored refresh time
 * into a relative-time label, and createBitmapWithServerSaveName draws the content view into a
 * square bitmap that a background thread saves as a cover.
 */
package com.fr.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.utils.IFFileDealer;
import com.fr.android.base.IFOEMConstants;
import com.fr.android.ifbase.IFBaseItemSetting;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Scriptable;

/**
 * 上下文管理类，手机上下文，js上下文，activity上下文
 */
public class IFContextManager {
    // 封面默认尺寸
    public static final int DEFAULT_COVER_SIZE = 500;

    // 判断为平板的最低尺寸
    private static final int MIN_PAD_SCREEN_SIZE = 6;

    /**
     * Android density is dots per inch divided by 160, so pixels divided by 160 × density gives
     * roughly inches.
     */
    private static final int NUM_160 = 160;
    /**
     * These are the bands for the height-to-width ratio used by coefficient and uncoefficient; the
     * float constants are the factors each band returns.
     */
    private static final double NUM_1_55 = 1.55;
    private static final float NUM_0_82 = 0.82f;
    private static final double NUM_1_65 = 1.65;
    private static final float NUM_0_78 = 0.78f;
    private static final float NUM_0_74 = 0.74f;
    private static final float NUM_0_39 = 0.39f;
    private static final float NUM_0_37 = 0.37f;
    private static final float NUM_0_41 = 0.41f;
    public static final int SHORT_TIME = 10;
    public static final int THOUSAND = 1000;
    /**
     * Seconds per minute, hour and day, used as the band limits in getRefreshHint.
     */
    public static final int SECOND_IN_MINUTE = 60;
    public static final int SECONDIN_HOUR = 3600;
    public static final int SECOND_IN_DAY = 86400;

    /**
     * Set by registerDeviceContext and read by isPad, coefficient, uncoefficient and the
     * cover-saving thread.
     */
    private static Context deviceContext = null;

    private static boolean inParaUI = false; // 是否在参数界面中

    private static boolean showAbout = true; // 主页面的about字样

    private static boolean hideOptions = true; // 菜单是否显示options按钮


    private static boolean hideExtraItems = false;

    private static boolean showMainMenuBack = false;

    private static boolean isFromTempPage = false;

    /**
     * Created on the first addDrilledActivity call and null until then.
     */
    private static ArrayList<Activity> drilledActivities = null;

    private static boolean isDoingRefresh = false; // 是否正在刷新

    public static ResponseHandlerInterface responseHandler = null;

    private static List<IFBaseItemSetting> itemlist = null;

    private static org.mozilla.javascript.Context jsCx = null;

    private static Scriptable scope = null;

    private static boolean isUesGestureLock = false;

    /**
     * A public field kept apart from sessionid; setCurrentSessionid writes only sessionid, despite
     * its parameter name.
     */
    public static String bisessionID = "";

    private static String sessionid = "";

    private static Activity mainActivity = null;

    private IFContextManager() {

    }

    private static boolean isUseVPN = false;

    /**
     * 注册mainActivity
     */
    public static void registerMain(Activity activity) {
        mainActivity = activity;
        // The main Activity also becomes the device context, so the display-based helpers read its
        // metrics.
        registerDeviceContext(mainActivity);
    }

    public static void closeMainActivity() {
        if (mainActivity != null) {
            mainActivity.finish();
        }
    }

    public static org.mozilla.javascript.Context getJsCx() {
        return jsCx;
    }

    public static Scriptable getScope() {
        return scope;
    }

    public static void setJsCx(org.mozilla.javascript.Context jsCx, Scriptable scope) {
        IFContextManager.scope = scope;
        IFContextManager.jsCx = jsCx;
    }

    public static String getCurrentSessionid() {
        return sessionid;
    }

    public static void setCurrentSessionid(String bisessionID) {
        IFContextManager.sessionid = bisessionID;
    }


    public static boolean isFromTempPage() {
        return isFromTempPage;
    }

    public static void setFromTempPage(boolean fromTempPage) {
        isFromTempPage = fromTempPage;
    }

    /**
     * Returns true when any one of isFromTempPage, IFOEMConstants.isNotSupportFavorite,
     * IFAppConfig.isOffLine or IFWelcome.isOutAppUsing is true.
     */
    public static boolean isNoShowCollectButton() {
        return (isFromTempPage() || IFOEMConstants.isNotSupportFavorite() || IFAppConfig.isOffLine || IFWelcome.isOutAppUsing);
    }

    public static Context getDeviceContext() {
        return deviceContext;
    }

    /**
     * 注册设备上下文
     */
    public static void registerDeviceContext(Context context) {
        deviceContext = context;
        // Passes the same context to IFContextHelper so both hold it.
        IFContextHelper.registerDeviceContext(deviceContext);
    }


    /**
     * Cuts off everything from the first "?": "a/b?x=1" gives "a/b". A "?" at index 0 is kept,
     * because only positions above zero are cut. Null or empty input comes back unchanged.
     */
    public static String getServerFromString(String server) {
        if (IFStringUtils.isNotEmpty(server)) {
            if (server.indexOf("?") > 0) {
                server = server.substring(0, server.indexOf("?"));
            }
        }
        return server;
    }

    /**
     * 判断是否是pad类型
     *
     * @return 是否是pad类型
     */
    public static boolean isPad() {
        // Returns false when no device context has been registered.
        return isPadForAll(deviceContext);
    }

    /**
     * For example, 1080×1920 at density 3 gives a diagonal of about 2203 px; 2203 / 480 ≈ 4.59, so
     * not a pad. 1600×2560 at density 2 gives about 3019 / 320 ≈ 9.43, which is above 6, so a pad.
     */
    public static boolean isPadForAll(Context context) {
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            //屏幕分辨率
            double x = Math.pow(dm.widthPixels, 2);
            double y = Math.pow(dm.heightPixels, 2);
            //计算屏幕对角线
            double diagonal = Math.sqrt(x + y);
            //屏幕尺寸
            double screenSize = diagonal / (NUM_160 * dm.density);
            return screenSize > MIN_PAD_SCREEN_SIZE;
        }

        return false;
    }


    /**
     * Divides the screen height minus 80 pixels by the width. Below 1.55 it returns 0.82, from
     * 1.55 up to 1.65 it returns 0.78, and anything above that returns 0.74. For 1080×1920, 1840 /
     * 1080 ≈ 1.70, which gives 0.74. It reads deviceContext directly, so a context must be
     * registered first.
     */
    public static float coefficient() {
        DisplayMetrics dm = deviceContext.getResources().getDisplayMetrics();
        //屏幕分辨率
        int x = dm.widthPixels;
        int y = dm.heightPixels-80;
        double res = y / (double) x;
        if (res < NUM_1_55) {
            return NUM_0_82;
        } else if (res >= NUM_1_55 && res < NUM_1_65) {
            return NUM_0_78;
        } else {
            return NUM_0_74;
        }
    }

    /**
     * Same bands as coefficient, but using float division and returning 0.41, 0.39 or 0.37;
     * 1080×1920 again falls in the top band and gives 0.37.
     */
    public static float uncoefficient() {
        DisplayMetrics dm = deviceContext.getResources().getDisplayMetrics();
        //屏幕分辨率
        int x = dm.widthPixels;
        int y = dm.heightPixels-80;
        float res = y / (float) x;
        if (res < NUM_1_55) {
            return NUM_0_41;
        } else if (res >= NUM_1_55 && res < NUM_1_65) {
            return NUM_0_39;
        } else {
            return NUM_0_37;
        }
    }

    /**
     * 设置是否在参数界面中
     */
    public static void setInParaUI(boolean inParaUI1) {
        inParaUI = inParaUI1;
    }

    /**
     * 获取是否在参数界面中
     *
     * @return 是否再参数界面
     */
    public static boolean isInParaUI() {
        return inParaUI;
    }

    /**
     * 记录钻取打开的activity
     */
    public static void addDrilledActivity(Activity activity) {
        // Activities are added in the order they open, and the same one may be added more than
        // once.
        if (drilledActivities == null) {
            drilledActivities = new ArrayList<Activity>();
        }
        drilledActivities.add(activity);
    }

    public static void removeDrilledActivity(Activity activity) {
        if (drilledActivities != null) {
            // ArrayList.remove takes out only the first matching entry.
            drilledActivities.remove(activity);
        }
    }


    public static int getDrilledNum() {
        if (drilledActivities == null) {
            return 0;
        }
        return drilledActivities.size();
    }

    public static void cleanDrilledActivity() {
        if (drilledActivities != null) {
            // Finishes the activities from the newest back to the oldest, skipping nulls, then
            // empties the list.
            for (int i = drilledActivities.size() - 1; i > -1; i--) {
                Activity act = drilledActivities.get(i);
                if (act != null) {
                    act.finish();
                }
            }
            drilledActivities.clear();
        }
    }


    public static boolean isShowAbout() {
        return showAbout;
    }

    public static void setShowAbout(boolean b) {
        showAbout = b;
    }

    public static boolean isHideOptions() {
        return hideOptions;
    }

    public static void setHideOptions(boolean b) {
        hideOptions = b;
    }

    public static ResponseHandlerInterface getResponseHandler() {
        return responseHandler;
    }

    public static void setResponseHandler(ResponseHandlerInterface r) {
        responseHandler = r;
    }


    public static boolean isDoingRefresh() {
        return isDoingRefresh;
    }

    public static void setDoingRefresh(boolean isDoingRefresh) {
        IFContextManager.isDoingRefresh = isDoingRefresh;
    }

    public static boolean isHideExtraItems() {
        return hideExtraItems;
    }

    public static void setHideExtraItems(boolean hideExtraItems) {
        IFContextManager.hideExtraItems = hideExtraItems;
    }

    public static void addSettingItem(IFBaseItemSetting item) {
        // getSettingItem returns null until the first item is added; after clearSettingList it
        // returns the same list, now empty.
        if (itemlist == null) {
            itemlist = new ArrayList<IFBaseItemSetting>();
        }
        itemlist.add(item);
    }

    public static List<IFBaseItemSetting> getSettingItem() {
        return itemlist;
    }

    public static void clearSettingList() {
        if (itemlist != null) {
            itemlist.clear();
        }
    }

    /**
     * Reads the last refresh time in milliseconds, stored under refreshTime in preferences named
     * by the current server plus the current user, and returns an empty string when none is
     * stored. The time since then is cut to whole seconds and sorted into bands: under 10 s gives
     * the "now" text, then seconds, minutes, hours, and days beyond one day. Each band adds its
     * singular text when the count is exactly 1 and its plural text otherwise.
     */
    public static String getRefreshHint(Context c) {
        String now = c.getString(IFResourceUtil.getStringId(c, "fr_now"));
        String minutesAgo = " " + c.getString(IFResourceUtil.getStringId(c, "fr_minutes_ago"));
        String daysAgo = " " + c.getString(IFResourceUtil.getStringId(c, "fr_days_ago"));
        String hoursAgo = " " + c.getString(IFResourceUtil.getStringId(c, "fr_hours_ago"));
        String secondsAgo = " " + c.getString(IFResourceUtil.getStringId(c, "fr_seconds_ago"));

        String minuteAgo = " " + c.getString(IFResourceUtil.getStringId(c, "fr_minute_ago"));
        String dayAgo = " " + c.getString(IFResourceUtil.getStringId(c, "fr_day_ago"));
        String hourAgo = " " + c.getString(IFResourceUtil.getStringId(c, "fr_hour_ago"));
        String secondAgo = " " + c.getString(IFResourceUtil.getStringId(c, "fr_second_ago"));

        long end = 0;
        SharedPreferences sp = c.getSharedPreferences(IFBaseFSConfig.getCurrentServer() + IFBaseFSConfig.getCurrentUser(), Context.MODE_PRIVATE);
        if (sp != null) {
            end = sp.getLong("refreshTime", 0);
        }
        if (end == 0) {
            return "";
        }
        // For example, 150000 ms elapsed gives 150 s, which is in the minute band: 150 / 60 = 2,
        // so the result is "2" plus the plural minutes text. A stored time in the future gives a
        // negative count, which falls in the "now" band.
        int lengthInS = (int) ((System.currentTimeMillis() - end) / 1000);
        int lengthInM = 0;
        int lengthInH = 0;
        int lengthInD = 0;
        if (lengthInS < 10) { // 少于10秒前，刚刚
            return now;
        } else if (lengthInS < SECOND_IN_MINUTE) { // 少于1分
            return lengthInS + (lengthInS == 1 ? secondAgo : secondsAgo);
        } else if (lengthInS < SECONDIN_HOUR) { // 少于1小时
            lengthInM = lengthInS / SECOND_IN_MINUTE;
            return lengthInM + (lengthInM == 1 ? minuteAgo : minutesAgo);
        } else if (lengthInS < SECOND_IN_DAY) { // 少于1天
            lengthInH = lengthInS / SECONDIN_HOUR;
            return lengthInH + (lengthInH == 1 ? hourAgo : hoursAgo);
        } else { // 大于1天
            lengthInD = lengthInS / SECOND_IN_DAY;
            return lengthInD + (lengthInD == 1 ? dayAgo : daysAgo);
        }
    }

    /**
     * 生产缩略图
     *
     * @param context     上下文
     * @param saveName 文件名  (File)
     */
    public static void createBitmapWithServerSaveName(final Context context, final String saveName) {
        // context is cast to Activity below, so it must be an Activity.
        if (context == null) {
            return;
        }
        // The saved name is the current server string followed by saveName.
        final String saveWithServer = IFBaseFSConfig.getCurrentServer() + saveName;

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The bitmap side is the screen's shorter edge, but never less than 500: 1080×1920 gives
        // 1080, and 480×800 gives 500.
        int loc = Math.min(dm.widthPixels, dm.heightPixels);
        loc = Math.max(loc, DEFAULT_COVER_SIZE);

        // RGB_565 has no alpha channel and uses two bytes per pixel.
        final Bitmap bitmap = Bitmap.createBitmap(loc, loc, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        try {
            ((Activity) context).getWindow().findViewById(android.R.id.content).draw(canvas);
            // The drawing happens on the calling thread. Saving the file, broadcasting
            // cover_change and recycling run on a new thread. recycle comes last because the save
            // still reads the bitmap.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    IFFileDealer.createCoverFile(getDeviceContext(), bitmap, saveWithServer);
                    IFBroadCastManager.sendBroadCast(getDeviceContext(), "cover_change");
                    bitmap.recycle();
                }
            }).start();
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
    }


    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0; // 默认高度
        try {
            if (context != null) {
                // Resolves the theme's actionBarSize. If the context is null, the result stays 0.
                // A non-Activity context makes the cast throw, which is caught and also leaves 0.
                TypedArray actionbarSizeTypedArray = ((Activity) context).obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});

                actionBarHeight = (int) actionbarSizeTypedArray.getDimension(0, 0);
                actionbarSizeTypedArray.recycle();
            }
        } catch (Exception e) {
            IFLogger.error("Error in getting size of actionBar: " + e.getMessage());
        }
        return actionBarHeight;
    }

    /**
     * 设置使用vpn
     */
    public static void setUseVPN(boolean b) {
        isUseVPN = b;
    }

    public static boolean isUseVPN() {
        return isUseVPN;
    }

    /**
     * 是否是模拟器环境
     */
    public static boolean isInEmulator(Context con) {
        // Returns true only when the device id contains the run of zeros written here; a missing
        // telephony service or any exception gives false.
        try {
            TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
            //检测IMEI码是否合法
            if (tm == null) {
                return false;
            }
            String deviceId = tm.getDeviceId();
            if (IFStringUtils.contains(deviceId, "000000000000")) {
                return true;
            }
        } catch (Exception e) {
            IFLogger.error("Error in IFMonitor");
        }
        return false;
    }

    public static boolean isUesGestureLock() {
        return isUesGestureLock;
    }

    public static void setUesGestureLock(boolean isUesGestureLock1) {
        isUesGestureLock = isUesGestureLock1;
    }

    public static boolean isShowMainMenuBack() {
        return showMainMenuBack;
    }

    public static void setShowMainMenuBack(boolean showMainMenuBack) {
        IFContextManager.showMainMenuBack = showMainMenuBack;
    }
}

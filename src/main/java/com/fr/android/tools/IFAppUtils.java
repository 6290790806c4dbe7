/*
 * Static helpers used across the app. One checks whether this app's task is on top, and two
 * process-wide flags hold a jump target id and a running state. Another opens a URL through a
 * class loaded from a plugin dex by reflection. The flags are plain static fields that callers
 * elsewhere set and read.
 */
package com.fr.android.tools;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFPluginUtils;

import java.lang.reflect.Method;
import java.util.List;

public class IFAppUtils {

    /**
     * Compares the package of the top activity in the most recent task with this app's package. An
     * empty task list or any exception, such as a missing permission, yields true, so an unknown
     * state counts as foreground.
     */
    public static boolean isAppOnForeground(Context mContext) {
        try {
            ActivityManager activityManager = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager
                    .getRunningTasks(1);
            if (tasks.isEmpty()) {
                return true;
            }
            ComponentName topActivity = tasks.get(0).topActivity;
            return IFComparatorUtils.equals(topActivity.getPackageName(), mContext.getPackageName());
        } catch (Exception e) {
        }
        return true;
    }

    private static String targetID = "";//用于跳转到具体位置的

    public static String getTargetID() {
        return targetID;
    }

    public static void setTargetID(String targetID) {
        IFAppUtils.targetID = targetID;
    }

    //用于设置是否有程序启动
    private static boolean isRunning = false;

    public static boolean isRunning() {
        return isRunning;
    }

    public static void setIsRunning(boolean isRun) {
        IFAppUtils.isRunning = isRun;
    }

    //处理外部应用打开网页的问题
    private static Class openUrlClass = null;    //用于加载 IFHyperlink4Internet 类

    /**
     * The plugin class is looked up once and cached, and a null result is looked up again on the
     * next call. doHyperlinkWithUrl is invoked with the class object as receiver. Any reflection
     * failure, including a missing method, is logged, and the link is not opened.
     */
    public static void openUrlInApp(String url, String target, String winName, Context mContext) {
        if (openUrlClass == null) {
            openUrlClass = IFPluginUtils.getDexClass(mContext, "com.fr.android.script.IFHyperlink4Internet");
        }

        if (openUrlClass != null) {
            Method method = null;
            try {
                method = openUrlClass.getMethod("doHyperlinkWithUrl", String.class, String.class, String.class, Context.class);
                method.invoke(openUrlClass, url, target, winName, mContext);
            } catch (Exception e) {
                IFLogger.error("error in openUrlClass");
            }
        }
    }
}

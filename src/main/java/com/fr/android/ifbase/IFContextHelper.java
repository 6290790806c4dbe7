/*
 * Static holder for the app-wide Context, and a check on whether an Activity is the base or top of
 * the running task. registerDeviceContext must be called before getDeviceContext returns anything
 * other than null; IFInternationalUtil reads this context.
 */
package com.fr.android.ifbase;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class IFContextHelper {

    /**
     * Null until registerDeviceContext is called, and replaced on each call.
     */
    private static Context deviceContext = null;


    public static Context getDeviceContext() {
        return deviceContext;
    }

    public static void registerDeviceContext(Context vdeViceContext) {
        // The field is assigned before convertNames runs, so the context is already stored during
        // that call.
        deviceContext = vdeViceContext;
        IFStaticName.convertNames(deviceContext);
    }

    /*判断当前Activity是否正在运行*/
    public static boolean isActivityRunning(Context mContext) {
        // Null context returns false at once.
        if (mContext == null) return false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // At most one running task is requested, so only the most recent task is checked.
        List<ActivityManager.RunningTaskInfo> infoList = activityManager.getRunningTasks(1);
        if (infoList != null && !infoList.isEmpty()) {
            int size = infoList.size();
            for (int i = 0; i < size; i++) {
                ComponentName baseActivity = infoList.get(i).baseActivity;
                ComponentName topActivity = infoList.get(i).topActivity;

                // Only an Activity can match; any other Context type falls through to false.
                if (mContext instanceof Activity) {
                    Activity activity = (Activity)mContext;
                    // A finishing Activity counts as not running even if it is still the top of
                    // its task.
                    if (activity.isFinishing()) {
                        return false;
                    }
                    // A match with either the task's base or its top activity counts as running;
                    // IFComparatorUtils.equals falls back to ComponentName.equals for this pair.
                    if (IFComparatorUtils.equals(activity.getComponentName(), baseActivity)
                            || IFComparatorUtils.equals(activity.getComponentName(), topActivity)) {
                        return true;
                    }
                }

            }
        }

        return false;
    }
}

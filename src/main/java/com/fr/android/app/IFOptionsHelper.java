/*
 * Sends a tap on the options button either to a registered listener or to the built-in settings
 * screen. When custom options are enabled, doOptionsClick calls only the listener and skips the
 * default screen; with no listener set, nothing happens. Otherwise it opens the pad or phone
 * settings activity. All state is static and shared by every caller.
 */
package com.fr.android.app;

import android.content.Context;
import android.content.Intent;

import com.fr.android.app.activity.IFConfigActivity;
import com.fr.android.app.activity.IFConfigActivity4Pad;
import com.fr.android.base.IFSingleTabListener;
import com.fr.android.utils.IFContextManager;

public class IFOptionsHelper {

    // 是否使用了自定义的选项，如果是，跳过默认的的选项跳转
    private static boolean customOptions = false;

    // 点击选项onClick
    private static IFSingleTabListener singleTabListener;

    /**
     * 设置自定义的选项按钮,如果使用了自定义的就会走自定义的点击事件,跳过默认的跳转
     *
     * @param customOptions 选项按钮
     */
    public static void setCustomOptions(boolean customOptions) {
        IFOptionsHelper.customOptions = customOptions;
    }

    public static void setSingleTabListener(IFSingleTabListener singleTabListener) {
        IFOptionsHelper.singleTabListener = singleTabListener;
    }

    /**
     * 是否是用了自定义的选项按钮
     *
     * @return 是不是有自定义的选项按钮
     */
    public static boolean isUseCustomOptions() {
        return customOptions;
    }

    /**
     * 默认选项点击跳转
     */
    public static void doOptionsClick(Context context) {
        // In custom mode the context is not used, so it may be null here.
        if (customOptions) {
            if (singleTabListener != null) {
                singleTabListener.singleTab();
            }
        } else {
            // A null context in default mode makes the click do nothing.
            if (context != null) {
                if (IFContextManager.isPad()){
                    Intent intent = new Intent(context, IFConfigActivity4Pad.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, IFConfigActivity.class);
                    context.startActivity(intent);
                }
            }
        }
    }
}

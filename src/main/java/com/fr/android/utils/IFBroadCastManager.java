/*
 * Wraps Android broadcast registration, sending and unregistration in static methods that do
 * nothing when given a null context. register records each IFBroadcastReceiver in a static list
 * and marks it registered. unregister acts only on receivers found in that list, so both calls
 * have to go through this class. sendBroadCast sets the action on a supplied or fresh Intent and
 * sends it through the context.
 */
package com.fr.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统广播管理器
 */
public class IFBroadCastManager {

    public final static String CLOSE_CHANGE = "close change activity";

    /**
     * 可能会出现泄漏
     */
    private static List<IFBroadcastReceiver> broadcastReceiverList = new ArrayList<IFBroadcastReceiver>();

    /**
     * Registers a receiver for exactly one action. An empty action or a null receiver is ignored,
     * and a failed registration is logged.
     */
    public static void register(Context context, String action, IFBroadcastReceiver broadcastReceiver) {
        if (context == null) {
            return;
        }

        if (!IFStringUtils.isEmpty(action) && broadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(action);
            try {
                context.registerReceiver(broadcastReceiver, intentFilter);
                // Marks the receiver registered; unregister checks this mark before calling
                // unregisterReceiver.
                broadcastReceiver.register();
            } catch (Exception e) {
                IFLogger.error("Error in IFBroadCastManager.register(): " + e.getMessage());
            }
            broadcastReceiverList.add(broadcastReceiver);
        }
    }

    public static void sendBroadCast(Context context, String action) {
        if (context != null) {
            // The fresh Intent carries only the action.
            sendBroadCast(context, new Intent(), action);
        }
    }

    /**
     * 发送广播
     *
     * @param action  广播类型
     */
    public static void sendBroadCast(Context context, Intent intent, String action) {
        if (context != null && intent != null) {
            intent.setAction(action);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 解除广播注册
     */
    public static void unregister(Context context, BroadcastReceiver broadcastReceiver) {
        if (context != null && broadcastReceiver != null) {
            // Receivers not in the list are ignored, including ones registered straight on a
            // Context.
            if (broadcastReceiverList.contains(broadcastReceiver)) {
                // 只有注册过的才去解绑
                broadcastReceiverList.remove(broadcastReceiver);
                if (broadcastReceiver instanceof IFBroadcastReceiver) {
                    IFBroadcastReceiver iFBroadcastReceiver = (IFBroadcastReceiver) broadcastReceiver;
                    // An IFBroadcastReceiver that is not marked registered is only dropped from
                    // the list, with no system call.
                    if (iFBroadcastReceiver.isHasRegister()) {
                        try {
                            context.unregisterReceiver(broadcastReceiver);
                            iFBroadcastReceiver.unregister();
                        } catch (Exception e) {
                            // The mark is reset even when unregisterReceiver throws, so the
                            // receiver is not left flagged as registered.
                            iFBroadcastReceiver.unregister();
                            IFLogger.error("Error in IFBroadCastManager.unregister(): " + e.getMessage());
                        }
                    }
                } else {
                    // Plain receivers carry no mark, so unregisterReceiver is always tried and any
                    // exception is logged.
                    try {
                        context.unregisterReceiver(broadcastReceiver);
                    } catch (Exception e) {
                        IFLogger.error("Error in IFBroadCastManager.unregister(): " + e.getMessage());
                    }
                }
            }
        }
    }

}

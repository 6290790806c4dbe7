/*
 * Keeps only a flag: register and unregister set and clear it without registering the receiver
 * with the system.
 */
package com.fr.android.utils;

import android.content.BroadcastReceiver;

/**
 * 应用内广播接收器, 记录自己是否已注册 (见 IFBroadCastManager)
 */
public abstract class IFBroadcastReceiver extends BroadcastReceiver {

    private boolean hasRegister = false;

    public void register() {
        hasRegister = true;
    }

    public void unregister() {
        hasRegister = false;
    }

    public boolean isHasRegister() {
        return hasRegister;
    }
}

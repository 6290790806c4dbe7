/*
 * Single no-argument callback that passes no value to the listener.
 */
package com.fr.android.parameter.utils;

/**
 * 编辑器的值被修改时的回调
 */
public interface IFParaEditListener {
    void onValueEdited();
}

/*
 * Single no-argument callback that carries neither the item nor its position.
 */
package com.fr.android.parameter.utils;

/**
 * 编辑器中的选项被点击时的回调
 */
public interface ItemClickListener {
    void doWhenClicked();
}

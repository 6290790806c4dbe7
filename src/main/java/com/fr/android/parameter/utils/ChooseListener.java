/*
 * Implemented by callers; CoreListEditor fires it when a single choice completes.
 */
package com.fr.android.parameter.utils;

/**
 * 单选编辑器选中一项之后的回调，一般用来直接返回
 */
public interface ChooseListener {
    void doAfterChoose();
}

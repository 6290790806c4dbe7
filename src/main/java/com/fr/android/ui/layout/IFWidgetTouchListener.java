/*
 * A single callback that receives the clicked widget and its final JSON value.
 */
package com.fr.android.ui.layout;

import com.fr.android.ui.IFWidget;

import org.json.JSONObject;

/**
 * 列表布局中控件被点击时的回调, 交给布局打开该控件的编辑器
 */
public interface IFWidgetTouchListener {

    void clickEvent(IFWidget widget, JSONObject finalValue);
}

package com.fr.android.base;

/**
 * 单击回调: 复选框被点了一下, 或集成方自定义的设置按钮
 */
public interface IFSingleTabListener {

    public void singleTab();
}

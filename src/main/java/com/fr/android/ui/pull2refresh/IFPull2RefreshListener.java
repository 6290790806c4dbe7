/*
 * Declares one argument-less hook, doRefresh, with no result.
 */
package com.fr.android.ui.pull2refresh;

/**
 * 下拉刷新的回调, 用户下拉超过阈值并松手后调用
 */
public interface IFPull2RefreshListener {

    void doRefresh();
}

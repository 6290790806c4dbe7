/*
 * Handed to layouts or CoreFitInterface renderers to hear vertical scroll direction.
 */
package com.fr.android.ui.layout;

/**
 * 布局整体上下滚动的回调
 */
public interface LayoutScrollListener {
    void onScrollUp();

    void onScrollDown();
}

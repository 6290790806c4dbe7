/*
 * Supplies a ScrollView, stretched to fill the viewport, as the refreshable view, and allows a
 * pull only when it is scrolled to its very top.
 */
package com.fr.android.ui.ptrlibrary;

import android.content.Context;
import android.widget.ScrollView;

/**
 * 以ScrollView为内容的下拉刷新容器
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }
}

/*
 * Horizontal toolbar base whose subclasses create and assign the filter and collect buttons. The
 * hide methods act on those fields only once they are set, and do nothing while they are still
 * null.
 */
package com.fr.android.parameter.ui.uitools;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 报表和表单的工具栏基类, 子类放入筛选、收藏等按钮
 */
public class IFToolBar extends LinearLayout {

    protected View filterButton;
    protected View collectButton;

    public IFToolBar(Context context) {
        super(context);
    }

    /**
     * 没有参数界面时隐藏筛选按钮
     */
    public void hideFilter(boolean hide) {
        if (filterButton != null) {
            filterButton.setVisibility(hide ? GONE : VISIBLE);
        }
    }

    public void hideCollect() {
        if (collectButton != null) {
            collectButton.setVisibility(GONE);
        }
    }
}

/*
 * Pairs a title with the click listener to run for it; both are set once in the constructor and
 * only read afterwards.
 */
package com.fr.android.ifbase;

import android.view.View;

/**
 * 设置页里集成方加的一项: 标题与点击事件
 */
public class IFBaseItemSetting {

    private String title;

    private View.OnClickListener baseListener;

    public IFBaseItemSetting(String title, View.OnClickListener listener) {
        this.title = title;
        this.baseListener = listener;
    }

    public String getTitle() {
        return title;
    }

    public View.OnClickListener getBaseListener() {
        return baseListener;
    }
}

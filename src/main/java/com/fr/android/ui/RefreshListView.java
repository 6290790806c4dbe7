/*
 * Replaces the height spec with a large AT_MOST bound, so measuring covers every row.
 */
package com.fr.android.ui;

import android.content.Context;
import android.widget.ListView;

/**
 * 放在ScrollView(下拉刷新)里面的ListView, 按全部行的高度展开, 由外层负责滚动
 */
public class RefreshListView extends ListView {

    public RefreshListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the 30 size bits of a MeasureSpec, leaving the
        // top 2 bits for the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

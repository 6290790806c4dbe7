/*
 * Wraps a pinned-header list of column headers in a horizontal scroll view. initLayout builds the
 * adapter from the data's column array and links the adapter and the list both ways. It registers
 * the adapter as the item-click listener, the pinned-header source and the scroll listener, so the
 * adapter handles expanding, collapsing and header updates.
 */
package com.fr.android.bi.contents;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.fr.android.bi.contents.PinnedHeader.IFPinnedHeaderListView;

import org.json.JSONObject;

/**
 * 构建表头
 */

public class IFExpandableTableColumnView extends HorizontalScrollView {
    private IFPinnedHeaderListView columnListView;
    private JSONObject data;
    public IFExpandableTableColumnView(Context context, JSONObject data) {
        super(context);
        this.data = data;
        initLayout();
    }

    private void initLayout(){
        columnListView = new IFPinnedHeaderListView(getContext());
        IFColumnListViewAdapter adapter = new IFColumnListViewAdapter(getContext(), data.optJSONArray("column"));
        adapter.setListView(columnListView);
        columnListView.setAdapter(adapter);
        columnListView.setOnItemClickListener(adapter);
        // The header view is built from the already parsed tree, so its row count follows the
        // deepest level in the column data.
        columnListView.setPinnedHeaderView(adapter.getPinnedHeadView());
        columnListView.setOnScrollListener(adapter);
        columnListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(columnListView);
    }
}

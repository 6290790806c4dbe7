/*
 * Adapts a list of directory nodes to list rows. It reuses recycled IFContentsBaseItem views and
 * fills them in bindItem. A position indexes both nodeList and the parallel cacheDataList; if
 * either list is null or too short, getItem or getData returns null and bindItem falls back.
 * Subclasses change the row type with createItem and fill extra fields in bindItem.
 */
package com.fr.android.app.contents.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.base.IFEntryNode;
import com.fr.android.base.IFImageHelper;
import com.fr.android.stable.IFHelper;

import java.util.List;
import java.util.Map;

/**
 * 目录节点列表的adapter, 每个节点一行
 * nodeList与cacheDataList一一对应, map中有name, image, id, update(1为有更新)
 */
public class IFContentsFolderAdapter extends BaseAdapter {

    public static final int ITEM_SIZE = 60;

    protected Context context;
    protected List<IFEntryNode> nodeList;
    protected List<Map<String, Object>> cacheDataList;

    public IFContentsFolderAdapter(Context context, List<IFEntryNode> nodeList, List<Map<String, Object>> cacheDataList) {
        this.context = context;
        this.nodeList = nodeList;
        this.cacheDataList = cacheDataList;
    }

    @Override
    public int getCount() {
        // The row count follows nodeList only; the length of cacheDataList has no effect on it.
        return nodeList == null ? 0 : nodeList.size();
    }

    @Override
    public Object getItem(int position) {
        if (nodeList == null || position < 0 || position >= nodeList.size()) {
            return null;
        }
        return nodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IFContentsBaseItem item;
        // Any recycled view of this type is reused. A null convertView or a view of another type
        // gets a fresh row from createItem.
        if (convertView instanceof IFContentsBaseItem) {
            item = (IFContentsBaseItem) convertView;
        } else {
            item = createItem();
        }
        bindItem(item, position);
        return item;
    }

    protected IFContentsBaseItem createItem() {
        IFContentsBaseItem item = new IFContentsBaseItem(context);
        item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                IFHelper.dip2px(context, ITEM_SIZE)));
        return item;
    }

    protected void bindItem(IFContentsBaseItem item, int position) {
        Map<String, Object> data = getData(position);
        IFEntryNode node = (IFEntryNode) getItem(position);
        // Only row 0 hides its top divider, so lines appear only between rows.
        item.setNoLine(position == 0);
        if (node != null) {
            item.setText(node.getText());
        }
        // The red dot shows only when the map's update value equals Integer 1. A Long 1 or the
        // string "1" does not match.
        item.setUpdated(data != null && Integer.valueOf(1).equals(data.get("update")));
        // Cover source: when a cache map exists, its image entry is used even if that entry is
        // null; only without a map does the node's mobile cover id apply.
        Object image = data == null ? (node == null ? null : node.getMobileCoverId()) : data.get("image");
        // The cache name is the current server followed by the node id, so covers from different
        // servers get different names. A null node yields only the server part.
        String coverName = IFBaseFSConfig.getCurrentServer() + (node == null ? "" : node.getId());
        IFImageHelper.initCorverBitmap4CircleImageView(context, item.getCoverView(), image == null ? null : image.toString(), coverName);
    }

    protected Map<String, Object> getData(int position) {
        if (cacheDataList == null || position < 0 || position >= cacheDataList.size()) {
            return null;
        }
        return cacheDataList.get(position);
    }
}

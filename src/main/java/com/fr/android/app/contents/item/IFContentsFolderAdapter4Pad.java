/*
 * Shows the same node and cache lists as a pad grid of IFMainPageGridItem cells with a fixed 150
 * dp height. It overrides getView entirely, so the parent's createItem and bindItem are not used
 * here. The node name, the update note and the cover are filled in directly, and recycled cells of
 * the same type are reused.
 */
package com.fr.android.app.contents.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.base.IFEntryNode;
import com.fr.android.base.IFImageHelper;
import com.fr.android.stable.IFHelper;

import java.util.List;
import java.util.Map;

/**
 * pad上目录的网格: 大封面, 下方名称
 */
public class IFContentsFolderAdapter4Pad extends IFContentsFolderAdapter {

    private static final int CELL_HEIGHT = 150;

    public IFContentsFolderAdapter4Pad(Context context, List<IFEntryNode> nodeList, List<Map<String, Object>> cacheDataList) {
        super(context, nodeList, cacheDataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IFMainPageGridItem item;
        if (convertView instanceof IFMainPageGridItem) {
            item = (IFMainPageGridItem) convertView;
        } else {
            item = new IFMainPageGridItem(context);
            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    IFHelper.dip2px(context, CELL_HEIGHT)));
        }
        IFEntryNode node = (IFEntryNode) getItem(position);
        Map<String, Object> data = getData(position);
        item.getBaseLineText().setText(node == null ? "" : node.getText());
        // INVISIBLE rather than GONE keeps the note's space, so cells with and without updates
        // stay aligned.
        item.getPushNote().setVisibility(data != null && Integer.valueOf(1).equals(data.get("update")) ? View.VISIBLE : View.INVISIBLE);
        // The cover comes only from the cache map's image entry; unlike the list adapter, there is
        // no fallback to the node's cover id when the map is missing.
        Object image = data == null ? null : data.get("image");
        String coverName = IFBaseFSConfig.getCurrentServer() + (node == null ? "" : node.getId());
        IFImageHelper.initCorverBitmap4CircleImageView(context, item.getCoverImage(),
                image == null ? null : image.toString(), coverName);
        return item;
    }
}

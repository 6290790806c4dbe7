/*
 * Extends the folder list adapter for the favorites list. Rows become collection items with a
 * check box, and a list of selected node ids decides which boxes are ticked while edit mode is on.
 * Callers change edit mode and the selection through the public methods; rows change only when
 * bindItem runs again, for example after notifyDataSetChanged.
 */
package com.fr.android.app.contents.item;

import android.content.Context;
import android.widget.AbsListView;

import com.fr.android.base.IFEntryNode;
import com.fr.android.stable.IFHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收藏夹列表的adapter, 编辑时每行显示选择框, 记录选中节点的id
 * 注意isEmpty表示没有选中任何一行
 */
public class IFCollectionAdapter extends IFContentsFolderAdapter {

    private boolean isInEdit = false;
    /**
     * Keeps node ids in insertion order without duplicates, because add skips an id that is
     * already present.
     */
    private List<String> selectedIds = new ArrayList<String>();

    public IFCollectionAdapter(Context context, List<IFEntryNode> nodeList, List<Map<String, Object>> cacheDataList) {
        super(context, nodeList, cacheDataList);
    }

    @Override
    protected IFContentsBaseItem createItem() {
        IFContentsCollectionItem item = new IFContentsCollectionItem(context);
        item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                IFHelper.dip2px(context, ITEM_SIZE)));
        return item;
    }

    @Override
    protected void bindItem(IFContentsBaseItem item, int position) {
        super.bindItem(item, position);
        if (item instanceof IFContentsCollectionItem) {
            IFEntryNode node = (IFEntryNode) getItem(position);
            IFContentsCollectionItem collectionItem = (IFContentsCollectionItem) item;
            collectionItem.setInEdit(isInEdit);
            // A row is ticked only in edit mode. Outside edit mode every row is unticked, even if
            // its id is still in selectedIds.
            collectionItem.setSelected(isInEdit && node != null && contains(node.getId()));
        }
    }

    public void setInEdit(boolean isInEdit) {
        // Neither clears the selection nor redraws rows; visible rows update on their next bind.
        this.isInEdit = isInEdit;
    }

    public boolean isInEdit() {
        return isInEdit;
    }

    /**
     * 清除选中
     */
    public void clear() {
        selectedIds.clear();
    }

    public boolean contains(String id) {
        return selectedIds.contains(id);
    }

    public int indexOf(String id) {
        return selectedIds.indexOf(id);
    }

    /**
     * An index out of range is ignored, including the -1 that indexOf returns for an unknown id.
     */
    public void remove(int index) {
        if (index >= 0 && index < selectedIds.size()) {
            selectedIds.remove(index);
        }
    }

    public void add(String id) {
        if (!selectedIds.contains(id)) {
            selectedIds.add(id);
        }
    }

    /**
     * 没有选中任何一行
     */
    @Override
    public boolean isEmpty() {
        return selectedIds.isEmpty();
    }
}

/*
 * Binds a list of maps, each read for "name" and "image", to tablet second-level rows of
 * IFPadSecondIndexListItem. getView reuses recycled rows through their tag, sets the caption, and
 * starts an asynchronous cover load through getIcon. The load callbacks check iconNodes so that a
 * late result is applied only if the row still shows the same map.
 */
package com.fr.android.app.contents.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.fr.android.ifbase.LoadCoverCallback;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 平板的二级列表adapter
 */
public class IFPadSecondIndexListAdapter extends BaseAdapter {

    protected List<Map<String, Object>> data;
    protected Context context;
    /**
     * The last map bound to each row, compared by reference in the load callbacks. Weak keys let
     * rows that are no longer referenced drop out of the map.
     */
    private final Map<IFPadSecondIndexListItem, Map<String, Object>> iconNodes = new WeakHashMap<IFPadSecondIndexListItem, Map<String, Object>>();

    public IFPadSecondIndexListAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        if (data == null) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IFPadSecondIndexListItem item = null;
        // A missing or untagged convertView is replaced by a new item 120 dp tall that tags
        // itself, so later reuse finds the item through getTag.
        if (convertView == null || convertView.getTag() == null) {
            item = new IFPadSecondIndexListItem(this.context);
            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 120)));
            convertView = item;
            convertView.setTag(item);
        } else {
            item = (IFPadSecondIndexListItem)convertView.getTag();
        }

        Map<String, Object> node = data.get(position);
        // A null map leaves a recycled row with the text and icon it showed last.
        if (node != null) {
            getIcon(node, item);
            item.setText(node.get("name") + "");
        }

        return convertView;
    }

    /**
     * 获取图标, 图标为circleImageView
     */
    protected void getIcon(final Map<String, Object> node, final IFPadSecondIndexListItem item) {
        // Loading can finish after getView returns; the callback then sets the icon on the item
        // captured here, unless the item has since been bound to another entry.
        iconNodes.put(item, node);
        // The image entry is turned into text and passed together with the whole map.
        IFUIHelper.getBitmap(this.context, node.get("image") + "", node, new LoadCoverCallback() {
            @Override
            public void doWhenLoadCoverSucceed(Bitmap bitmap) {
                if (iconNodes.get(item) != node) {
                    return;
                }
                item.setIcon(bitmap);
            }

            @Override
            public void doWhenLoadCoverFailed() {
                if (iconNodes.get(item) != node) {
                    return;
                }
                // On failure the row falls back to a drawable resource looked up by name.
                item.setIcon(IFResourceUtil.getDrawableId(context, "a"));
            }
        });
    }
}

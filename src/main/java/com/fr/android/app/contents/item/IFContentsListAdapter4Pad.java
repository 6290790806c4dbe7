package com.fr.android.app.contents.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.base.IFEntryNode;
import com.fr.android.parameter.utils.IFUIHelper;

import java.util.List;
import java.util.Map;

/**
 * pad上分组显示的目录列表, 列表没有点击监听, 由每一行自己打开节点
 */
public class IFContentsListAdapter4Pad extends IFContentsSecondMenuAdapter {

    public IFContentsListAdapter4Pad(Context context, List<Map<String, Object>> folderList) {
        super(context, folderList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Object item = getItemViewType(position) == 0 ? null : getItem(position);
        if (item instanceof IFEntryNode) {
            final IFEntryNode node = (IFEntryNode) item;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IFUIHelper.startPageActivity(context, node);
                }
            });
        } else {
            view.setOnClickListener(null);
        }
        return view;
    }
}

/*
 * Shows entries as grid tiles, each map giving the tile's "name", a cover "image" URL, an "id" and
 * an optional "update" node. getView fills an IFMainPageGridItem with the name, a red dot when the
 * update node calls for one, and a circular cover set through IFImageHelper. Tile dimensions are
 * computed by initSize during construction and kept in protected fields for subclasses.
 */
package com.fr.android.app.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.contents.item.IFMainPageGridItem;
import com.fr.android.app.push.IFPushHelper;
import com.fr.android.base.IFEntryNode;
import com.fr.android.base.IFImageHelper;
import com.fr.android.stable.IFHelper;

import java.util.List;
import java.util.Map;

public class IFSimpleNameAdapter extends BaseAdapter {
    
    protected int coverWidth;
    protected int coverHeight;
    protected int decorationSize;

	private List<Map<String, Object>> data;
	protected Context context;
	
	public IFSimpleNameAdapter(Context context, List<Map<String, Object>> data) {
		this.data = data;
		this.context = context;
		// context is assigned before initSize runs, which matters because overrides read it.
		initSize();
	}
	
	protected void initSize() {
        coverWidth = IFHelper.dip2px(context, 132);
        coverHeight = IFHelper.dip2px(context, 100);
        decorationSize = IFHelper.dip2px(context, 20);
	}

	public int getCount() {
	    // A null list shows as an empty grid.
	    return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            IFMainPageGridItem itemView = new IFMainPageGridItem(context);
			convertView = itemView;
		}	
		IFMainPageGridItem item = (IFMainPageGridItem) convertView;
		item.getPushNote().setVisibility(entryNodeHasUpdate(position) ? View.VISIBLE : View.INVISIBLE);
		item.getBaseLineText().setText((String) data.get(position).get("name"));
		// Prefixing the current server keeps the same entry id on two servers apart.
		String coverName = IFBaseFSConfig.getCurrentServer() + data.get(position).get("id");
		String bitmapUrl = (String) data.get(position).get("image");
		IFImageHelper.initCorverBitmap4CircleImageView(context, item.getCoverImage(), bitmapUrl, coverName);
		return convertView;
	}
	
	/**
	 * Any failure, such as an "update" value that is not an IFEntryNode, hides the dot instead of
	 * breaking the row.
	 */
	protected boolean entryNodeHasUpdate(int position) {
	    try {
	        IFEntryNode entryNode = (IFEntryNode) data.get(position).get("update");
	        return IFPushHelper.needRedDot(entryNode);
	    } catch(Exception e) {
	        return false;
	    }
	}

}

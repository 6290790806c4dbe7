/*
 * Vertical view that lists a folder's entry nodes: a title line, hidden until setTitle gives it
 * text, sits above a refreshable list whose taps start the page of the tapped node. The
 * constructor runs four hooks in order: layout setup, view creation, adding the views, then
 * filling data. Subclasses override the view hooks to swap the list for another widget. Each node
 * becomes a map with name, image, id and update keys in cacheDataList, kept in the same order as
 * nodeList, and refresh rebuilds those maps in place for the adapter.
 */
package com.fr.android.app.contents;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fr.android.app.contents.item.IFContentsFolderAdapter;
import com.fr.android.app.push.IFPushHelper;
import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目录文件夹界面
 */
public class IFContentsFolder extends LinearLayout {

	protected TextView folderText;
	private ListView itemsList;
	/**
	 * Row maps fed to the adapter, one per node in nodeList order; update is 1 when the node needs
	 * a red dot, else 0.
	 */
	protected List<Map<String, Object>> cacheDataList;
	protected IFContentsFolderAdapter contentsFolderAdapter;
	/**
	 * The caller's own list object, kept so refresh can rebuild the maps from it.
	 */
	protected List<IFEntryNode> nodeList;

	public IFContentsFolder(Context context, List<IFEntryNode> list) {
		super(context);
		nodeList = list;
		cacheDataList = new ArrayList<Map<String, Object>>();
		// These hooks run inside the constructor, before any subclass field initializers; view
		// creation must come first because layout and data use the created views.
		initBaseLayout();
		initViewContent();
		initViewLayout();
		initData(list);
	}

	protected void initBaseLayout() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected void initViewContent() {
		folderText = new TextView(getContext());
		folderText.setGravity(Gravity.CENTER_VERTICAL);
		folderText.setPadding(IFHelper.dip2px(getContext(), 15), 0, 0, 0);
		folderText.setTextSize(17);
		folderText.setSingleLine();
		folderText.setEllipsize(TextUtils.TruncateAt.END);
		folderText.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
		folderText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, IFHelper.dip2px(getContext(), 30)));
		folderText.setVisibility(GONE);
        itemsList = new RefreshListView(getContext() ) {

		};
		itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The node is taken from the adapter at the tapped position, and its page is
                // started with this view's context.
                IFEntryNode node = (IFEntryNode) contentsFolderAdapter.getItem(position);
				IFUIHelper.startPageActivity(getContext(), node);
            }
        });
	}

	protected void initViewLayout() {
		addView(folderText);
		addView(itemsList);
	}

	protected void initData(List<IFEntryNode> list) {
		// A null or empty list sets no adapter, so contentsFolderAdapter stays null and refresh
		// skips notifying.
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> entry = new HashMap<String, Object>();
				Object id = list.get(i).getId();
				entry.put("name", list.get(i).getText());
				entry.put("image", list.get(i).getMobileCoverId());
				entry.put("id", id);
				entry.put("update", (IFPushHelper.needRedDot(list.get(i)) ? 1 : 0));
				cacheDataList.add(entry);
			}
			contentsFolderAdapter = new IFContentsFolderAdapter(getContext(), list, cacheDataList);
			itemsList.setAdapter(contentsFolderAdapter);
		}
	}

	public void setTitle(String title) {
		if (folderText != null) {
			// A null or empty title hides the title line instead of showing a blank row.
			if (IFStringUtils.isEmpty(title)) {
				folderText.setVisibility(GONE);
			} else {
				folderText.setVisibility(VISIBLE);
				folderText.setText(title);
			}
		}
	}

	public void refresh() {
		// The maps are cleared and refilled in place because the adapter was built with this same
		// list object; changes the caller made to nodeList show up here.
		cacheDataList.clear();
		for (int i = 0; i < nodeList.size(); i++) {
			Map<String, Object> entry = new HashMap<String, Object>();
			Object id = nodeList.get(i).getId();
			entry.put("name", nodeList.get(i).getText());
			entry.put("image", nodeList.get(i).getMobileCoverId());
			entry.put("id", id);
			entry.put("update", (IFPushHelper.needRedDot(nodeList.get(i)) ? 1 : 0));
			cacheDataList.add(entry);
		}
		if (contentsFolderAdapter != null) {
			contentsFolderAdapter.notifyDataSetChanged();
		}
	}
}

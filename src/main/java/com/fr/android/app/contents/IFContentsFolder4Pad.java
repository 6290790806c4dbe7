/*
 * Tablet form of the folder view: the same title line sits above a three-column refreshable grid,
 * with 5dp gaps and margins, in place of the list. It plugs into the parent's constructor hooks,
 * so view creation, adding and data filling all go through the overrides here.
 */
package com.fr.android.app.contents;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.app.contents.item.IFContentsFolderAdapter4Pad;
import com.fr.android.app.push.IFPushHelper;
import com.fr.android.base.IFEntryNode;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.RefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IFContentsFolder4Pad extends IFContentsFolder {

	public static final int SPACING = 5;
	/**
	 * This is assigned during the superclass constructor through initViewContent, so it must have
	 * no initializer at its declaration; one would run afterwards and reset it.
	 */
	private GridView itemsGrid;

	public IFContentsFolder4Pad(Context context, List<IFEntryNode> list) {
		super(context, list);
	}

	/**
	 * This replaces the parent's view creation, so the parent's private list is never created; the
	 * parent's initViewLayout and initData, which use it, are overridden here too.
	 */
	@Override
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
		itemsGrid = new RefreshGridView(getContext());
		itemsGrid.setNumColumns(3);
		itemsGrid.setHorizontalSpacing(IFHelper.dip2px(getContext(), SPACING));
		itemsGrid.setVerticalSpacing(IFHelper.dip2px(getContext(), SPACING));
		// SPACING gives one pixel value used for the gaps between cells and for the margin on all
		// four sides.
		int padding = IFHelper.dip2px(getContext(), SPACING);
		LayoutParams gridLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		gridLP.setMargins(padding, padding, padding, padding);
		itemsGrid.setLayoutParams(gridLP);
		itemsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IFEntryNode node = (IFEntryNode) contentsFolderAdapter.getItem(position);
				IFUIHelper.startPageActivity(getContext(), node);
			}
		});
	}

	@Override
	protected void initViewLayout() {
		addView(folderText);
		addView(itemsGrid);

	}

	@Override
	protected void initData(List<IFEntryNode> list) {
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
			contentsFolderAdapter = new IFContentsFolderAdapter4Pad(getContext(), list, cacheDataList);
			itemsGrid.setAdapter(contentsFolderAdapter);
		}
	}

}

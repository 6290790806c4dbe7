/*
 * Fragment that shows the favourite entries from local history in an IFFragmentUI4Collections
 * view. The view is built in onAttach and given the fragment's own nodeList and cacheDataList,
 * which later reloads clear and refill in place. The static collectionsChange flag marks the data
 * as stale; onResume reloads and notifies the view only when the flag is set and the view is not
 * in edit mode.
 */
package com.fr.android.app.contents;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.app.push.IFPushHelper;
import com.fr.android.base.IFEntryNode;
import com.fr.android.utils.IFLocalHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏夹
 */
public class IFFragment4Collections extends IFBaseFragments {
	protected IFFragmentUI4Collections collectionFmt;
	protected List<Map<String, Object>> cacheDataList = new ArrayList<Map<String, Object>>();
	protected List<IFEntryNode> nodeList = new ArrayList<IFEntryNode>();
	/**
	 * Shared by all instances; set here on creation and cleared by the first resume that reloads.
	 */
	public static boolean collectionsChange = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The view is built here, before onCreateView, which only returns it.
		createUI();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return collectionFmt;
	}

	public void createUI() {
		reloadLocalRootData();
		// Marks the data stale so the first onResume loads it again and notifies the view, even
		// though it was just loaded.
		collectionsChange = true;
		collectionFmt = new IFFragmentUI4Collections(getActivity(), nodeList, cacheDataList);
		collectionFmt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		collectionFmt.setFragment4Collections(this);
	}

	public void exitEdit() {
		if (collectionFmt != null) {
			collectionFmt.exitEdit();
			// Leaves edit mode and shows the edit control again in the phone title bar.
			collectionFmt.getCollectionTitleUI4Phone().showEdit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// While editing, the flag stays set, so the reload waits for the next resume outside edit
		// mode.
		if (collectionFmt != null && !collectionFmt.isInEdit() && collectionsChange) {
			collectionsChange = false;
			refreshDatas();
			notifyDataChange();
		}
	}

	public void refreshDatas() {
		// Only reloads the lists; the caller must call notifyDataChange to update the view.
		reloadLocalRootData();
    }

	public void reloadLocalRootData() {
		// Both lists are cleared in place rather than replaced, because the view was built with
		// these same objects.
		cacheDataList.clear();
		nodeList.clear();
		List<IFEntryNode> list = IFLocalHistory.getFavourite();
		// A null favourites result counts as empty, which leaves both lists empty.
		int size = (list == null) ? 0 : list.size();
		for (int i = 0; i < size; i++) {
			Map<String, Object> entry = new HashMap<String, Object>();
			Object id = list.get(i).getId();
			entry.put("name", list.get(i).getText());
			entry.put("image", list.get(i).getMobileCoverId());
			entry.put("id", id);
			entry.put("update", (IFPushHelper.needRedDot(list.get(i)) ? 1 : 0));
			// Each node and its map are added together, so the two lists keep matching indexes.
			nodeList.add(list.get(i));
			cacheDataList.add(entry);
		}
	}

	public void notifyDataChange() {
		if (collectionFmt != null) {
			collectionFmt.notifyDataChange();
		}
	}
}

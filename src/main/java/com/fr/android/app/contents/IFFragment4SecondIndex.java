/*
 * Phone screen for a second-level directory. onAttach builds the view at once. Its back button
 * runs the activity's back handling, and a receiver registered for the "cover_change" broadcast
 * asks the view to refresh. onDestroy unregisters that receiver. changeShowPosition passes a node
 * index straight to the view, or keeps it to be applied and refreshed on the next onResume.
 */
package com.fr.android.app.contents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;

/**
 * 二级目录界面
 *
 */
public class IFFragment4SecondIndex extends IFBaseFragments {

	protected IFFragmentUI4SecondIndex secondUIView;
	/**
	 * -1 means no index is waiting. Any other value was set by changeShowPosition before the view
	 * existed.
	 */
	private int initNodeIndex = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		createUI();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return secondUIView;
	}

	public void createUI() {
		secondUIView = new IFFragmentUI4SecondIndex(getActivity());
		secondUIView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		secondUIView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check skips the back action when a click arrives after the fragment is
				// detached.
				if(getActivity() != null){
					getActivity().onBackPressed();
				}
			}
		});
		secondUIView.setFragment4SecondIndex(this);

		IFBroadCastManager.register(getActivity(), "cover_change",
				refreshCover);

	}

	private IFBroadcastReceiver refreshCover = new IFBroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (secondUIView != null) {
				secondUIView.notifyDataChange();
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// A waiting index is applied once, with a data refresh, and then reset to -1 so a later
		// resume does not apply it again.
		if(initNodeIndex != -1){
			if (secondUIView != null) {
				secondUIView.setNodeIndex(initNodeIndex);
				refreshDatas();
			}
			initNodeIndex = -1;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void changeShowPosition(final int nodeIndex) {
		if (secondUIView != null) {
			secondUIView.setNodeIndex(nodeIndex);
		} else {
			// Because the view is created in onAttach, this branch is taken only when a position
			// is requested before the fragment is attached.
			initNodeIndex = nodeIndex;
		}
	}

	public void refreshDatas() {
		if (secondUIView != null) {
			secondUIView.refreshDatas();
		}
	}

	@Override
	public void onDestroy() {
		IFBroadCastManager.unregister(getActivity(), refreshCover);
		super.onDestroy();
	}

}

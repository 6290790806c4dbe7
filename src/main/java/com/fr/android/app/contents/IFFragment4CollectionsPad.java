/*
 * Pad version of the bookmark collections screen. createUI builds a vertical root with the pad
 * body background and an empty spacer as tall as the action bar. It loads local data and then adds
 * the collections view below the spacer. onCreateView returns that root.
 */
package com.fr.android.app.contents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.stable.IFResourceUtil;

/**
 * 书签全屏界面
 */
public class IFFragment4CollectionsPad extends IFFragment4Collections {



	private LinearLayout root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return root;
	}

	private void initRoot(){
		root = new LinearLayout(getActivity());
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundDrawable(IFResourceUtil.getDrawableById(getActivity(), "fr_body_background_pad"));

		LinearLayout spaceHolder = new LinearLayout(getActivity());
		// The spacer reserves the action bar's height, so the collections view starts below the
		// bar and not under it.
		spaceHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActionBarSize()));
		root.addView(spaceHolder);

	}
	@Override
	public void createUI() {
		initRoot();
		reloadLocalRootData();
		// nodeList and cacheDataList are filled by reloadLocalRootData on the line before, so the
		// view is built from fresh data.
		collectionFmt = new IFFragmentUI4CollectionsPad(getActivity(), nodeList, cacheDataList);
		collectionFmt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		collectionFmt.setFragment4Collections(this);

		root.addView(collectionFmt);
	}

	@Override
	public void exitEdit() {
		// When createUI has not run, collectionFmt is null and there is nothing to take out of
		// edit mode.
		if(collectionFmt != null){
			collectionFmt.exitEdit();
		}
	}

}

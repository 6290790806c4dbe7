/*
 * Pad version of the second-level directory screen. Its createUI, which the base onAttach runs,
 * builds a root with an action-bar-tall spacer. It sets up the action bar title view: edit is
 * hidden, the options button opens the pad config screen, and search is routed to the pad
 * directory view. It then adds that view and registers its own "cover_change" receiver, which
 * onDestroy unregisters. On every resume the view's slide list is scrolled.
 */
package com.fr.android.app.contents;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.app.activity.IFConfigActivity4Pad;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;
import com.fr.android.utils.IFContextManager;

/**
 * 二级目录界面
 *
 */
public class IFFragment4SecondIndexPad extends IFFragment4SecondIndex {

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
		spaceHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActionBarSize()));
		root.addView(spaceHolder);
	}

	@Override
	public void createUI() {
		// The root must exist first, because the directory view is added to it at the end.
		initRoot();
		ActionBar actionBar = getActivity().getActionBar();
		IFMainPageTitleUI4Pad mainPageTitleUI = null;
		if(actionBar != null){
			// The cast requires the action bar's custom view to be an IFMainPageTitleUI4Pad; any
			// other type throws ClassCastException.
			mainPageTitleUI = (IFMainPageTitleUI4Pad) actionBar.getCustomView();
			if (mainPageTitleUI != null) {
				mainPageTitleUI.hideEdit();

                // The options button is wired unless the app is used from outside and options are
                // set to hidden.
                if(!IFWelcome.isOutAppUsing || !IFContextManager.isHideOptions()){
                    mainPageTitleUI.setOnClickOptions(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), IFConfigActivity4Pad.class);
                            getActivity().startActivity(intent);
                        }
                    });
                }
			}
		}

		secondUIView = new IFFragmentUI4SecondIndexPad(getActivity());
		secondUIView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // This runs getActivity().onBackPressed() without checking getActivity() for null.
                getActivity().onBackPressed();
			}
		});
		secondUIView.setFragment4SecondIndex(this);
        if (mainPageTitleUI != null) {
            // Text typed into the action bar search is sent to the pad directory view's own
            // listener, so that view filters its content.
            mainPageTitleUI
                    .setOnSearchListener(((IFFragmentUI4SecondIndexPad) secondUIView)
                            .getOnSearchListener());
        }

		root.addView(secondUIView);

		// This receiver is registered in place of the base class's one and does the same work.
		IFBroadCastManager.register(getActivity(), "cover_change",
		refreshCover4Pad);

	}


	private IFBroadcastReceiver refreshCover4Pad = new IFBroadcastReceiver() {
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
		// This runs after super.onResume, so a waiting node index is applied before the scroll.
		// run() is called directly and scrolls at once; nothing is posted.
		scrollToSecondRunnable.run();
	}

	@Override
	public void onDestroy() {
		// The pad registers its own receiver, so it is the one to unregister.
		IFBroadCastManager.unregister(getActivity(), refreshCover4Pad);
		super.onDestroy();
	}

	/**
	 * The cast requires secondUIView to be the pad view created in createUI.
	 */
	private Runnable scrollToSecondRunnable = new Runnable() {
		@Override
		public void run() {
			((IFFragmentUI4SecondIndexPad) secondUIView).scrollSlideList();
		}
	};
}

/*
 * Tablet main page: it builds the left-hand IFMainPageUI4Pad panel, then swaps three fragments
 * (index, second-level folder, collections) through the base class's switchFragment, and drives
 * them from a custom action-bar title view. initPage runs from the base class's createMainPage and
 * onNewIntent. It sets the content view before init, so the first tab switch already has a layout.
 * The title's index and like buttons, the back key and the base class's broadcasts all end in
 * setTabSelection or in a refresh of the three fragments.
 */
package com.fr.android.app.contents;

import android.app.ActionBar;
import android.app.Fragment;
import android.view.View;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.base.IFEntryNode;
import com.fr.android.base.IFOEMConstants;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.utils.IFLocalHistory;

public class IFMainPage4Pad extends IFMainPageAbstract implements OnHeadLineSelectedListener {

	private IFMainPageUI4Pad mainPageUI;              // 主页左边
	private IFFragment4IndexPad fragment4Index;         // 第一个fragment
	private IFFragment4SecondIndexPad fragment4SecondIndex; // 第二个fragment
	private IFFragment4CollectionsPad fragment4Collections; // 第三个fragment
	private IFMainPageTitleUI4Pad mainPageTitleUI;

	@Override
	protected void initPage() {
		initLayout();

		mainPageUI = new IFMainPageUI4Pad(this);
		root.addView(mainPageUI);

		setContentView(root);

		init();

		// With no home page URL, the app runs the version check here; otherwise it opens the home
		// entry at once and passes true, so the opened page does the version check instead.
		if(IFStringUtils.isEmpty(IFLoginInfo.getInstance(this).getHomePageUrl())) {
			dealNewVersion(this);
		} else {
			IFEntryNode home = IFLoginInfo.getHomeEntryNode();
			if(home != null) {
				startPageActivity(home, true);
			}
		}
	}

	@Override
	protected void init() {
		ActionBar actionBar = getActionBar();
		if(actionBar != null) {
			actionBar.hide();
		}

		fragment4Index = new IFFragment4IndexPad();
		fragment4SecondIndex = new IFFragment4SecondIndexPad();
		fragment4Collections = new IFFragment4CollectionsPad();

		rootList = IFLocalHistory.getRootData();

		if(actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			mainPageTitleUI = new IFMainPageTitleUI4Pad(this);
			mainPageTitleUI.changeCenterLayout(true);
			// The index button returns to the tab shown before the current one, but never to
			// collections. For example, after main then collections, lastTabIndex is 0 and main is
			// shown; after second then collections, lastTabIndex is 2 and the second tab is shown.
			mainPageTitleUI.setOnClickIndex(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainPageTitleUI.clickIndex(IFMainPage4Pad.this);
					if(lastTabIndex == COLLCECT_TAB) {
						setTabSelection(MAIN_TAB);
					} else {
						setTabSelection(lastTabIndex);
					}
				}
			});
			mainPageTitleUI.setOnClickLike(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainPageTitleUI.clickLike(IFMainPage4Pad.this);
					setTabSelection(COLLCECT_TAB);
				}
			});
			actionBar.setCustomView(mainPageTitleUI);
			actionBar.show();
		}

		// Offline always forces the main tab. Online, the main tab is chosen only while
		// restoreToMain is still true, and the flag is cleared, so later init calls keep the
		// current tab.
		if(IFAppConfig.isOffLine) {
			setTabSelection(MAIN_TAB);
		} else if(restoreToMain) {
			restoreToMain = false;
			setTabSelection(MAIN_TAB);
		}

		// With the folder list kept on the left, the first root folder is selected at once, so the
		// second tab (or that entry's page) opens without a tap.
		if(IFOEMConstants.isKeepFolderLeftOnPad()) {
			onItemSelected(0);
		}
	}

	/**
	 * Values other than the three tab constants, such as the initial -1, fall through and change
	 * nothing. The 810 goes to switchFragment as the container id for newly added fragments.
	 */
	protected void setTabSelection(int tab) {
		switch (tab) {
			case MAIN_TAB:
				switchFragment(810, fragment4Index, tab);
				break;
			case COLLCECT_TAB:
				switchFragment(810, fragment4Collections, tab);
				break;
			case SECOND_TAB:
				switchFragment(810, fragment4SecondIndex, tab);
				break;
		}
		
	}
	
	@Override
	protected void doChangeToSecondTab(int position) {
		// The position and the data are set before the switch, so the fragment shows the chosen
		// folder when switchFragment shows or resumes it.
		fragment4SecondIndex.changeShowPosition(position);
		fragment4SecondIndex.refreshDatas();
		setTabSelection(SECOND_TAB);
	}

	@Override
	protected void collectionsExitEdit() {
		if(fragment4Collections != null) {
			fragment4Collections.exitEdit();
		}
	}

	@Override
	protected Fragment getCurrentFragment() {
		Fragment currentFrament = null;
		if (currentTabIndex == MAIN_TAB) {
			currentFrament = fragment4Index;
		} else if (currentTabIndex == SECOND_TAB) {
			currentFrament = fragment4SecondIndex;
		} else if (currentTabIndex == COLLCECT_TAB) {
			currentFrament = fragment4Collections;
		}
		return currentFrament;
	}
	
	/**
	 * An open search absorbs the back key first. On main or collections it leaves the app,
	 * directly or through a confirm dialog. On the second tab it goes back to main, unless folders
	 * are kept on the left.
	 */
	@Override
	public void onBackPressed() {
		//搜索退出
		if(mainPageTitleUI != null && mainPageTitleUI.isSearching()) {
			mainPageTitleUI.exitSearch();
			return;
		}
		String exitApp = IFInternationalUtil.getString(this, "fr_exit_app");
		if (currentTabIndex == MAIN_TAB || currentTabIndex == COLLCECT_TAB) {
			if (IFWelcome.isOutAppUsing) {
				super.onBackPressed();
			} else {
				IFUIMessager.exitDialog(this, exitApp, new View.OnClickListener() {
					public void onClick(View view) {
						IFUIMessager.dismiss();
						doQuitApp();
					}
				});
			}
		} else if (currentTabIndex == SECOND_TAB) {
		    if (IFOEMConstants.isKeepFolderLeftOnPad()) {
		        IFUIMessager.exitDialog(this, exitApp, new View.OnClickListener() {
		            public void onClick(View view) {
		                IFUIMessager.dismiss();
		                doQuitApp();
		            }
		        });
            } else {
            	setTabSelection(MAIN_TAB);//show tab one
            }
		}
	}

	@Override
	protected void refreshTopBarWithOffLineChange() {
		// The title and center layout are updated only after init has created the fragments and
		// the title view.
		if(fragment4Index != null && mainPageTitleUI != null) {
			mainPageTitleUI.setUITitle(IFLoginInfo.getInstance(this).getServerUITitle(this));
			if(IFAppConfig.isOffLine) {
				mainPageTitleUI.changeCenterLayout(false);
			} else {
				mainPageTitleUI.changeCenterLayout(true);
			}
		}

	}

	@Override
	protected void refreshToolBarButtonWithOffLineChange() {}

	@Override
	protected void refreshMainMenuListWithOffLineChange() {
		refreshAllFolder();
	}

	@Override
	protected void refreshAllFolder() {
		if(fragment4Collections != null) {
			fragment4Collections.refreshDatas();
			fragment4Collections.notifyDataChange();
		}
		if(fragment4Index != null) {
			fragment4Index.refreshLoadMainRootDatas();
		}

		if(fragment4SecondIndex != null) {
			fragment4SecondIndex.refreshDatas();
		}
	}
	
	@Override
	protected void onDestroy() {
		rootList = null;
		super.onDestroy();
	}
}

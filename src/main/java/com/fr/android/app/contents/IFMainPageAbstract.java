/*
 * Base main-page activity: it registers five broadcast receivers, builds the page through the
 * subclass's initPage, and switches tab fragments by tracking currentTabIndex and lastTabIndex.
 * createMainPage runs from onCreate, or from onRestoreInstanceState when there is saved state.
 * Both are undone in onDestroy. While push is not registered, a 60 s CountDownTimer repeatedly
 * fetches updated entries; results raise the "update_indicator_change" broadcast, which refreshes
 * the folders. A target id left in IFAppUtils opens that entry's page after start or on an
 * "update" broadcast.
 */
package com.fr.android.app.contents;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.IFAppManager;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.IFNodeType;
import com.fr.android.app.IFOnlineManager;
import com.fr.android.app.IFVersionHelper;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.app.push.IFPushManager;
import com.fr.android.app.utils.IFLaunchImageManager;
import com.fr.android.app.utils.IFMaskActivity;
import com.fr.android.app.utils.IFUrlHelper;
import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFPluginUtils;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.tools.IFAppUtils;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFLocalHistory;
import com.fr.android.utils.IFNetworkHelper;
import com.fr.android.vpnbase.IFBaseVpn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base main page activity. It owns the broadcast receivers and tab switching, and polls for
 * updated entries while push is not registered.
 */
public abstract class IFMainPageAbstract extends Activity implements OnHeadLineSelectedListener{
	/**
	 * Tab ids; subclasses map each to one fragment, and the tab index is saved in the instance
	 * state under "currentTabIndex".
	 */
	protected static final int MAIN_TAB = 0;
	protected static final int COLLCECT_TAB = 1;
	protected static final int SECOND_TAB = 2;
	/**
	 * Polling period and tick interval in milliseconds; onTick is empty, so only the 60000 ms
	 * finish does work.
	 */
	private static final int UPDATE_INTERVAL = 60000;
	private static final int TIC_TOK = 10000;
	public static boolean isRunning = false;
	protected LinearLayout root;
	/**
	 * -1 means no tab is shown yet, so the first switchFragment never returns early and
	 * getCurrentFragment finds nothing to hide.
	 */
	protected int currentTabIndex = -1;
	protected int lastTabIndex = -1;
	protected List<IFEntryNode> rootList;
	protected int currentPosition = -1;
	protected MCountDownTimer countDownTimer;
	/**
	 * Cleared by onRestoreInstanceState when the saved tab was collections, which stops the
	 * subclass's init from forcing the main tab.
	 */
	protected boolean restoreToMain = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a restored instance builds the page in onRestoreInstanceState
		if(savedInstanceState != null) {
			return;
		}
		createMainPage();
	}
	
	/**
	 * Receivers must be registered before initPage, because the page build and enterUpdatedCPR can
	 * trigger broadcasts that should reach this page.
	 */
	private void createMainPage() {
		IFAppUtils.setIsRunning(true);
		IFBroadCastManager.register(this, "off_line_change", offLineChangeReceiver);
		IFBroadCastManager.register(this, "folder_change", folderChangeReceiver);
		IFBroadCastManager.register(this, "update_indicator_change", updateIndicatorChangeReceiver);
		IFBroadCastManager.register(this, "update", updateReceiver);
		IFBroadCastManager.register(this, "refresh_root", refreshRootReceiver);
		IFPushManager.registerPush(this);
		// the server's launch image is shown by the next welcome
		IFLaunchImageManager.getInstance().downloadLaunchImage(this, IFBaseFSConfig.getCurrentUrl());

		initPage();
		enterUpdatedCPR();
		refreshTopBarWithOffLineChange();
		refreshToolBarButtonWithOffLineChange();
		IFContextManager.registerMain(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initPage();
		enterUpdatedCPR();
		refreshTopBarWithOffLineChange();
		refreshToolBarButtonWithOffLineChange();
	}

	protected void initLayout() {
		root = new LinearLayout(this);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	protected abstract void initPage();
	
	protected abstract void init();

	/**
	 * Depth-first search that compares id with the node id turned into a string; for example id
	 * "12" matches a node whose getId() gives 12. Returns null when nothing matches.
	 */
	protected IFEntryNode findNodeNyId(List<IFEntryNode> list, String id) {
		for(IFEntryNode node : list) {
			if(IFComparatorUtils.equals(id, node.getId() + "")) {
				return node;
			}
			List<IFEntryNode> childs = node.getChildNodes();
			if(childs != null) {
				for(IFEntryNode child : childs) {
					IFEntryNode targetNode = findNodeNyId(childs, id);
					if(findNodeNyId(childs, id) != null) {
						return targetNode;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Unknown types are only logged, and a type with no mapped activity class starts nothing;
	 * otherwise the node and its display data go to the new activity as extras.
	 */
	protected void startPageActivity(IFEntryNode node, boolean toCheckVertion) {
		if(IFNodeType.isUnknown(node.getType())) {
			IFLogger.error("Unknown file type " + node.getType() + "!!!");
		} else {
			String url = node.getUrl();
			Class clazz = IFNodeType.class4Activity(node.getType(), url);
			if(clazz == null) {
				return;
			}

            Intent intent = new Intent(this, clazz);
            
            if(IFStringUtils.isNotEmpty(url)) {
            	intent.putExtra("url", IFUrlHelper.dealWithUrlBySpecialChart(node.getUrl()));
            }
            intent.putExtra("title", node.getText());
            intent.putExtra("node", node);
            intent.putExtra("normalLink", true);
            intent.putExtra("fromMainMenu", true);
            intent.putExtra("toCheckVertion", toCheckVertion);

            startActivity(intent);
            overridePendingTransition(IFResourceUtil.getAnimId(IFMainPageAbstract.this, "slide_right_in"),
                    IFResourceUtil.getAnimId(IFMainPageAbstract.this, "slide_left_out"));
		}
	}

	protected void startPageActivity(IFEntryNode node) {
		startPageActivity(node, false);
	}
	
	/**
	 * The version check is skipped while the app is used from outside (IFWelcome.isOutAppUsing).
	 */
	public static final void dealNewVersion(final Context context){
		if(IFWelcome.isOutAppUsing) {
			return;
		}
		IFVersionHelper.getInstance().checkVersion(context);
	}
	
	/**
	 * Returns at once when tab is already current. Otherwise it ends collection editing, hides the
	 * current fragment, and adds the target on first use or shows it again. onResume is called by
	 * hand on a fragment that is shown again, to refresh its status.
	 */
	public void switchFragment(int id, Fragment targetFrament, int tab) {
		if(currentTabIndex == tab) {
			return;
		}
		
		collectionsExitEdit();
		
		// Saved before the switch, so the index button can go back one step.
		lastTabIndex = currentTabIndex;
		
		Fragment currentFrament = getCurrentFragment();
		
		try {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			
			if (currentFrament != null && currentFrament.isAdded()) {
				ft.hide(currentFrament);
			}
			
			if(!targetFrament.isAdded()) {
				ft.add(id, targetFrament).commitAllowingStateLoss();
			} else {
				ft.show(targetFrament).commitAllowingStateLoss();
				targetFrament.onResume();//for update status
			}
			
		} catch (Exception e) {
			IFLogger.error(e.getMessage());
		}
		
		// Set even when the transaction threw, so the tab state follows the request, not the
		// visible fragment.
		currentTabIndex = tab;
	}
	
	protected abstract void collectionsExitEdit();
	
	protected abstract Fragment getCurrentFragment();
	
	/**
	 * A VPN plugin, when one exists, is logged out before the activity finishes.
	 */
	protected void doQuitApp() {
		IFBaseVpn baseVpn = IFPluginUtils.createBaseVpn(this);
		if(baseVpn != null) {
			baseVpn.doLogout();
		}
		finish();
		getApplication().onTerminate();
	}

	protected class MCountDownTimer extends CountDownTimer {

		public MCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {}

		@Override
		public void onFinish() {
			// Each countdown end fetches again, and refreshUpdates restarts the timer, so polling
			// goes on every 60 s.
			refreshUpdates();
		}
	};
	
	@Override
	public void onItemSelected(int position) {
		// An empty list is reloaded from local history first. An out-of-range position, for
		// example 3 in a list of 3, is then ignored.
		if(rootList.isEmpty()) {
			rootList = IFLocalHistory.getRootData();
		}
		if(position < 0 || position >= rootList.size()) {
			return;
		}
		currentPosition = position;
		IFEntryNode node = rootList.get(position);
		List<IFEntryNode> childrenList = node.getChildNodes();
		// A folder with children opens the second tab at this position; an entry without children
		// opens its page.
		if(!childrenList.isEmpty()) {
			doChangeToSecondTab(position);
		} else {
			//新建页面
			startPageActivity(node);
		}
	}

	protected abstract void doChangeToSecondTab(int position);
	
	@Override
	protected void onStart() {
		// Polling starts on each start while push is unregistered; calling start on the reused
		// timer restarts its countdown.
		if(!IFPushManager.isRegistered()) {
			refreshUpdates();
		}

		super.onStart();
	}


	@Override
	protected void onResume() {
		super.onResume();
		IFContextManager.registerDeviceContext(this);
	}

	
	protected void refreshUpdates() {
		if(!IFPushManager.isRegistered()) {
			IFLogger.error("Now refreshing updates");
			
			// The timer is reused. start restarts the 60 s countdown, and onFinish calls back
			// here, so polling repeats while push stays unregistered.
			if(countDownTimer == null) {
				countDownTimer = new MCountDownTimer(UPDATE_INTERVAL, TIC_TOK);
			}
			countDownTimer.start();
			
			// The current user goes under both parameter names to the "fs_main"/"updatedentry"
			// request.
			Map<String, String> others = new HashMap<String, String>();
			others.put("fsusername", IFBaseFSConfig.getCurrentUser());
			others.put("fr_username", IFBaseFSConfig.getCurrentUser());
			IFNetworkHelper.getStringData(
					IFBaseFSConfig.getCurrentUrl(), "fs_main", "updatedentry", others,
					new Callback<String>(){
						@Override
						public void load(String data) {
							if(data != null) {
								IFLogger.error(data);
								ArrayList<String> updates = IFUIHelper.makeListFromString(data);
								// Only a non-empty list is stored; notifyMenuUpdateChanges then
								// broadcasts "update_indicator_change", which reaches
								// updateIndicatorChangeReceiver and refreshes every folder.
								if(updates != null && !updates.isEmpty()) {
									IFPushManager.setUpdates(updates);
									notifyMenuUpdateChanges();
								}
							}
						}
						@Override
						public void loadFail() {}
					});
		}
	}
	
	/**
	 * Offline changes refresh the top bar, the toolbar and the menu list, in that order.
	 */
	private IFBroadcastReceiver offLineChangeReceiver = new IFBroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshTopBarWithOffLineChange();
			refreshToolBarButtonWithOffLineChange();
			refreshMainMenuListWithOffLineChange();
		}
		
	};
	
	private IFBroadcastReceiver folderChangeReceiver = new IFBroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshAllFolder();
		}
		
	};
	
	private IFBroadcastReceiver updateIndicatorChangeReceiver = new IFBroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshAllFolder();
		}
		
	};
	
	
	private IFBroadcastReceiver updateReceiver = new IFBroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			enterUpdatedCPR();
		}
	};
	
	private IFBroadcastReceiver refreshRootReceiver = new IFBroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The root list is reloaded with a Handler that handles no messages, so nothing here
			// reacts to the result.
			IFLoginInfo.refreshRootList(context, new Handler());
		}
		
	};
	
	private void enterUpdatedCPR() {
		// The target id is cleared before the lookup, so each id is handled once, even if another
		// "update" broadcast comes in.
		String id = IFAppUtils.getTargetID();
		if(IFStringUtils.isEmpty(id)) {
			return;
		}
		IFAppUtils.setTargetID("");

		if(rootList != null) {
			IFEntryNode node = findNodeNyId(rootList, id);
		    if(node != null) {
		    	// Only nodes whose type is 1 open a page; other types are left alone.
		    	if(node.getType() == 1) {
					startPageActivity(node);
		    	}
			} else {
				// An id not in the cached list triggers one root-list reload; the search runs
				// again only on REFRESH_SUCCESS, against the new local history.
				IFLoginInfo.refreshRootList(this, new Handler(){

					@Override
					public void handleMessage(Message msg) {
						if(msg.what == IFConstants.REFRESH_SUCCESS) {
							rootList = IFLocalHistory.getRootData();
							IFEntryNode node = findNodeNyId(rootList, id);
								if(node != null) {
								if(node.getType() == 1) {
									startPageActivity(node);
							}
						}
					}
				}
			});
			}
		}
	}
	
	protected abstract void refreshTopBarWithOffLineChange();
	
	protected abstract void refreshToolBarButtonWithOffLineChange();
	
	protected abstract void refreshMainMenuListWithOffLineChange();
	
	protected abstract void refreshAllFolder();
	
	protected void notifyMenuUpdateChanges() {
		IFBroadCastManager.sendBroadCast(this, "update_indicator_change");
	}
	
	@Override
    protected void onDestroy() {
	    IFBroadCastManager.unregister(this,offLineChangeReceiver);
		IFBroadCastManager.unregister(this,folderChangeReceiver);
		IFBroadCastManager.unregister(this,updateReceiver);
		IFBroadCastManager.unregister(this,updateIndicatorChangeReceiver);
		IFBroadCastManager.unregister(this,refreshRootReceiver);
		// polling ends with the page (logout closes it); onStart of a new page starts it again
		if(countDownTimer != null) {
			countDownTimer.cancel();
		}
        IFAppUtils.setIsRunning(false);
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        IFOnlineManager onlineManager = IFOnlineManager.getInstance();
        if(!onlineManager.isAutoLogin() && onlineManager.isLoginExpired()) {
            Intent intent = new Intent();
            intent.setClass(this, IFMaskActivity.class);
            intent.putExtra("action", "relogin");
            startActivity(intent);
        }
        super.onPostResume();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            super.onRestoreInstanceState(savedInstanceState);
        } else {
            IFAppManager.restoreInstanceState(this, savedInstanceState);

            int storeIndex = savedInstanceState.getInt("currentTabIndex");
            if(storeIndex == COLLCECT_TAB) {
                restoreToMain = false;
            }
            createMainPage();

            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("currentTabIndex", currentTabIndex);

        IFAppManager.saveInstanceState(this, savedInstanceState);
    }

}

/*
 * Tracks session expiry and saves or restores process-wide app state when activities are
 * recreated. releaseSessionID frees the timers, charts and link layouts tied to one session and
 * remembers its id for hasRelease; release tears everything down and forgets the ids.
 * saveInstanceState writes local history, favourites, login details, server URLs, offline mode and
 * OEM settings into a Bundle under fixed keys. restoreInstanceState reads the same keys back once
 * per process, so a key added on one side must be added on the other.
 */
package com.fr.android.app;

import android.content.Context;
import android.os.Bundle;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.base.IFEntryNode;
import com.fr.android.base.IFOEMConstants;
import com.fr.android.chart.IFChartManager;
import com.fr.android.chart.IFChartPainterManager;
import com.fr.android.ifbase.IFBaseItemSetting;
import com.fr.android.ifbase.IFCustomCreateItem;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.script.IFJSTimer;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFPluginUtils;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFLinkManager;
import com.fr.android.utils.IFLocalHistory;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * @class: 移动报表应用session相关的管理器
 */
public class IFAppManager {
	/**
	 * Ids of expired sessions. Because this is a List, releasing one id twice stores it twice, and
	 * only release empties it.
	 */
	private static List<String> hasReleaseSessionID = new ArrayList<String>();

	/**
	 * Set by the first restore and never reset here, so later calls to restoreInstanceState in the
	 * same process are ignored, even with a different Bundle.
	 */
	private static boolean hasRestore = false;

	/**
	 * 所有session过期 即全部页面释放之后
	 */
	public static void release() {
		IFJSTimer.releaseAllTimers();
		IFChartPainterManager.clearAllMaps();
		/** 关闭主菜单 */
		IFContextManager.closeMainActivity();
		IFLinkManager.clears();
		// Cleared last; after a full release, hasRelease is true again only for empty ids.
		hasReleaseSessionID.clear();
	}

	/**
	 * session过期
	 *
	 * @param sessionid
	 */
	public static void releaseSessionID(String sessionid) {
		// Empty or null ids are skipped and never stored, yet hasRelease still treats them as
		// released.
		if (IFStringUtils.isEmpty(sessionid)){
			return;
		}

		hasReleaseSessionID.add(sessionid);

		IFJSTimer.releaseSessionTimers(sessionid);
		IFChartManager.releaseAllChartsWithSessionID(sessionid);
		IFLinkManager.releaseSessionIDLayout(sessionid);
	}

	public static boolean hasRelease(String jssessionid) {
		// By operator precedence this is (contains || isEmpty), so hasRelease("") and
		// hasRelease(null) return true even though no empty id is ever stored.
		return hasReleaseSessionID.contains(jssessionid) || IFStringUtils.isEmpty(jssessionid) ? true : false;
	}

	/**
	 * 保存当前的实例
	 *
	 * @param bundle
	 */
	public static void saveInstanceState(Context context, Bundle bundle){

		// Copied into an ArrayList because Bundle.putParcelableArrayList requires one.
		ArrayList<IFEntryNode> save = new ArrayList<IFEntryNode>();

		save.addAll(IFLocalHistory.getRootData());

		bundle.putParcelableArrayList("locallist", save);

		ArrayList<IFEntryNode> fs = new ArrayList<IFEntryNode>();
		fs.addAll(IFLocalHistory.getFavourite());
		bundle.putParcelableArrayList("favouriteList", fs);
		// 存进用户信息
        IFLoginInfo info = IFLoginInfo.getInstance(context);
		bundle.putString("name", info.getUsername());
		bundle.putString("pass",info.getPassword());
		bundle.putString("serverurl", info.getServerUrl());
		bundle.putString("servername", info.getServerName());
		bundle.putString("static", IFBaseFSConfig.getStaticServerUrl());
		bundle.putString("currenturl", IFBaseFSConfig.getCurrentUrl());
		bundle.putString("baseserverurl", IFBaseFSConfig.getBaseServerURL());
		bundle.putBoolean("isOffLine", IFAppConfig.isOffLine);
		bundle.putInt("cacheServerID", info.getCacheServerID());
        bundle.putBundle("frextra", info.getFrextra());
		saveOEMInstanceState(context, bundle);
	}

	public static void restoreInstanceState(Context context, Bundle saveInstanceState){
		if(hasRestore){
			// 若已经回复了一次了 就不再恢复了
			return;
		}
		hasRestore = true;
		restoreOEMInstanceState(context, saveInstanceState);
		ArrayList<IFEntryNode> list = saveInstanceState.getParcelableArrayList("locallist");
		IFLocalHistory.setRootData(list);
		ArrayList<IFEntryNode> favouriteList = saveInstanceState.getParcelableArrayList("favouriteList");
		// A missing favourites key gives null and is treated as empty. Favourites are added one by
		// one to whatever IFLocalHistory already holds rather than replacing it.
		int size = favouriteList == null ? 0 : favouriteList.size();
		for(int i = 0; i < size; i++){
			IFLocalHistory.addFavourite(favouriteList.get(i));
		}
		IFLoginInfo info = IFLoginInfo.getInstance(context);
		// 恢复用户信息
		info.setServerName(saveInstanceState.getString("servername"));
		info.setServerUrl(saveInstanceState.getString("serverurl"));
		info.setUsername(saveInstanceState.getString("name"));
		info.setPassword(saveInstanceState.getString("pass"));
		info.setFrextra(saveInstanceState.getBundle("frextra"));
		// Bundle getters return 0, false or null for missing keys, so a Bundle without these keys
		// resets the cache server id to 0 and offline mode to false.
		info.setCacheServerID(saveInstanceState.getInt("cacheServerID"));
		IFAppConfig.isOffLine = saveInstanceState.getBoolean("isOffLine");
		IFBaseFSConfig.setCurrentUrl(saveInstanceState.getString("currenturl"));
		IFBaseFSConfig.setStaticServerUrl(saveInstanceState.getString("static"));
		IFBaseFSConfig.setBaseServerURL(saveInstanceState.getString("baseserverurl"));
		// Runs after every field is set, so the refresh sees the restored server and credentials;
		// the online timer is reset last.
		info.refreshLoginInfos(context);
		IFOnlineManager.getInstance().resetTimer(context);
	}

	private static void saveOEMInstanceState(Context context, Bundle bundle){
		bundle.putBoolean("allowUpdate", IFVersionHelper.allowUpdate);
		bundle.putBoolean("customOptions",IFOptionsHelper.isUseCustomOptions());
		bundle.putBoolean("hideExtraItems", IFContextManager.isHideExtraItems());
		bundle.putBoolean("hideOptions", IFContextManager.isHideOptions());
		bundle.putBoolean("showMainMenuBack", IFContextManager.isShowMainMenuBack());

		bundle.putString("customitemclazz", IFOEMConstants.getCustomItemsClazz());
		bundle.putBoolean("homePageOnFolder", IFOEMConstants.isHomePageOnFolder());
		bundle.putBoolean("isKeepFolderLeftOnPad", IFOEMConstants.isKeepFolderLeftOnPad());
		bundle.putBoolean("isSupportFavorite", IFOEMConstants.isSupportFavorite());
		bundle.putString("oemDownloadUrl", IFOEMConstants.getOemDownloadUrl());
		bundle.putString("oemCheckVersionUrl", IFOEMConstants.getOemCheckVersionUrl());
		bundle.putString("OEMIcon", IFOEMConstants.getOEMIcon());
		bundle.putString("OEMAppName", IFOEMConstants.getOEMAppName());
		bundle.putString("OEMVersionInfo", IFOEMConstants.getOEMVersionInfo());
		bundle.putString("OEMVersionDate", IFOEMConstants.getOEMVersionDate());
		bundle.putString("OEMCopyrightInfo", IFOEMConstants.getOEMCopyrightInfo());
	}

	private static void restoreOEMInstanceState(Context context, Bundle saveInstanceState){
		// Written straight into the static field. Missing keys give false for each flag and null
		// for each string.
		IFVersionHelper.allowUpdate = saveInstanceState.getBoolean("allowUpdate");
		IFOptionsHelper.setCustomOptions(saveInstanceState.getBoolean("customOptions"));
		IFContextManager.setHideExtraItems(saveInstanceState.getBoolean("hideExtraItems"));
		IFContextManager.setHideOptions(saveInstanceState.getBoolean("hideOptions"));
		IFContextManager.setShowMainMenuBack(saveInstanceState.getBoolean("showMainMenuBack"));
		IFOEMConstants.setHomePageOnFolder(saveInstanceState.getBoolean("homePageOnFolder"));
		IFOEMConstants.setIsKeepFolderLeftOnPad(saveInstanceState.getBoolean("isKeepFolderLeftOnPad"));
		IFOEMConstants.setIsSupportFavorite(saveInstanceState.getBoolean("isSupportFavorite"));
		IFOEMConstants.setOemDownloadUrl(saveInstanceState.getString("oemDownloadUrl"));
		IFOEMConstants.setOemCheckVersionUrl(saveInstanceState.getString("oemCheckVersionUrl"));
		IFOEMConstants.setOEMIcon(saveInstanceState.getString("OEMIcon"));
		IFOEMConstants.setOEMAppName(saveInstanceState.getString("OEMAppName"));
		IFOEMConstants.setOEMVersionInfo(saveInstanceState.getString("OEMVersionInfo"));
		IFOEMConstants.setOEMVersionDate(saveInstanceState.getString("OEMVersionDate"));
		IFOEMConstants.setOEMCopyrightInfo(saveInstanceState.getString("OEMCopyrightInfo"));
		String className = saveInstanceState.getString("customitemclazz");
		IFOEMConstants.setCustomItemsClazz(className);
		try {
			List<IFBaseItemSetting> list = getCustomItems(context, className);
			int size = list == null ? 0 : list.size();
			// The list is cleared only after getCustomItems returns. The built-in list is then
			// replaced by the custom items, or left empty when the class name is null or cannot be
			// loaded. An exception thrown here is only logged.
			IFContextManager.clearSettingList();
			for (int i = 0; i < size; i++) {
				IFContextManager.addSettingItem(list.get(i));
			}
		} catch (Exception e) {
            IFLogger.error("error in restore IFCustomCreateItem");
		}
	}

    @SuppressWarnings("unchecked")
    public static List<IFBaseItemSetting> getCustomItems(Context context, String className) {
        // Loads the class by name through IFPluginUtils.getDexClass and builds it through its
        // Context constructor. A missing class, a missing constructor, or a failing constructor or
        // getCustomItems call yields null instead of an exception.
        Class customCreateItemClazz = IFPluginUtils.getDexClass(context, className);
        if (customCreateItemClazz != null) {
            try {
                Constructor createItemConstructor = customCreateItemClazz.getConstructor(Context.class);
                IFCustomCreateItem customCreateItemObj = (IFCustomCreateItem) createItemConstructor.newInstance(context);
                if (customCreateItemClazz == null) {
                    return null;
                }
                return customCreateItemObj.getCustomItems(context);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

}

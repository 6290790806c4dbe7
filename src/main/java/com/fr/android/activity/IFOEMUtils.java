/*
 * Static entry points that an embedding app calls to change branding, the login page, update
 * checks, menus and settings. Each method writes a global value held in IFContextManager,
 * IFOEMConstants, IFOptionsHelper, IFVersionHelper, HttpUtil or IFLoginPage, so the last call wins
 * and every later screen sees it. IFAppManager saves most of these values to a Bundle and restores
 * them, so they survive process recreation; oemTitleFont is not among them. The custom-setting
 * methods also hide the built-in extra items.
 */
package com.fr.android.activity;

import android.graphics.Typeface;
import android.view.View;

import com.fr.android.app.IFOptionsHelper;
import com.fr.android.app.IFVersionHelper;
import com.fr.android.app.activity.IFLoginPage;
import com.fr.android.base.IFEntryNode;
import com.fr.android.base.IFHttpOEM;
import com.fr.android.base.IFOEMConstants;
import com.fr.android.base.IFSingleTabListener;
import com.fr.android.ifbase.IFAppConstants;
import com.fr.android.ifbase.IFBaseItemSetting;
import com.fr.android.ifbase.IFCustomCreateItem;
import com.fr.android.ifbase.IFFont;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.http.HttpUtil;

public class IFOEMUtils {

	public static void showServerOptions(){
		IFContextManager.setHideOptions(false);
	}

	public static void showMainMenuLeftBackButton(boolean showLeftBack){
		IFContextManager.setShowMainMenuBack(showLeftBack);
	}


	/**
	 * 设置用H5控件的Url;若传null则用回原本的
	 * @param h5path Eg. file:///android_asset/login/login.html
	 * @return Url
	 */
	public static String setH5File(String h5path){
		IFLoginPage.setLoginPageUrl(h5path);
		// Returns what IFLoginPage reports after the set, not the argument, so a null argument
		// yields the URL it falls back to.
		return IFLoginPage.getLoginPageUrl();
	}

	public static void setUseH5LoginUI(boolean useH5LoginUI){
		IFAppConstants.USE_H5_LOGINUI = useH5LoginUI;
	}
	public static void removeAbout(){
		IFContextManager.setShowAbout(false);
	}

	public static void setAppName(String appName){
		IFOEMConstants.setOEMAppName(appName);
	}

	public static void setAppIcon(String appIcon){
		IFOEMConstants.setOEMIcon(appIcon);
	}

	public static void setAppVersion(String appVersion){
		IFOEMConstants.setOEMVersionInfo(appVersion);
	}

	public static void setAppDate(String appDate){
		IFOEMConstants.setOEMVersionDate(appDate);
	}

	public static void setCopyrightInfo(String copyrightinfo){
		IFOEMConstants.setOEMCopyrightInfo(copyrightinfo);
	}

	public static void disableUpdate(){
		IFVersionHelper.setAllowUpdate(false);
	}

	public static void enableUpdate(){
		IFVersionHelper.setAllowUpdate(true);
	}

	public static void setHttpOEM(IFHttpOEM httpOEM){
		HttpUtil.setHttpOEM(httpOEM);
	}

	/**
	 * Stays null until setTitleFont runs. It is not part of the saved instance state, so it must
	 * be set again after the process is recreated.
	 */
	public static IFFont oemTitleFont = null;

	public static void setTitleFont(int color, int size, Typeface tf){
		IFFont font = new IFFont();
		font.setColor(color);
		font.setSize(size);
		font.setTypeface(tf);
		oemTitleFont = font;
	}

	public static void keepFolderLeftOnPad() {
		IFOEMConstants.setIsKeepFolderLeftOnPad(true);
	}

	public static void putHomePageOnFolder() {
		IFOEMConstants.setHomePageOnFolder(true);
	}

	public static void supportFavorite(boolean isSupportFavorite){
		IFOEMConstants.setIsSupportFavorite(isSupportFavorite);
	}

	public static void addNodeOnFolder(String name, String descriptionString, String imageid, String goalurl) {
		// The node is stored under goalurl and carries only the name, description and image id.
		IFOEMConstants.addNodeOnFolder(goalurl, IFEntryNode.createCustomNodeToShowRight(name, descriptionString, imageid));
	}

	public static void clearNodeOnFolder(){
		IFOEMConstants.clearNodeOnFolder();
	}

	public static void setOptionCustomEvent(IFSingleTabListener listener){
		// useDefaultSettingView later clears only this flag and leaves the listener stored.
		IFOptionsHelper.setCustomOptions(true);
		IFOptionsHelper.setSingleTabListener(listener);
	}
	/**
	 * 设置OEM配置的版本url
	 * @param checkVersionUrl
	 */
	public static void setOEMCheckVersionUrl(String checkVersionUrl) {
		IFOEMConstants.setOemCheckVersionUrl(checkVersionUrl);
	}

	public static void openPhoneAnimateChart(){
		IFOEMConstants.setUsePhoneChartAnimate(true);
	}

	public static void closePhoneAnimateChart(){
		IFOEMConstants.setUsePhoneChartAnimate(false);
	}

	public static void useDefaultSettingView() {
		IFOptionsHelper.setCustomOptions(false);
	}

	public static void hideFRExtraItems() {
		IFContextManager.setHideExtraItems(true);
	}

	public static void addCustomSettingItem(String text, View.OnClickListener listener) {
		// 假定添加了自定义设置 那么去掉其他的设置项目
		hideFRExtraItems();
		IFBaseItemSetting setting = new IFBaseItemSetting(text, listener);
		// Items build up in call order until clearSettingItem drops them.
		IFContextManager.addSettingItem(setting);
	}

	/**
	 * 清理所有SettingItem
	 */
	public static void clearSettingItem() {
		IFContextManager.clearSettingList();
	}

	public static void registerCustomClass(Class<? extends IFCustomCreateItem> customCreateItemClazz) {
		if (customCreateItemClazz != null) {
			// 假定添加了自定义Items 去掉其他的设置项目
			hideFRExtraItems();
			// Only the class name is kept. IFAppManager.getCustomItems later loads it by name and
			// calls a public constructor taking a Context, so the class needs one. A null argument
			// changes nothing, not even the extra-items flag.
			IFOEMConstants.setCustomItemsClazz(customCreateItemClazz.getName());
		}
	}

}

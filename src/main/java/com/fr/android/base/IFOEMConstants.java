package com.fr.android.base;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 集成方 (OEM) 的定制项, 由 IFOEMUtils 设置, IFAppManager 保存和恢复
 */
public class IFOEMConstants {

    /**
     * null means no custom value has been set; the other string settings below follow the same
     * rule.
     */
    private static String oemAppName = null;

    private static String oemIcon = null;

    private static String oemVersionInfo = null;

    private static String oemVersionDate = null;

    private static String oemCopyrightInfo = null;

    private static String oemDownloadUrl = null;

    private static String oemCheckVersionUrl = null;

    private static String customItemsClazz = null;

    /**
     * Off by default.
     */
    private static boolean homePageOnFolder = false;

    /**
     * Off by default.
     */
    private static boolean isKeepFolderLeftOnPad = false;

    /**
     * Favorites are on until an integrator turns them off; isNotSupportFavorite is simply the
     * negation.
     */
    private static boolean isSupportFavorite = true;

    /**
     * Phone chart animation is on by default.
     */
    private static boolean usePhoneChartAnimate = true;

    /**
     * 目录上附加的自定义节点, 目标url -> 节点
     */
    private static Map<String, IFEntryNode> nodesOnFolder = new LinkedHashMap<String, IFEntryNode>();

    private IFOEMConstants() {
    }

    public static String getOEMAppName() {
        return oemAppName;
    }

    public static void setOEMAppName(String appName) {
        oemAppName = appName;
    }

    public static String getOEMIcon() {
        return oemIcon;
    }

    public static void setOEMIcon(String icon) {
        oemIcon = icon;
    }

    public static String getOEMVersionInfo() {
        return oemVersionInfo;
    }

    public static void setOEMVersionInfo(String versionInfo) {
        oemVersionInfo = versionInfo;
    }

    public static String getOEMVersionDate() {
        return oemVersionDate;
    }

    public static void setOEMVersionDate(String versionDate) {
        oemVersionDate = versionDate;
    }

    public static String getOEMCopyrightInfo() {
        return oemCopyrightInfo;
    }

    public static void setOEMCopyrightInfo(String copyrightInfo) {
        oemCopyrightInfo = copyrightInfo;
    }

    public static String getOemDownloadUrl() {
        return oemDownloadUrl;
    }

    public static void setOemDownloadUrl(String downloadUrl) {
        oemDownloadUrl = downloadUrl;
    }

    public static String getOemCheckVersionUrl() {
        return oemCheckVersionUrl;
    }

    public static void setOemCheckVersionUrl(String checkVersionUrl) {
        oemCheckVersionUrl = checkVersionUrl;
    }

    public static String getCustomItemsClazz() {
        return customItemsClazz;
    }

    public static void setCustomItemsClazz(String clazz) {
        customItemsClazz = clazz;
    }

    public static boolean isHomePageOnFolder() {
        return homePageOnFolder;
    }

    public static void setHomePageOnFolder(boolean b) {
        homePageOnFolder = b;
    }

    public static boolean isKeepFolderLeftOnPad() {
        return isKeepFolderLeftOnPad;
    }

    public static void setIsKeepFolderLeftOnPad(boolean b) {
        isKeepFolderLeftOnPad = b;
    }

    public static boolean isSupportFavorite() {
        return isSupportFavorite;
    }

    public static boolean isNotSupportFavorite() {
        return !isSupportFavorite;
    }

    public static void setIsSupportFavorite(boolean b) {
        isSupportFavorite = b;
    }

    public static boolean isUsePhoneChartAnimate() {
        return usePhoneChartAnimate;
    }

    public static void setUsePhoneChartAnimate(boolean b) {
        usePhoneChartAnimate = b;
    }

    /**
     * Mutates the node passed in. Because the map is keyed by goal URL, a second node with the
     * same URL replaces the first but keeps the first one's position in iteration order. A null
     * node throws here.
     */
    public static void addNodeOnFolder(String goalUrl, IFEntryNode node) {
        // the node opens its goal url in the pad's right pane
        node.setUrl(goalUrl);
        // A later node for the same goal URL replaces this one in the map, as described above.
        nodesOnFolder.put(goalUrl, node);
    }

    public static Collection<IFEntryNode> getNodesOnFolder() {
        // Returns the map's live values view, so later additions and clearNodeOnFolder are visible
        // through it, and removing from the view removes from the map.
        return nodesOnFolder.values();
    }

    public static void clearNodeOnFolder() {
        nodesOnFolder.clear();
    }
}

/*
 * Holds the SQLite database name, the schema version and the table names used to build the offline
 * cache, plus three static flags about where cached data comes from. The flags are static fields,
 * so every reader in the process sees the same value. Each flag starts as false until its setter
 * runs.
 */
package com.fr.android.cache;

public class IFCacheConstants {
	//数据库名称
	public static final String DB_NAME = "fine.db";
	
	//上一个数据库表结构版本 为下次版本更新提供跳转
	public static final int LAST_DB_VERSION = 10;
	
	//设备已加入的服务器列表
	public static final String SERVER_TABLE_NAME = "fr_server_info";
	
	//离线缓存分析页面服务器列表
	public static final String TABLE_OFFLINE_SERVER = "fr_offline_server";
	//离线缓存分析页面列表
	public static final String TABLE_OFFLINE_ENTRYINFO = "fr_offline_entry_info";
	//离线缓存分析页面内容
	public static final String TABLE_OFFLINE_PAGE_CONTENT = "fr_offline_entry_page_content";
	//离线缓存分析页面参数面板内容
	public static final String TABLE_OFFLINE_FORM_CONTENT = "fr_offline_entry_form_content";
	//离线缓存分析页面参数面板图表内容
	public static final String TABLE_OFFLINE_FORM_CHART = "fr_offline_entry_form_chart";
	//离线缓存分析页面参数面板reportlet内容
	public static final String TABLE_OFFLINE_FORM_REPORT = "fr_offline_entry_form_report";
	//离线缓存分析页面图表内容
	public static final String TABLE_OFFLINE_CHART_CONTENT = "fr_offline_entry_chart";
	
	/**
	 * Table for per-cell widget content, keyed by entry, reportlet, column, row and report index;
	 * IFCacheProducer.create4WidgetData builds it.
	 */
	public static final String TABLE_OFFLINE_WIDGET_CONTENT = "fr_offline_entry_write_widget";
	
	//离线缓存模板（平铺网格形式）
	public static final String TABLE_OFFLINE_TEMP_DATA = "fr_offline_tempstorage";
	
	//图片资源定位
	public static final String TABLE_REPORT_COVER = "cover_table";
	
	/**
	 * Table for map plot rows, each holding a map name, a path map, image bounds and a version id.
	 */
	public static final String TABLE_MAP_PLOT = "mapplot";
	
	/**
	 * Read through isCacheData and written only through the instance setter setCacheData.
	 */
	private static boolean cacheData = false;
	
	//缓存数据时 是否需要得到来自web的数据
	private static boolean priGetDataFromWeb = false;
	
	//第一个请求数据是否需要从缓存中获取
	private static boolean priGetDataFromCache = false;

	public static boolean isCacheData() {
		return cacheData;
	}

	/**
	 * Although this is an instance method, it writes the static field, so the new value is seen by
	 * every later isCacheData call.
	 */
	public void setCacheData(boolean isCacheData) {
		IFCacheConstants.cacheData = isCacheData;
	}

	public static boolean isPriGetDataFromWeb() {
		return priGetDataFromWeb;
	}

	public static void setPriGetDataFromWeb(boolean priGetDataFromWeb) {
		IFCacheConstants.priGetDataFromWeb = priGetDataFromWeb;
	}

	public static boolean isPriGetDataFromCache() {
		return priGetDataFromCache;
	}

	public static void setPriGetDataFromCache(boolean priGetDataFromCache) {
		IFCacheConstants.priGetDataFromCache = priGetDataFromCache;
	}
	
	
}

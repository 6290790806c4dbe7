/*
 * Downloads a list of reports for offline use, one report after another, through chains of
 * asynchronous requests that each hand control on by calling a finish callback. doOneKeyDownload
 * checks the network and the server, then downloadLoop picks the next report by the shared
 * loadCount. cacheReport fetches and caches the report's main JSON, may post default parameter
 * values, and then walks its pages or sheets. For each page, its charts are cached first and then
 * its widget data, before the next page starts. All state is held in static fields shared by every
 * call rather than per download, and doOneKeyDownload must run first because later steps read the
 * configContext it sets.
 */
package com.fr.android.app.offline.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.cache.IFCacheManager;
import com.fr.android.ifbase.IFCacheDownCallBack;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.parameter.ui.widget.IFParaWidgetEditorFactory;
import com.fr.android.parameter.utils.IFParaDataLoader;
import com.fr.android.report.IFColumnRow;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFNetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFTempDownUtils {

	/**
	 * Sent as the dependence argument to both widget data loaders, so widget data is requested
	 * with no dependence values.
	 */
	public static final String EMPTY_DEPENDENCE = "{}";
	/**
	 * Upper bound, with start 0, passed to loadData4Write for non-tree widget data.
	 */
	public static final int LIMIT_INDEX = 500;
	/**
	 * Number of the first cached page; cache page numbers count up from here.
	 */
	public static final int START_INDEX = 1;
	public static final int FIRST_PAGE = 1;
	/**
	 * Where pageLoop starts, since cacheReportPagesSelfLoop has already fetched page 1.
	 */
	public static final int SECOND_PAGE = 2;
	
	/**
	 * Report paths that failed. It is cleared at the start of a download and handed to
	 * allEndCallBack; doWhenLoadFailed adds a path only once, but the other failure branches add
	 * it directly.
	 */
	private static List<String> errorList = new ArrayList<String>();
	/**
	 * Set in doOneKeyDownload, or obtained lazily from the device context in
	 * isNetworkErrorWhenDownload.
	 */
	private static ConnectivityManager connectivityManager;
	/**
	 * Read by cacheReport's cache manager and by the messages in showNewJarInfo and
	 * cancelDownload; it stays null until doOneKeyDownload runs.
	 */
	private static Context configContext;
	/**
	 * Index of the next report in nodeList. downloadLoop increments it before caching a report,
	 * and it is reset to 0 after the last report, on network loss and on cancel.
	 */
	private static int loadCount = 0;
	/**
	 * Read only at the top of downloadLoop, so a cancel stops the next report from starting while
	 * requests already sent still complete.
	 */
	private static boolean downloadCanceled = false;
	private static IFCacheDownCallBack allEndCallBack = null;
	
	
	/**
	 * Starts a download of every report in nodeList. An empty list only shows a toast and runs no
	 * callback. With no usable network, an error message is shown. On a network that is not Wi-Fi,
	 * every report path is put into errorList and handed to the callback without any request. On
	 * Wi-Fi, the server connection is tested first, and the loop starts only on success.
	 */
	public static void doOneKeyDownload(final Context context, final List<IFTempCacheReport> nodeList, IFCacheDownCallBack callBackListener){
		configContext = context;
		allEndCallBack = callBackListener;
		// Cleared here so that a cancel from an earlier run does not stop this one.
		downloadCanceled = false;
		
		if(nodeList.isEmpty()){
			IFUIMessager.toast(context, IFInternationalUtil.getString(context, "fr_current_server_report"), IFUIConstants.TOAST_LENGTH_SHORT);
			return;
		}
		
		// The one anonymous IFDownloadCallback is passed along for each report; its doWhenFinish
		// calls downloadLoop again with itself, so reports run strictly one after another.
		Callback<String> successCallback = new Callback<String>() {

			@Override
			public void load(String data) {
				downloadLoop(nodeList, new IFDownloadCallback() {
					
					@Override
					public void doWhenFinish() {
						downloadLoop(nodeList, this);
					}
				});
			}

			@Override
			public void loadFail() {
				doWhenNetworkError(context);
			}
		};
		
		// Reached only after the empty-list return, so the list is cleared only when there is
		// something to download.
		errorList.clear();
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if(networkInfo == null || !networkInfo.isAvailable()){
			doWhenNetworkError(context);
		} else {
			if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
				if(allEndCallBack != null){
					for(int i=0; i<nodeList.size(); i++){
						errorList.add(nodeList.get(i).getReportPath());
					}
					allEndCallBack.complete(errorList);
				}
			} else{
				IFLoginInfo.testServerConnection(successCallback);
			}
		}
		
	}
	
	/**
	 * Caches the report at loadCount and advances the counter; the callback passed in is what
	 * calls this again. Example with 3 reports: calls with loadCount 0, 1 and 2 start each report,
	 * and on the fourth call 3 >= 3, so the counter resets to 0 and complete(errorList) runs.
	 */
	private static void downloadLoop(final List<IFTempCacheReport> nodeList,  IFDownloadCallback callback){
		if(downloadCanceled){
			return;
		}
		if(loadCount >= nodeList.size()){
			loadCount = 0;
			if(allEndCallBack != null){
				allEndCallBack.complete(errorList);
			}
			return;
		}
		if(isNetworkErrorWhenDownload()){
			errorList.add(nodeList.get(loadCount).getReportPath());
			loadCount = 0;
			return;
		}
		IFTempCacheReport node = nodeList.get(loadCount++);
		if(node != null){
			cacheReport(node, callback);
		}
		
	}
	
	/*
	 * 在一键下载过程中，每次请求之前都要判断一下网络的连接状态怎样，若中途断网，则终止下载
	 */
	
	private static boolean isNetworkErrorWhenDownload(){
		
		// Covers a call made before doOneKeyDownload has set the manager.
		if(connectivityManager == null){
			connectivityManager = (ConnectivityManager)IFContextManager.getDeviceContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Only availability is checked here; the Wi-Fi type check happens once at the start.
		if(networkInfo == null || !networkInfo.isAvailable()){
			return true;
		}
		return false;
	}
	
	/**
	 * Shown when there is no network at the start and when the server test fails.
	 */
	private static void doWhenNetworkError(Context context){
		IFUITopMessager.topInfo(context, IFInternationalUtil.getString(context, "fr_unable_download"), IFUIConstants.TEXT_COLOR_RED);
	}
	
	/**
	 * Requests the report's main JSON with the node's parameters and an empty op and cmd. A reply
	 * that is empty or carries an exception marks the report failed and moves on to the next
	 * report. Otherwise the temp-storage row is recorded and the JSON cached. Reports with a
	 * parameter array then post their default values; a report with more than one sheet goes
	 * through sheetLoop, and any other report is paged through cacheReportPagesSelfLoop.
	 */
	private static void cacheReport(final IFTempCacheReport node, final IFDownloadCallback backListener){
		Map<String, String> others = node.getParameters();
		IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), "", "", others, new Callback<JSONObject>() {
			
			@Override
			public void load(JSONObject data) {
				if(IFTempDownUtils.loadHasException(data)){
					errorList.add(node.getReportPath());
					if(backListener != null){
						backListener.doWhenFinish();
					}
					return;
				}
				
				IFCacheManager cacheManager = new IFCacheManager(configContext);
				List<String> tempStorageNames = cacheManager.getTempStorageNames(configContext, IFBaseFSConfig.getCurrentUrl(), IFBaseFSConfig.getCurrentUser(), node.getReportPath());
				// Updates the temp-storage row if one exists for this cache name, otherwise
				// inserts one. The content is cached under the report path, so that is the row's
				// entry id. The database is closed before the content is cached.
				if(tempStorageNames.contains(node.getCacheName())){
					cacheManager.updateTempStorage(configContext, node.getReportPath(), node.getCacheName());
				} else {
					cacheManager.insertTempStorageData(configContext, node.getCacheName(), node.getReportPath(), node.getReportPath());
				}
				cacheManager.closeDB();
				IFTempDownUtils.cacheContentJSON(node.getReportPath(), data);

				JSONArray parameter = data.optJSONArray("parameter");
                if(parameter != null && parameter.length() > 0){
                	applyDefaultReportParams(data, node, backListener);
				} else{
					JSONArray sheets = data.optJSONArray("sheets");
					// Example: 3 sheets give sheetLoop(0, 3), which fetches reportIndex 0, 1 and
					// 2; a single sheet, or none, is paged instead.
					if(sheets != null && sheets.length() > 1){
						IFTempDownUtils.sheetLoop(0, sheets.length(), node, data, backListener);
					} else{
						IFTempDownUtils.cacheReportPagesSelfLoop(node, data, backListener);
					}
				}
                
			}
			
			@Override
			public void loadFail() {
				doWhenLoadFailed(node);
				if(backListener != null){
					backListener.doWhenFinish();
				}
			}
		});
	}
	/**
	 * True for a null or empty object, or when the exception field is non-empty; optString gives
	 * an empty string for a missing key, so a missing field counts as no exception.
	 */
	private static boolean loadHasException(JSONObject loadJSON){
		if(loadJSON == null || loadJSON.length() == 0){
			return true;
		}
		
		String exception = loadJSON.optString("exception");
		return IFStringUtils.isNotEmpty(exception);
	}
	
	public static void cacheContentJSON(String entryId, JSONObject data){
		IFLoginInfo.cacheEntryInfoContentValueJSON(entryId, data);
	}
	
	/**
	 * Posts the default widget values under the report's session id to fr_dialog/parameters_d; the
	 * text reply is not read. On success it continues with the same sheet-or-page branch as
	 * cacheReport, and on failure it marks the report failed and moves on.
	 */
	private static void applyDefaultReportParams(final JSONObject data, final IFTempCacheReport node, final IFDownloadCallback callback){
		String sessionID = data.optString("sessionid");
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("__parameters__", getDefaultParams(data));
		parameters.put("sessionID", sessionID);
		IFNetworkHelper.loadTextString(IFBaseFSConfig.getCurrentUrl(), "fr_dialog", "parameters_d", parameters, new Callback<String>() {
		    @Override
		    public void load(String result) {
		    	JSONArray sheets = data.optJSONArray("sheets");
		    	if(sheets != null && sheets.length()>1){
		    		IFTempDownUtils.sheetLoop(0, sheets.length(), node, data, callback);
		    	} else{
		    		IFTempDownUtils.cacheReportPagesSelfLoop(node, data, callback);
		    	}
		    }

			@Override
			public void loadFail() {
				IFTempDownUtils.doWhenLoadFailed(node);
				callback.doWhenFinish();
			}
		});
	}
	
	/**
	 * Maps each parameter widget's widgetName to its value; entries without a widget object are
	 * skipped, and for a repeated name the later value replaces the earlier one. Example: widgets
	 * a and b with values 1 and 2 give {"a":"1","b":"2"}. Null or empty data gives an empty
	 * object.
	 */
	private static String getDefaultParams(JSONObject data){
		JSONObject params = new JSONObject();
		
		if(data != null && data.length() > 0){
			JSONArray paramaters = data.optJSONArray("parameters");
			if(paramaters != null && paramaters.length() > 0){
				for(int i=0; i<paramaters.length(); i++){
					JSONObject object = paramaters.optJSONObject(i);
					if(object != null && object.length()>0){
						JSONObject widget = object.optJSONObject("widget");
						if(widget != null){
							try{
								params.put(widget.optString("widgetName"), widget.optString("value"));
							} catch(JSONException e){
								IFLogger.error(e.getMessage());
							}
						}
					}
				}
			}
			
		}
		return params.toString();
	}
	
	/**
	 * Keeps each path in the list at most once.
	 */
	private static void doWhenLoadFailed(IFTempCacheReport node){
		if(errorList != null && !errorList.contains(node.getReportPath())){
			errorList.add(node.getReportPath());
		}
	}
	
	/**
	 * Fetches page 1 using the session id from the main JSON, caches it, and reads
	 * reportTotalPage, which optInt makes 0 when it is absent. Page 1's charts and widgets are
	 * cached first. When there is more than one page, pageLoop then fetches the rest; for example,
	 * a total of 3 leads to cacheReportPages(1, 2, 3) for pages 2 and 3.
	 */
	private static void cacheReportPagesSelfLoop(final IFTempCacheReport node, final JSONObject options, final IFDownloadCallback callback){
			final String sessionID = options.optString("sessionid");
			Map<String, String> others = new HashMap<String, String>();
			others.put("sessionID", sessionID);
			others.put("pn", START_INDEX + "");
			IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), getLoadOp(), getLoadCmd(), others, new Callback<JSONObject>() {

				@Override
				public void load(final JSONObject data) {
					if(IFTempDownUtils.loadHasException(data)){
						errorList.add(node.getReportPath());
						callback.doWhenFinish();
						return;
					}
					IFTempDownUtils.cacheReportPageJSON(START_INDEX, node.getReportPath(), data);
					
					final int reportTotalPage = data.optInt("reportTotalPage");
					if(reportTotalPage > 1){
						analyseReportPageJSON(START_INDEX, START_INDEX, node, data, new IFDownloadCallback() {
							@Override
							public void doWhenFinish() {
								pageLoop(SECOND_PAGE, reportTotalPage, node, options, callback);
							}
						});
					} else {
						analyseReportPageJSON(START_INDEX, START_INDEX, node, data, callback);
					}
				}
				
				@Override
				public void loadFail() {
					doWhenLoadFailed(node);
					callback.doWhenFinish();
				}
			});
	}

	/**
	 * The op and cmd pair shared by the page and sheet requests.
	 */
	protected  static String getLoadOp(){
		return "fr_write";
	};
	
	protected static String getLoadCmd(){
		return "read_by_json";
	};

	/**
	 * With pageStartIndex set to START_INDEX, each page number sent equals the number it is cached
	 * under.
	 */
	private static void pageLoop(int currentPageIndex, int pageNum, IFTempCacheReport node, 
			JSONObject options, IFDownloadCallback callback){
		if(node == null ||  options == null){
			callback.doWhenFinish();
			return;
		}
		
		IFTempDownUtils.cacheReportPages(START_INDEX, currentPageIndex, pageNum, node, options, callback);
		
	}
	
	/**
	 * Sheets are fetched by zero-based index up to sheetNum - 1 with pageStartIndex 0, so 3 sheets
	 * give indices 0 to 2, cached as pages 1 to 3.
	 */
	private static void sheetLoop(int currentSheetIndex, int sheetNum, IFTempCacheReport node,
			JSONObject options, IFDownloadCallback callback){
		if(node == null ||  options == null){
			callback.doWhenFinish();
			return;
		}
		
		IFTempDownUtils.cacheReportPages(0, currentSheetIndex, sheetNum - 1, node, options, callback);
		
	}
	
	/**
	 * Fetches pageIndex, caches it, caches its charts and widgets, then recurses to the next
	 * index; once the index passes pageLimit it finishes at once. Both pn and reportIndex carry
	 * the index. The cache number is pageIndex - pageStartIndex + START_INDEX: page 2 with start 1
	 * stays 2, and sheet index 2 with start 0 becomes 3.
	 */
	private static void cacheReportPages(final int pageStartIndex, final int pageIndex,final int pageLimit, final IFTempCacheReport node, 
			final JSONObject options, final IFDownloadCallback callback){
		if(pageIndex > pageLimit){
			callback.doWhenFinish();
			return;
		}
		
		String sessionID = options.optString("sessionid");
		Map<String, String> others = new HashMap<String, String>();
		others.put("sessionID", sessionID);
		others.put("pn", pageIndex + "");
		others.put("reportIndex", pageIndex + "");
		IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), getLoadOp(), getLoadCmd(), others, new Callback<JSONObject>() {
		
			@Override
			public void load(JSONObject data) {
				// A null response is not cached, but it still goes to analyseReportPageJSON, which
				// finishes immediately on a null page.
				// Pages are numbered from START_INDEX, so sheet 0 is kept as page 1, the first page
				// shown offline.
				if(data != null){
					IFTempDownUtils.cacheReportPageJSON(pageIndex - pageStartIndex + START_INDEX, node.getReportPath(), data);
				}
				// On the last index the caller's callback is passed on directly, so it runs once,
				// after the final page's charts and widgets.
				if(pageIndex == pageLimit){
					analyseReportPageJSON(pageStartIndex, pageIndex, node, data, callback);
				} else{
					analyseReportPageJSON(pageStartIndex, pageIndex, node, data, new IFDownloadCallback() {
						
						@Override
						public void doWhenFinish() {
							cacheReportPages(pageStartIndex, pageIndex+1, pageLimit, node, options, callback);
						}
					});
				}
				
			}
		 
			@Override
			public void loadFail() {
				doWhenLoadFailed(node);
				callback.doWhenFinish();
			}
		});
		
	}
	
	/**
	 * Handles one fetched page. A page with no exception but no charts array cancels the whole
	 * download and calls no callback, so the chain stops there. Otherwise the page's charts are
	 * cached in order, and then its widgets.
	 */
	private static void analyseReportPageJSON(final int pageStartIndex, final int pageIndex, final IFTempCacheReport node, 
			final JSONObject page, final IFDownloadCallback callback){
		if(node == null || page == null){
			callback.doWhenFinish();
			return;
		}
		
		if(shouldNeedNewJar(page)){
			showNewJarInfo();
			return;
		}

		JSONArray charts = page.optJSONArray("charts");
		int chartSize = charts == null ? 0 : charts.length();
		if(chartSize > 0){
			IFTempDownUtils.cacheChart(0, node, charts, new IFDownloadCallback() {
				@Override
				public void doWhenFinish() {
					IFTempDownUtils.analyseReportPageJSON4Widgets(pageStartIndex, pageIndex, node, page, callback);
				}
			});
		} else{
			analyseReportPageJSON4Widgets(pageStartIndex, pageIndex, node, page, callback);
		}
	}
	
	/**
	 * cancelDownload runs first, which also shows the canceled message, and then the
	 * low-server-version message is shown.
	 */
	private static void showNewJarInfo(){
		IFTempDownUtils.cancelDownload();
		String serverVersionLow = configContext.getString(IFResourceUtil.getStringId(configContext, "fr_server_version_low"));
		IFUITopMessager.topInfo(configContext, serverVersionLow, IFUIConstants.TEXT_COLOR_RED);
	}

	/**
	 * Resets the counter and sets the flag that downloadLoop reads; configContext must already be
	 * set for the message.
	 */
	public static void cancelDownload(){
		loadCount = 0;
		downloadCanceled = true;
		IFUITopMessager.topInfo(configContext, IFInternationalUtil.getString(configContext, "fr_download_update_canceled"), IFUIConstants.TEXT_COLOR_BLUE);
	}
	
	/**
     * 是否需要 新Jar包
     */
    private static boolean shouldNeedNewJar(JSONObject loadJSON) {
        // An empty reply or one carrying an exception is not taken as needing a new version; only
        // a valid page that lacks the charts key is.
        if(loadHasException(loadJSON)){
            return false;
        }
        return loadJSON.optJSONArray("charts") == null;
    }
	
	/**
	 * Caches data for each widget listed under needcaches, starting at index 0 with the page's
	 * sessionID field; when none are listed it finishes at once.
	 */
	private static void analyseReportPageJSON4Widgets(final int pageStartIndex, final int pageIndex, final IFTempCacheReport node, 
			final JSONObject page, final IFDownloadCallback callback){
		if(node == null || page == null){
			callback.doWhenFinish();
			return;
		}
		JSONArray widgets = page.optJSONArray("needcaches");
		int widgetSize = widgets == null ? 0 : widgets.length();
		if(widgetSize > 0){
			cacheWidgetData(pageStartIndex, 0, page.optString("sessionID"), node, widgets, pageIndex, callback);
		} else{
			callback.doWhenFinish();
		}
		
	}
	
	/**
	 * Loads the data for the widget at index, for the cell its location names, stores it, and lets
	 * doWhenReturnWidgetData move on. A null entry or an empty location ends the page's widget
	 * pass and skips the rest. Tree-type widgets load nodes, and the others load items 0 to
	 * LIMIT_INDEX. The sheet index sent and stored is pageIndex - pageStartIndex: page 1 with
	 * start 1 gives 0, and sheet 2 with start 0 gives 2.
	 */
	private static void cacheWidgetData(final int pageStartIndex, final int index, final String sessionID, final IFTempCacheReport node, final JSONArray widgets, 
			final int pageIndex, final IFDownloadCallback callback){
		JSONObject options = widgets.optJSONObject(index);
		if(options == null){
			callback.doWhenFinish();
			return;
		}
		String location = options.optString("location");
		if(IFStringUtils.isEmpty(location)){
			callback.doWhenFinish();
			return;
		}
		
		final String entryId = node.getReportPath();
		final int col = IFColumnRow.colFromString(location);
		final int row = IFColumnRow.rowFromString(location);
		String type = options.optString("type");
		if(IFParaWidgetEditorFactory.hasTreeTypeData(type)){
			IFParaDataLoader.autoLoadNode4Write(IFBaseFSConfig.getCurrentUrl(), sessionID, EMPTY_DEPENDENCE, col, row, pageIndex - pageStartIndex, new Callback<JSONArray>() {

				@Override
				public void load(JSONArray data) {
					IFTempDownUtils.saveWidgetData2DB(entryId, pageIndex - pageStartIndex, col, row, data);
					IFTempDownUtils.doWhenReturnWidgetData(pageStartIndex, index, sessionID, node, widgets, pageIndex, callback);
				}
				
				@Override
				public void loadFail() {
					IFTempDownUtils.doWhenLoadFailed(node);
					callback.doWhenFinish();
				}
			});
			
		} else {
			IFParaDataLoader.loadData4Write(IFBaseFSConfig.getCurrentUrl(), sessionID, EMPTY_DEPENDENCE, 0, LIMIT_INDEX, col, row, pageIndex - pageStartIndex, new Callback<JSONArray>() {
				
				@Override
				public void load(JSONArray data) {
					IFTempDownUtils.saveWidgetData2DB(entryId, pageIndex - pageStartIndex, col, row, data);
					IFTempDownUtils.doWhenReturnWidgetData(pageStartIndex, index, sessionID, node, widgets, pageIndex, callback);
				}
				
				@Override
				public void loadFail() {
					IFTempDownUtils.doWhenLoadFailed(node);
					callback.doWhenFinish();
				}
			});
		}
		
	}
	
	/**
	 * Finds the entry's table id by report path and writes the data for that cell and sheet. It
	 * inserts when no stored value exists and updates otherwise, and it closes the database on
	 * each call; data must be non-null because toString is called on it.
	 */
	public static void saveWidgetData2DB(String entryId, int pageIndex, int col, int row, JSONArray data){
		Context context = IFContextManager.getDeviceContext();
		IFCacheManager cacheManager = new IFCacheManager(context);
		int entryinfoid = IFLoginInfo.getEntryInfoIdInTable(entryId);
		String widgetData = cacheManager.getWidgetData(context, entryinfoid, col, row, pageIndex);
		if(IFStringUtils.isEmpty(widgetData)){
			cacheManager.insertWidgetData(context, entryinfoid, col, row, pageIndex, data.toString());
		}else{
			cacheManager.updateWidgetData(context, entryinfoid, col, row, pageIndex, data.toString());
		}
		cacheManager.closeDB();
	}
	
	/**
	 * Example with 3 widgets: indices 0 and 1 recurse to the next widget, and index 2 runs the
	 * callback.
	 */
	private static void doWhenReturnWidgetData(final int pageStartIndex, final int index, final String sessionID, final IFTempCacheReport node, final JSONArray widgets, 
			final int pageIndex, final IFDownloadCallback callback){
		if(index == widgets.length() - 1){
			callback.doWhenFinish();
		} else{
			cacheWidgetData(pageStartIndex, index+1, sessionID, node, widgets, pageIndex, callback);
		}
	}
	
	/**
	 * Each page is cached by its number, and page START_INDEX is also cached as the entry's show
	 * value.
	 */
	public static void cacheReportPageJSON(final int pageIndex, String entryId, JSONObject data){
		if(pageIndex == START_INDEX){
			IFLoginInfo.cacheEntryInfoShowValueJSON(entryId, data);
		}
		IFLoginInfo.cacheReportPageNumberJSON(entryId, pageIndex, data);
	}
	
	/**
	 * Walks the page's charts in order. A chart's data sits under value, or is the chart object
	 * itself when value is absent, and all of its items are fetched before the next chart starts.
	 * A null entry, or stepping past the last index, ends the walk, and the last chart passes the
	 * caller's callback on directly.
	 */
	private static void cacheChart(final int index, final IFTempCacheReport node, final JSONArray chartsArray,
			final IFDownloadCallback callback){
		JSONObject chartOptions = chartsArray.optJSONObject(index);
		if(chartOptions == null){
			callback.doWhenFinish();
			return;
		}
		JSONObject value = chartOptions.optJSONObject("value");
		if(value == null){
			value = chartOptions;
		}
		
		String entryId = node.getReportPath();
		final JSONArray chartCollection = value.optJSONArray("items");
		// A chart with no items moves on to the next chart; past the last index the caller's
		// callback runs.
		if(chartCollection == null || chartCollection.length() ==0){
			IFTempDownUtils.cacheChart(index+1, node, chartsArray, callback);
			return;
		}
		int length = chartCollection.length();
		// The items of this chart are cached under this id, each by its item index.
		final String chartPainterID = value.optString("chartpainter_id_web_change_selected");
		if(length > 0){
			if(index == chartsArray.length() - 1){
				IFTempDownUtils.cacheChartPage(0, entryId, chartPainterID, node, chartCollection, callback);
			} else{//递归调用保证加载结束后再加载下一张图表。
				IFTempDownUtils.cacheChartPage(0, entryId, chartPainterID, node, chartCollection, new IFDownloadCallback() {
					
					@Override
					public void doWhenFinish() {
						IFTempDownUtils.cacheChart(index+1, node, chartsArray, callback);
					}
				});
			}
			
		} else {
			if(index == chartsArray.length() - 1){
				callback.doWhenFinish();
			} else{
				IFTempDownUtils.cacheChart(index+1, node, chartsArray, callback);
			}
		}
	}

	/**
	 * Fetches each item's url, appended to the server URL, as chart/writer_out_html with no extra
	 * parameters, and caches the reply by item index. A failed reply, or one carrying an
	 * exception, marks the report failed and calls the given callback, so the remaining items are
	 * skipped and processing goes on to the next chart or to the widgets.
	 */
	private static void cacheChartPage(final int index,final String  entryId, final String chartPainterID,  
			final IFTempCacheReport node, final JSONArray chartCollection, final IFDownloadCallback callback){
		
		JSONObject chart = chartCollection.optJSONObject(index);
		if(chart == null){
			callback.doWhenFinish();
			return;
		}
		String url = chart.optString("url");
		IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl() + url, "chart", "writer_out_html", null, new Callback<JSONObject>() {

			@Override
			public void load(JSONObject data) {
				
				if(IFTempDownUtils.loadHasException(data)){
					doWhenLoadFailed(node);
					callback.doWhenFinish();
					return;
				}
				
				if(data != null){
					cacheChartPageJSON(entryId, chartPainterID, index, data);
				}
				if(index == chartCollection.length() - 1){
					callback.doWhenFinish();
				} else{
					IFTempDownUtils.cacheChartPage(index+1, entryId, chartPainterID, node, chartCollection, callback);
				}
			}
			
			@Override
			public void loadFail() {
				doWhenLoadFailed(node);
				callback.doWhenFinish();
			}
		});
	}
	
	/**
	 * Opens its own cache manager on the device context and closes it after the single write;
	 * pageIndex here is the item's index within the chart.
	 */
	public static void cacheChartPageJSON( String entryId, String chartPainterID,int pageIndex, JSONObject data){
		IFCacheManager manager = new IFCacheManager(IFContextManager.getDeviceContext());
		manager.cacheEntryInfoChart(IFLoginInfo.getEntryInfoIdInTable(entryId), chartPainterID, pageIndex, data);
		manager.closeDB();
	}
	
	/**
	 * Continuation that each step of the chain either passes on or calls to move on, after success
	 * and after failure alike.
	 */
	private interface IFDownloadCallback{
		
		public abstract void doWhenFinish();
	}
}

/*
 * Builds the request parameters for loading an editor's options and sends them through
 * IFNetworkHelper.loadJSONArrayAsync, always with the op constant and an empty third argument.
 * createWidgetPara or createCellPara builds a base map. loadData, loadNode, searchNode and
 * autoLoadNode each copy that map and add only their own keys, so one base map can be reused for
 * every page or tree level. loadCachedData4Write reads offline data from the local cache instead.
 */
package com.fr.android.parameter.utils;

import android.content.Context;

import com.fr.android.cache.IFCacheManager;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFNetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 编辑器的选项数据加载。所有请求都是 op=widget, 用 widgetname(参数界面、表单)或
 * col/row/reportIndex(填报单元格)指明控件, dependence 是所依赖控件的值(JSON)。
 * 列表数据按 startIndex/limitIndex 分段; 树按父节点 id 一层层加载(根为"")、按 keyword 搜索,
 * 或 isAutoLoad=true 一次取全部节点。节点为 {id, text, value, isParent}, 子节点 id 为父节点 id 加两位。
 */
public class IFParaDataLoader {

    /**
     * Sent as the op argument of every request made here.
     */
    private static final String OP = "widget";

    /**
     * 参数界面、表单控件的请求参数
     */
    public static Map<String, String> createWidgetPara(String sessionID, String widgetName, String dependence) {
        Map<String, String> para = new HashMap<String, String>();
        para.put("sessionID", sessionID);
        // A null name becomes an empty string and any other name is lower-cased, so "ComboBox1" is
        // sent as "combobox1".
        para.put("widgetname", widgetName == null ? "" : widgetName.toLowerCase());
        // An empty dependence is replaced by an empty JSON object, so the key is always present.
        para.put("dependence", IFStringUtils.isEmpty(dependence) ? "{}" : dependence);
        return para;
    }

    /**
     * 填报单元格控件的请求参数
     */
    public static Map<String, String> createCellPara(String sessionID, String dependence, int col, int row, int reportIndex) {
        Map<String, String> para = new HashMap<String, String>();
        para.put("sessionID", sessionID);
        para.put("dependence", IFStringUtils.isEmpty(dependence) ? "{}" : dependence);
        // Unlike the widget map there is no widgetname key; the cell is identified only by its
        // column, row and report index, each sent as a decimal string.
        para.put("col", String.valueOf(col));
        para.put("row", String.valueOf(row));
        para.put("reportIndex", String.valueOf(reportIndex));
        return para;
    }

    public static void loadData(String url, Map<String, String> para, int startIndex, int limitIndex, Callback<JSONArray> callback) {
        // Copying keeps the caller's base map free of paging keys, so it can be passed again for
        // the next segment.
        Map<String, String> params = new HashMap<String, String>(para);
        params.put("startIndex", String.valueOf(startIndex));
        params.put("limitIndex", String.valueOf(limitIndex));
        // reload is always sent as true for list segments.
        params.put("reload", "true");
        IFNetworkHelper.loadJSONArrayAsync(url, OP, "", params, callback);
    }

    /**
     * 加载一个节点的子节点, parentId为空时加载第一层
     */
    public static void loadNode(String url, Map<String, String> para, String parentId, Callback<JSONArray> callback) {
        Map<String, String> params = new HashMap<String, String>(para);
        // A null parent is sent the same way as an empty id.
        params.put("id", parentId == null ? "" : parentId);
        IFNetworkHelper.loadJSONArrayAsync(url, OP, "", params, callback);
    }

    /**
     * 搜索节点, 结果含匹配节点及其祖先, 按层级排列, 每个节点带 parentValue(第一层为"")
     */
    public static void searchNode(String url, Map<String, String> para, String keyword, Callback<JSONArray> callback) {
        Map<String, String> params = new HashMap<String, String>(para);
        // The keyword is put as given, with no trimming or empty check.
        params.put("keyword", keyword);
        IFNetworkHelper.loadJSONArrayAsync(url, OP, "", params, callback);
    }

    public static void autoLoadNode(String url, Map<String, String> para, Callback<JSONArray> callback) {
        Map<String, String> params = new HashMap<String, String>(para);
        // Only the flag is added; no id is sent, unlike loadNode.
        params.put("isAutoLoad", "true");
        IFNetworkHelper.loadJSONArrayAsync(url, OP, "", params, callback);
    }

    public static void autoLoadNode4Write(String url, String sessionID, String dependence, int col, int row, int reportIndex, Callback<JSONArray> callback) {
        // Cell variant: builds the cell map and hands it straight to autoLoadNode.
        autoLoadNode(url, createCellPara(sessionID, dependence, col, row, reportIndex), callback);
    }

    public static void loadData4Write(String url, String sessionID, String dependence, int startIndex, int limitIndex,
                                      int col, int row, int reportIndex, Callback<JSONArray> callback) {
        // Cell variant of loadData; the base map is built fresh on each call.
        loadData(url, createCellPara(sessionID, dependence, col, row, reportIndex), startIndex, limitIndex, callback);
    }

    /**
     * 离线填报时读取下载报表时缓存的单元格控件数据, 没有缓存时为null
     */
    public static JSONArray loadCachedData4Write(Context context, int entryInfoId, int col, int row, int reportIndex) {
        IFCacheManager cacheManager = new IFCacheManager(context);
        String widgetData = cacheManager.getWidgetData(context, entryInfoId, col, row, reportIndex);
        // The database is closed as soon as the text is read, before any parsing.
        cacheManager.closeDB();
        if (IFStringUtils.isEmpty(widgetData)) {
            return null;
        }
        // Malformed cached text is logged and also gives null, so callers get either null or a
        // parsed array.
        try {
            return new JSONArray(widgetData);
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
            return null;
        }
    }
}

/*
 * Reads and writes the offline cache database built by IFCacheProducer through a single writable
 * connection opened in the constructor. Temporary fill data is keyed by server URL and user name.
 * Widget content is keyed by entry, column, row and report index, while chart and form-report JSON
 * are stored through the saveContent update-or-insert helper. Null strings are replaced with ""
 * before querying or inserting, so lookups match stored values. Each method uses the connection
 * opened in the constructor, so calls must come before closeDB.
 */
package com.fr.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线缓存(fine.db)的读写, 表由IFCacheProducer建立
 * 每次使用时new一个, 用完调用closeDB
 */
public class IFCacheManager {

    private IFCacheProducer producer;
    /**
     * Opened once in the constructor; every method uses it until closeDB.
     */
    private SQLiteDatabase db;

    public IFCacheManager(Context context) {
        producer = new IFCacheProducer(context);
        db = producer.getWritableDatabase();
    }

    public void closeDB() {
        // Skips closing a connection that is already closed, then closes the helper as well.
        if (db != null && db.isOpen()) {
            db.close();
        }
        producer.close();
    }

    // ---------------- 离线暂存(离线填报) ----------------

    /**
     * 当前服务器和用户的暂存, 每行一个JSON: {entryid, reportlet, data:[{title, errorinfo, dataClip}]}
     */
    public List<String> getTempStorageInfo(Context context, String serverUrl, String user) {
        List<String> result = new ArrayList<String>();
        // Each row becomes its own JSON object with a one-item data array, so two rows with the
        // same entryid give two separate entries.
        Cursor cursor = db.rawQuery("select entryid, reportlet, title, errorinfo, tempdata from "
                + IFCacheConstants.TABLE_OFFLINE_TEMP_DATA + " where serverurl = ? and username = ?",
                new String[]{nullToEmpty(serverUrl), nullToEmpty(user)});
        try {
            while (cursor.moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("title", nullToEmpty(cursor.getString(2)));
                item.put("errorinfo", nullToEmpty(cursor.getString(3)));
                item.put("dataClip", nullToEmpty(cursor.getString(4)));
                JSONObject info = new JSONObject();
                info.put("entryid", nullToEmpty(cursor.getString(0)));
                info.put("reportlet", nullToEmpty(cursor.getString(1)));
                info.put("data", new JSONArray().put(item));
                result.add(info.toString());
            }
        } catch (JSONException e) {
            IFLogger.error("Error in getTempStorageInfo: " + e.getMessage());
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * entryId和title都为空时删除该服务器该用户的全部暂存
     */
    public void deleteTempStorage(Context context, String serverUrl, String user, String entryId, String title) {
        // When both are empty, every row for this server and user is deleted. Otherwise entryid
        // and title must both match, and an empty one matches only rows that store "" there.
        if (IFStringUtils.isEmpty(entryId) && IFStringUtils.isEmpty(title)) {
            db.delete(IFCacheConstants.TABLE_OFFLINE_TEMP_DATA, "serverurl = ? and username = ?",
                    new String[]{nullToEmpty(serverUrl), nullToEmpty(user)});
        } else {
            db.delete(IFCacheConstants.TABLE_OFFLINE_TEMP_DATA, "serverurl = ? and username = ? and entryid = ? and title = ?",
                    new String[]{nullToEmpty(serverUrl), nullToEmpty(user), nullToEmpty(entryId), nullToEmpty(title)});
        }
    }

    /**
     * 某张报表已经暂存的名称
     */
    public List<String> getTempStorageNames(Context context, String serverUrl, String user, String reportlet) {
        List<String> names = new ArrayList<String>();
        // Titles come back in cursor order; a null title column gives a null entry.
        Cursor cursor = db.rawQuery("select title from " + IFCacheConstants.TABLE_OFFLINE_TEMP_DATA
                + " where serverurl = ? and username = ? and reportlet = ?",
                new String[]{nullToEmpty(serverUrl), nullToEmpty(user), nullToEmpty(reportlet)});
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /**
     * 重新下载已有的暂存: 清掉上次提交的错误信息
     */
    public void updateTempStorage(Context context, String reportlet, String title) {
        ContentValues values = new ContentValues();
        values.put("errorinfo", "");
        // The server and user come from IFBaseFSConfig's current values, not from parameters as in
        // the query methods above.
        db.update(IFCacheConstants.TABLE_OFFLINE_TEMP_DATA, values,
                "serverurl = ? and username = ? and reportlet = ? and title = ?",
                new String[]{currentUrl(), currentUser(), nullToEmpty(reportlet), nullToEmpty(title)});
    }

    /**
     * 新增一条暂存(还没有填报数据), 属于当前服务器和用户
     */
    public void insertTempStorageData(Context context, String title, String reportlet, String entryId) {
        // Nothing checks for an existing row, so each call adds one. errorinfo and tempdata start
        // as "".
        ContentValues values = new ContentValues();
        values.put("serverurl", currentUrl());
        values.put("username", currentUser());
        values.put("reportlet", nullToEmpty(reportlet));
        values.put("entryid", nullToEmpty(entryId));
        values.put("title", nullToEmpty(title));
        values.put("errorinfo", "");
        values.put("tempdata", "");
        db.insert(IFCacheConstants.TABLE_OFFLINE_TEMP_DATA, null, values);
    }

    /**
     * 记录提交失败的信息(JSON数组文本)
     */
    public void updateTempStorageError(Context context, String entryId, String title, String errorInfo) {
        ContentValues values = new ContentValues();
        values.put("errorinfo", nullToEmpty(errorInfo));
        // Rows are matched by entryid and title, not by reportlet as in updateTempStorage.
        db.update(IFCacheConstants.TABLE_OFFLINE_TEMP_DATA, values,
                "serverurl = ? and username = ? and entryid = ? and title = ?",
                new String[]{currentUrl(), currentUser(), nullToEmpty(entryId), nullToEmpty(title)});
    }

    // ---------------- 填报控件数据 ----------------

    public String getWidgetData(Context context, int entryInfoId, int col, int row, int reportIndex) {
        Cursor cursor = db.rawQuery("select content from " + IFCacheConstants.TABLE_OFFLINE_WIDGET_CONTENT
                + " where entryinfoid = ? and col = ? and row = ? and reportindex = ?",
                widgetArgs(entryInfoId, col, row, reportIndex));
        try {
            // Content of the first matching row, or null when there is none.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void insertWidgetData(Context context, int entryInfoId, int col, int row, int reportIndex, String content) {
        ContentValues values = new ContentValues();
        // Numbers are stored as decimal text, the same form widgetArgs binds for lookups, so
        // inserts and queries match. Inserting does not check for an existing row.
        values.put("entryinfoid", String.valueOf(entryInfoId));
        values.put("col", String.valueOf(col));
        values.put("row", String.valueOf(row));
        values.put("reportindex", String.valueOf(reportIndex));
        values.put("content", content);
        db.insert(IFCacheConstants.TABLE_OFFLINE_WIDGET_CONTENT, null, values);
    }

    public void updateWidgetData(Context context, int entryInfoId, int col, int row, int reportIndex, String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        db.update(IFCacheConstants.TABLE_OFFLINE_WIDGET_CONTENT, values,
                "entryinfoid = ? and col = ? and row = ? and reportindex = ?", widgetArgs(entryInfoId, col, row, reportIndex));
    }

    private static String[] widgetArgs(int entryInfoId, int col, int row, int reportIndex) {
        // Shared by the read and the update so the argument order always follows the where clause.
        return new String[]{String.valueOf(entryInfoId), String.valueOf(col), String.valueOf(row), String.valueOf(reportIndex)};
    }

    // ---------------- 图表 ----------------

    public void cacheEntryInfoChart(int entryInfoId, String chartId, int index, JSONObject content) {
        // The order of args must match both the ? placeholders and the key column names passed
        // below.
        String[] args = new String[]{String.valueOf(entryInfoId), nullToEmpty(chartId), String.valueOf(index)};
        saveContent(IFCacheConstants.TABLE_OFFLINE_CHART_CONTENT, "entryinfoid = ? and chartid = ? and chartindex = ?",
                args, new String[]{"entryinfoid", "chartid", "chartindex"}, content);
    }

    /**
     * 没有缓存时为空的JSONObject, 缓存的内容在content中
     */
    public JSONObject getEntryinfoChart(int entryInfoId, String chartId, int index) {
        // Returns {"content": {...}}, or {} when there is no row or the stored text does not
        // parse.
        return wrapContent(readContent(IFCacheConstants.TABLE_OFFLINE_CHART_CONTENT, "entryinfoid = ? and chartid = ? and chartindex = ?",
                new String[]{String.valueOf(entryInfoId), nullToEmpty(chartId), String.valueOf(index)}));
    }

    public void cacheFormChartWidget(int entryInfoId, String widgetName, JSONObject content) {
        String[] args = new String[]{String.valueOf(entryInfoId), nullToEmpty(widgetName)};
        saveContent(IFCacheConstants.TABLE_OFFLINE_FORM_CHART, "entryinfoid = ? and chartname = ?",
                args, new String[]{"entryinfoid", "chartname"}, content);
    }

    /**
     * 没有缓存时为空的JSONObject, 缓存的内容在content中
     */
    public JSONObject getFormChartWidget(int entryInfoId, String widgetName) {
        return wrapContent(readContent(IFCacheConstants.TABLE_OFFLINE_FORM_CHART, "entryinfoid = ? and chartname = ?",
                new String[]{String.valueOf(entryInfoId), nullToEmpty(widgetName)}));
    }

    // ---------------- 表单中的报表块 ----------------

    public void cacheFormReportWidget(int entryInfoId, String widgetName, int pageNumber, JSONObject content) {
        String[] args = new String[]{String.valueOf(entryInfoId), nullToEmpty(widgetName), String.valueOf(pageNumber)};
        saveContent(IFCacheConstants.TABLE_OFFLINE_FORM_REPORT, "entryinfoid = ? and reportname = ? and pagenumber = ?",
                args, new String[]{"entryinfoid", "reportname", "pagenumber"}, content);
    }

    /**
     * 缓存的页面, 没有时为null
     */
    public JSONObject getFormWidgetReportPage(int entryInfoId, String widgetName, int pageNumber) {
        // Unlike the chart readers, returns the bare JSON, or null when there is no row, the
        // content is empty or it does not parse.
        return toJSON(readContent(IFCacheConstants.TABLE_OFFLINE_FORM_REPORT, "entryinfoid = ? and reportname = ? and pagenumber = ?",
                new String[]{String.valueOf(entryInfoId), nullToEmpty(widgetName), String.valueOf(pageNumber)}));
    }

    // ---------------- 通用 ----------------

    /**
     * 按条件更新content, 没有该行时新增(keyColumns与args一一对应)
     */
    private void saveContent(String table, String where, String[] args, String[] keyColumns, JSONObject content) {
        // Updates first and inserts only when no row matched. Example: the first
        // cacheFormChartWidget(3, "c1", json) updates 0 rows, so a row with entryinfoid "3",
        // chartname "c1" and the content is inserted; the next call with the same keys updates
        // that row.
        ContentValues values = new ContentValues();
        // A null content is stored as SQL NULL, which reads back as null from toJSON.
        values.put("content", content == null ? null : content.toString());
        int count = db.update(table, values, where, args);
        if (count == 0) {
            for (int i = 0; i < keyColumns.length; i++) {
                // keyColumns[i] takes args[i], so both arrays must have the same length and order.
                values.put(keyColumns[i], args[i]);
            }
            db.insert(table, null, values);
        }
    }

    private String readContent(String table, String where, String[] args) {
        // The table name and where text come only from this class's constants and literals, with
        // values bound through ?.
        Cursor cursor = db.rawQuery("select content from " + table + " where " + where, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static JSONObject wrapContent(String content) {
        JSONObject result = new JSONObject();
        JSONObject json = toJSON(content);
        if (json != null) {
            try {
                result.put("content", json);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Empty or null text gives null; so does text that fails to parse, after logging the error.
     */
    private static JSONObject toJSON(String content) {
        if (IFStringUtils.isEmpty(content)) {
            return null;
        }
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            IFLogger.error("Error in reading cache: " + e.getMessage());
        }
        return null;
    }

    private static String currentUrl() {
        return nullToEmpty(IFBaseFSConfig.getCurrentUrl());
    }

    private static String currentUser() {
        return nullToEmpty(IFBaseFSConfig.getCurrentUser());
    }

    /**
     * Keeps bind arguments non-null and makes absent values match the "" written by the inserts.
     */
    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}

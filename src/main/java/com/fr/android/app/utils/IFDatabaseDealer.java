/*
 * Static helpers over a SQLite database opened through one cached SQLiteOpenHelper. Server rows
 * are read into IFLoginInfo objects, inserted with blank credentials, renamed, deleted, and later
 * given a user name, password and auto-login value by id. A separate table holds at most one
 * launch image id, while the selected server id lives in SharedPreferences. Database errors are
 * caught, logged and turned into empty results or no-ops.
 */
package com.fr.android.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.ifbase.IFAppConstants;
import com.fr.android.ifbase.IFStaticName;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库 fr: 服务器表(连同保存的用户名, 密码, 自动登录期限)和闪屏图片表
 * servertype: 0 演示或集成方固定的服务器(不可编辑), 1 用户添加的服务器
 * isAutologin: 自动登录的过期时间(秒), 0 为不自动登录
 */
public class IFDatabaseDealer {

    private static final String TABLE_SERVER = "server";
    private static final String TABLE_LAUNCH = "launch";

    /**
     * Order matters: queryServers reads the columns by these indexes.
     */
    private static final String[] SERVER_COLUMNS = new String[]{
            "_id", "servername", "serverurl", "servertype", "username", "password", "isAutologin"};

    // 当前选中的服务器id
    private static final String PREFERENCES_NAME = "fr_server";
    /**
     * Preference key under which setSelectedServer stores the id.
     */
    private static final String SELECTED_SERVER = "selected_server";

    private static DBHelper dbHelper;

    private IFDatabaseDealer() {
    }

    private static class DBHelper extends SQLiteOpenHelper {

        /**
         * Kept so getDatabase can tell whether the helper was built for the current application
         * context.
         */
        private Context context;

        DBHelper(Context context) {
            super(context, IFAppConstants.DB_NAME, null, IFAppConstants.DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database is first created; six create statements run in this
            // order, then the demo server row is inserted.
            db.execSQL(IFAppConstants.DB_SERVER_TABLE_CREATE);
            db.execSQL(IFAppConstants.DB_LAUNCH_IMAGE_CREATE);
            db.execSQL(IFAppConstants.DB_REPORT_IMAGE_CREATE);
            db.execSQL(IFAppConstants.DB_FS_UPDATE_CREATE);
            db.execSQL(IFAppConstants.DB_FS_UPDATE_CONFIG_CREATE);
            db.execSQL(IFAppConstants.DB_TEMPLATE_STORAGE_CREATE);
            // 演示服务器的插入语句由国际化后的名字拼成
            if (IFStringUtils.isEmpty(IFAppConstants.DB_DEMO_SERVER_CREATE)) {
                IFStaticName.convertNames(context);
            }
            db.execSQL(IFAppConstants.DB_DEMO_SERVER_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized so concurrent callers share one helper, which is replaced when a different
     * application context arrives. getWritableDatabase opens the database, creating it on first
     * use.
     */
    private static synchronized SQLiteDatabase getDatabase(Context context) {
        Context appContext = context.getApplicationContext();
        if (dbHelper == null || dbHelper.context != appContext) {
            dbHelper = new DBHelper(appContext);
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * 新加的服务器在前
     */
    public static List<IFLoginInfo> getServerList(Context context) {
        // A null selection returns every row, sorted by descending _id.
        return queryServers(context, null, null);
    }

    public static IFLoginInfo getServerInfo(Context context, String id) {
        // An empty id returns null without a query, which also covers the empty default read in
        // getSelectedServer.
        if (IFStringUtils.isEmpty(id)) {
            return null;
        }
        List<IFLoginInfo> list = queryServers(context, "_id = ?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    public static IFLoginInfo getServerInfoByServerIp(Context context, String serverUrl) {
        if (IFStringUtils.isEmpty(serverUrl)) {
            return null;
        }
        // The URL is trimmed before an exact match; among duplicates the highest _id wins.
        List<IFLoginInfo> list = queryServers(context, "serverurl = ?", new String[]{serverUrl.trim()});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 当前选中的服务器, 没有选中过时为最早的一条(演示服务器)
     */
    public static IFLoginInfo getSelectedServer(Context context) {
        // Example: with nothing selected yet the stored id is "", so getServerInfo returns null.
        // The last element of the descending list, the row with the smallest _id, is then used,
        // and null is returned if the table is empty.
        IFLoginInfo info = getServerInfo(context, getPreferences(context).getString(SELECTED_SERVER, ""));
        if (info == null) {
            List<IFLoginInfo> list = getServerList(context);
            if (!list.isEmpty()) {
                info = list.get(list.size() - 1);
            }
        }
        return info;
    }

    public static void setSelectedServer(Context context, String id) {
        // commit writes synchronously before returning.
        getPreferences(context).edit().putString(SELECTED_SERVER, id).commit();
    }

    public static String getServerId(Context context, String serverName) {
        // Returns "" when no row matches; with duplicate names the highest _id is returned.
        return queryServerId(context, "servername = ?", new String[]{serverName});
    }

    public static String getServerId(Context context, String serverName, String serverUrl) {
        return queryServerId(context, "servername = ? and serverurl = ?", new String[]{serverName, serverUrl});
    }

    public static boolean isServerExists(Context context, String serverName) {
        return IFStringUtils.isNotEmpty(getServerId(context, serverName));
    }

    public static void insertServerInfo(Context context, String serverName, String serverUrl) {
        // New rows get the USER_SERVER type and blank credentials through insertServer.
        insertServer(context, serverName, serverUrl, IFAppConstants.USER_SERVER);
    }

    /**
     * 集成方固定的服务器, 和演示服务器一样不可编辑
     */
    public static void insertConstantServerInfo(Context context, String serverName, String serverUrl) {
        insertServer(context, serverName, serverUrl, IFAppConstants.DEMO_SERVER);
    }

    public static void modifyServerInfo(Context context, String id, String serverName, String serverUrl) {
        ContentValues values = new ContentValues();
        values.put("servername", serverName);
        values.put("serverurl", serverUrl);
        try {
            // No row changes if the id matches nothing, and failures are only logged.
            getDatabase(context).update(TABLE_SERVER, values, "_id = ?", new String[]{id});
        } catch (Exception e) {
            IFLogger.error("Error in modify server " + e.getMessage());
        }
    }

    public static void deleteServerInfo(Context context, String id) {
        try {
            getDatabase(context).delete(TABLE_SERVER, "_id = ?", new String[]{id});
        } catch (Exception e) {
            IFLogger.error("Error in delete server " + e.getMessage());
        }
    }

    /**
     * 保存服务器的用户名, 密码和自动登录期限
     */
    public static void insertUserInfo(Context context, IFLoginInfo info) {
        // Null info is ignored.
        if (info == null) {
            return;
        }
        updateUser(context, info.getUsername(), info.getPassword(), info.getAutoLoginExpireTime(), info.getServerId());
    }

    public static void insertUserInfo(Context context, String username, String password, String serverId) {
        // This overload stores 0 for isAutologin, which per the class notes means no auto-login.
        updateUser(context, username, password, 0, serverId);
    }

    public static String getLaunchImageId(Context context) {
        String attachId = "";
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery(IFAppConstants.DB_LAUNCH_IMAGE_EXISTS, null);
            // Only the first column of the first row is read; "" is returned when the table is
            // empty or the read fails.
            if (cursor.moveToFirst()) {
                attachId = cursor.getString(0);
            }
        } catch (Exception e) {
            IFLogger.error("Error in read launch image " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attachId;
    }

    public static void inserOrUpdateLaunchImage(Context context, String attachId) {
        try {
            SQLiteDatabase db = getDatabase(context);
            // Deleting every row before inserting keeps at most one launch image id.
            db.delete(TABLE_LAUNCH, null, null);
            ContentValues values = new ContentValues();
            values.put("attachid", attachId);
            db.insert(TABLE_LAUNCH, null, values);
        } catch (Exception e) {
            IFLogger.error("Error in save launch image " + e.getMessage());
        }
    }

    private static void insertServer(Context context, String serverName, String serverUrl, int serverType) {
        ContentValues values = new ContentValues();
        values.put("servername", serverName);
        values.put("serverurl", serverUrl);
        values.put("servertype", serverType);
        // Credentials start empty and isAutologin at 0 until updateUser fills them.
        values.put("username", "");
        values.put("password", "");
        values.put("isAutologin", 0);
        try {
            getDatabase(context).insert(TABLE_SERVER, null, values);
        } catch (Exception e) {
            IFLogger.error("Error in insert server " + e.getMessage());
        }
    }

    private static void updateUser(Context context, String username, String password, int autoLoginExpireTime, String serverId) {
        // Without an id there is no row to update, so the call is skipped.
        if (IFStringUtils.isEmpty(serverId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("isAutologin", autoLoginExpireTime);
        try {
            getDatabase(context).update(TABLE_SERVER, values, "_id = ?", new String[]{serverId});
        } catch (Exception e) {
            IFLogger.error("Error in save user " + e.getMessage());
        }
    }

    private static String queryServerId(Context context, String selection, String[] args) {
        List<IFLoginInfo> list = queryServers(context, selection, args);
        // "" signals no match to callers such as isServerExists.
        return list.isEmpty() ? "" : list.get(0).getServerId();
    }

    private static List<IFLoginInfo> queryServers(Context context, String selection, String[] args) {
        List<IFLoginInfo> list = new ArrayList<IFLoginInfo>();
        Cursor cursor = null;
        try {
            // Sorted by descending _id, which getServerList, the duplicate rules above and the
            // getSelectedServer fallback rely on.
            cursor = getDatabase(context).query(TABLE_SERVER, SERVER_COLUMNS, selection, args, null, null, "_id desc");
            while (cursor.moveToNext()) {
                IFLoginInfo info = new IFLoginInfo();
                // Indexes follow SERVER_COLUMNS, and servertype is read as a string.
                info.setServerId(cursor.getString(0));
                info.setServerName(cursor.getString(1));
                info.setServerUrl(cursor.getString(2));
                info.setServerType(cursor.getString(3));
                info.setUsername(cursor.getString(4));
                info.setPassword(cursor.getString(5));
                info.setAutoLoginExpireTime(cursor.getInt(6));
                list.add(info);
            }
        } catch (Exception e) {
            // On an error the rows read so far are returned, possibly none.
            IFLogger.error("Error in read servers " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private static SharedPreferences getPreferences(Context context) {
        // A private preferences file, kept apart from the database.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}

/*
 * Shared constants for the app: server type codes, default demo-server login values, the local
 * database name and version, and the SQL used to create or query its tables. A few fields are
 * non-final and start empty or with null-filled arrays, so they hold values that can be assigned
 * at runtime, such as localized names and filter labels.
 */
package com.fr.android.ifbase;

public class IFAppConstants {
    //服务器类型
    public static final int DEMO_SERVER = 0;
    public static final int USER_SERVER = 1;
    public static final int SELECTED_SERVER = 2;

    //demo服务器默认名 国际化设置
    public static String DEMO_SERVER_NAME = "";

    //demo服务器默认URL
    public static final String DEMO_SERVER_URL = "http://demo.example:8889/app/ReportServer";
    public static final String DEMO_SERVER_USERNAME = "demo";
    public static final String DEMO_SERVER_PASSWORD = "<DEMO_PASSWORD>";

    public static String VERSION_NAME = "";

    //DB
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "fr";

    //当前加载服务表
    public static final String DB_SERVER_TABLE_CREATE = "create table server" + "(_id INTEGER PRIMARY KEY,servername text, serverurl text, servertype integer, username text," +
            "password text, isAutologin INTEGER)";
    /**
     * Non-final and empty here, so any statement it holds must be assigned before use.
     */
    public static String DB_DEMO_SERVER_CREATE = "";
    //闪屏图片
    public static final String DB_LAUNCH_IMAGE_CREATE = "Create table launch(_id integer primary key autoincrement,attachid text not null);";
    //封面缓存表
    public static final String DB_REPORT_IMAGE_CREATE = "create table cover(reportname text primary key, imgid text)";

    /**
     * Each select reads one column from its table; in SQLite such a query fails when the table is
     * absent.
     */
    public static final String DB_LAUNCH_IMAGE_EXISTS = "select attachid from launch";
    public static final String DB_COVER_EXISTS = "select imgid from cover";

    //全量更新信息查询操作
    public static final String DB_FS_UPDATE_EXISTS = "select updateid from fsupdate";
    public static final String DB_FS_UPDATE_CREATE = "create table fsupdate" + "(serverid text,userid text, updateid text)";
    public static final String DB_FS_UPDATE_CONFIG_EXISTS = "select info from updateconfig";
    public static final String DB_FS_UPDATE_CONFIG_CREATE = "create table updateconfig" + "(comp text primary key, info text)";
    //cpt模板存储表
    public static final String DB_TEMPLATE_STORAGE_CREATE = "create table tempstorage" + "(serverurl text, username text, reportlet text,title text,error integer, tempdata text)";

    public static final String DB_TEMPLATE_STORAGE_EXISTS = "select reportlet from tempstorage";

    //filter国际化设置
    public static String[] FILTER_TYPE_TEXT = new String[8];
    public static String[] FILTER_TYPE_NUMBER_AND_DATE = new String[4];
    public static String CANCEL = "";

    //是否使用H5登录界面的标记，需要进行设置
    public static boolean USE_H5_LOGINUI = false;
}

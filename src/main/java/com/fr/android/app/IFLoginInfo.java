/*
 * Holds one server record (id, name, URL, type, user, password, integrator extras) and runs the
 * login session for it, with one static current instance shared by the app. A login sends the
 * parameters from getFSLoadParaMaps, classifies the reply in getLoginResult, and on success pushes
 * the session into IFBaseFSConfig, saves the server and user, and loads the root catalogue and
 * favourites into IFLocalHistory. When the request fails in offline mode, it falls back to the
 * catalogue cached in the offline server table. The second half is a per-server, per-user SQLite
 * cache of template content and pages, keyed through getEntryInfoIdInTable. Results reach callers
 * as Handler messages whose what is an IFConstants code.
 */
package com.fr.android.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.app.utils.IFUrlHelper;
import com.fr.android.base.IFEntryNode;
import com.fr.android.base.IFOEMConstants;
import com.fr.android.base.IFUtils;
import com.fr.android.cache.IFCacheConstants;
import com.fr.android.cache.IFCacheProducer;
import com.fr.android.ifbase.IFAppConstants;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFLocalHistory;
import com.fr.android.utils.IFNetworkHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一条服务器记录(地址, 名字, 用户, 密码)与当前登录的会话
 * getInstance 返回当前使用的服务器, 登录成功的那条记录成为当前的
 */
public class IFLoginInfo implements Parcelable {

    // 支持的最低服务器版本
    private static final String LOWEST_SERVER_VERSION = "7.1.1";

    /**
     * Main page activities are named as strings and started with setClassName in openMainPage,
     * which picks the pad variant when IFDeviceUtils.isPad() is true.
     */
    private static final String MAIN_PAGE = "com.fr.android.app.contents.IFMainPage";
    private static final String MAIN_PAGE_PAD = "com.fr.android.app.contents.IFMainPage4Pad";

    /**
     * Shared current record. getInstance fills it lazily, and openAndSaveServerInfo,
     * refreshLoginInfos, onLoginSuccess and loginOffLine replace it. getHomeEntryNode and the
     * cache methods read it.
     */
    private static IFLoginInfo current;

    private String serverId = "";
    private String serverName = "";
    private String serverUrl = "";
    /**
     * Defaults to a user-added server; isConstantServer treats only the DEMO_SERVER value as
     * fixed.
     */
    private String serverType = String.valueOf(IFAppConstants.USER_SERVER);
    private String username = "";
    private String password = "";
    /**
     * Key/value pairs from an integrator, appended to the login request by getFSLoadParaMaps.
     */
    private Bundle frextra;
    /**
     * Row id of this server and user in the offline server table, set by saveOffLineServer or
     * loginOffLine; it keys the per-template cache rows.
     */
    private int cacheServerID;
    /**
     * Checked through IFUtils.isExpired; setAutoLogin(false) stores 0.
     */
    private int autoLoginExpireTime;
    /**
     * Filled from the login reply's homepage field and turned into a node by getHomeEntryNode.
     */
    private String homePageUrl = "";

    public IFLoginInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding a field means
     * changing both methods in step.
     */
    protected IFLoginInfo(Parcel in) {
        serverId = in.readString();
        serverName = in.readString();
        serverUrl = in.readString();
        serverType = in.readString();
        username = in.readString();
        password = in.readString();
        frextra = in.readBundle(getClass().getClassLoader());
        cacheServerID = in.readInt();
        autoLoginExpireTime = in.readInt();
        homePageUrl = in.readString();
    }

    /**
     * Required by Parcelable so the record can travel inside Intents and Bundles.
     */
    public static final Creator<IFLoginInfo> CREATOR = new Creator<IFLoginInfo>() {
        @Override
        public IFLoginInfo createFromParcel(Parcel in) {
            return new IFLoginInfo(in);
        }

        @Override
        public IFLoginInfo[] newArray(int size) {
            return new IFLoginInfo[size];
        }
    };

    /**
     * 当前的服务器: 还没有登录过时为数据库中选中的服务器
     */
    public static IFLoginInfo getInstance(Context context) {
        // Only the first call reads the database, and later calls return the cached instance
        // whatever context they pass. A null context yields an empty record, which stays current
        // until something replaces it.
        if (current == null) {
            IFLoginInfo selected = context == null ? null : IFDatabaseDealer.getSelectedServer(context);
            current = selected == null ? new IFLoginInfo() : selected;
        }
        return current;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Bundle getFrextra() {
        return frextra;
    }

    public void setFrextra(Bundle frextra) {
        this.frextra = frextra;
    }

    public int getCacheServerID() {
        return cacheServerID;
    }

    public void setCacheServerID(int cacheServerID) {
        this.cacheServerID = cacheServerID;
    }

    public int getAutoLoginExpireTime() {
        return autoLoginExpireTime;
    }

    public void setAutoLoginExpireTime(int autoLoginExpireTime) {
        this.autoLoginExpireTime = autoLoginExpireTime;
    }

    /**
     * True while the stored expiry time has not yet passed.
     */
    public boolean isAutoLogin() {
        return !IFUtils.isExpired(autoLoginExpireTime);
    }

    /**
     * 自动登录七天有效
     */
    public void setAutoLogin(boolean autoLogin) {
        // When turned on, the expiry comes from IFUtils.getExpireTime(); when turned off, it
        // stores 0.
        autoLoginExpireTime = autoLogin ? IFUtils.getExpireTime() : 0;
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    /**
     * 演示服务器: 不可编辑且名字为演示服务器的名字
     */
    public boolean isDemoNow() {
        // Both the fixed type and the demo name must match, so a fixed integrator server with
        // another name is not the demo.
        return isConstantServer(serverType) && IFComparatorUtils.equals(serverName, IFAppConstants.DEMO_SERVER_NAME);
    }

    /**
     * 演示服务器和集成方固定的服务器类型为0, 名字和地址不可编辑
     */
    public boolean isConstantServer(String type) {
        return IFComparatorUtils.equals(type, String.valueOf(IFAppConstants.DEMO_SERVER));
    }

    public String getServerUITitle(Context context) {
        // An OEM app name, when set, replaces the server name as the title.
        if (IFStringUtils.isNotEmpty(IFOEMConstants.getOEMAppName())) {
            return IFOEMConstants.getOEMAppName();
        }
        return serverName;
    }

    /**
     * 登录并打开主页面
     */
    public void login(Context context, Handler handler) {
        doLogin(context, handler, true);
    }

    /**
     * 只登录(会话过期后重新登录), 不打开主页面
     */
    public void loginNotInitMainMenu(Context context, Handler handler) {
        doLogin(context, handler, false);
    }

    /**
     * 外部直接用地址, 用户名, 密码登录, 成功后打开主页面; title 为服务器的名字
     */
    public void loginWithoutWelcome(Context context, String url, String user, String pass, String title, Bundle frextra, Handler handler) {
        // Works on a fresh instance, not this one, so this record is left unchanged; the URL is
        // normalised by IFUrlHelper.dealUrl before anything is saved.
        IFLoginInfo info = new IFLoginInfo();
        info.setServerUrl(IFUrlHelper.dealUrl(url));
        // An empty title falls back to the localized fr_report_server string.
        info.setServerName(IFStringUtils.isEmpty(title) ? IFInternationalUtil.getString(context, "fr_report_server") : title);
        info.setUsername(user);
        info.setPassword(pass);
        info.setFrextra(frextra);
        // Saving first gives the new instance its database id and makes it current before the
        // login request is sent.
        info.openAndSaveServerInfo(context);
        info.login(context, handler);
    }

    /**
     * 保存(或更新)这个服务器和用户, 并选中它
     */
    public void openAndSaveServerInfo(Context context) {
        // Servers are matched by URL, so two records with the same address are the same server.
        IFLoginInfo saved = IFDatabaseDealer.getServerInfoByServerIp(context, serverUrl);
        if (saved == null) {
            IFDatabaseDealer.insertServerInfo(context, serverName, serverUrl);
            // Read back after the insert to pick up the id and type that the database assigned.
            saved = IFDatabaseDealer.getServerInfoByServerIp(context, serverUrl);
        } else if (IFStringUtils.isNotEmpty(serverName) && !IFComparatorUtils.equals(serverName, saved.getServerName())) {
            IFDatabaseDealer.modifyServerInfo(context, saved.getServerId(), serverName, serverUrl);
        }
        // If the row still cannot be found, nothing is selected and current keeps its old value.
        if (saved == null) {
            return;
        }
        serverId = saved.getServerId();
        serverType = saved.getServerType();
        // For example, serverName "" with stored name "Sales" leaves this record named "Sales".
        if (IFStringUtils.isEmpty(serverName)) {
            serverName = saved.getServerName();
        }
        IFDatabaseDealer.insertUserInfo(context, this);
        IFDatabaseDealer.setSelectedServer(context, serverId);
        IFBaseFSConfig.setCurrentServer(serverId);
        // From here on, getInstance returns this object.
        current = this;
    }

    /**
     * 恢复界面后按保存的地址, 用户重新同步
     */
    public void refreshLoginInfos(Context context) {
        // Only id, type and auto-login expiry come from the database, while name, user and
        // password stay as this object holds them. If the URL is not found, the existing serverId
        // is still pushed to IFBaseFSConfig.
        IFLoginInfo saved = IFDatabaseDealer.getServerInfoByServerIp(context, serverUrl);
        if (saved != null) {
            serverId = saved.getServerId();
            serverType = saved.getServerType();
            autoLoginExpireTime = saved.getAutoLoginExpireTime();
        }
        IFBaseFSConfig.setCurrentServer(serverId);
        IFBaseFSConfig.setCurrentUser(username);
        current = this;
    }

    /**
     * 离线时也先问服务器: 服务器应答就在线登录, 连不上才用缓存的目录离线登录
     */
    private void doLogin(final Context context, final Handler handler, final boolean initMainMenu) {
        // Parameters are built once before the asynchronous request, so later changes to username
        // or password do not affect this attempt.
        Map<String, String> paras = getFSLoadParaMaps(context, username, password, frextra);
        Callback<JSONObject> callback = new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                // Any non-success code goes to the handler with the server's errorMsg as obj,
                // which getLoginErrorInfo shows for LOGIN_CUSTOM_MSG.
                int result = getLoginResult(data);
                if (result != IFConstants.LOGIN_SUCCESS) {
                    sendMessage(handler, result, data == null ? null : data.optString("errorMsg"));
                    return;
                }
                onLoginSuccess(context, data);
                // With initMainMenu, the handler hears the outcome only after the catalogue loads,
                // through showRootList. Without it, success is reported at once.
                if (initMainMenu) {
                    showRootList(context, handler, true);
                } else {
                    sendMessage(handler, IFConstants.LOGIN_SUCCESS, null);
                }
            }

            @Override
            public void loadFail() {
                // A network failure falls back to the cached catalogue only when the app is
                // already in offline mode; otherwise it is a connect failure.
                if (IFAppConfig.isOffLine) {
                    loginOffLine(context, handler, initMainMenu);
                } else {
                    sendMessage(handler, IFConstants.LOGIN_CONNECT_FAIL, null);
                }
            }
        };
        // The wait-dialog request is used only for a full login from an Activity; re-login and
        // non-Activity contexts load without a dialog.
        if (initMainMenu && context instanceof Activity) {
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(serverUrl, IFConstants.OP_FS_MOBILE_MAIN, "login", paras, callback, context);
        } else {
            IFNetworkHelper.loadJSONDataAsync(serverUrl, IFConstants.OP_FS_MOBILE_MAIN, "login", paras, callback);
        }
    }

    /**
     * 登录的返回: 版本, 设备, 用户名密码, 许可(url 为服务器给出的许可页面), 自定义提示
     */
    private static int getLoginResult(JSONObject data) {
        // Checks run in order and the first match wins. For example, a reply with version 7.0 and
        // fail=true gives LOGIN_SERVER_VERSION_LOW, not a wrong password. A null reply counts as a
        // connection failure.
        if (data == null) {
            return IFConstants.LOGIN_CONNECT_FAIL;
        }
        if (!isInUseVersion(data.optString("version"))) {
            return IFConstants.LOGIN_SERVER_VERSION_LOW;
        }
        if (data.optBoolean("devunsupport")) {
            return IFConstants.LOGIN_DEVUNSUPPORT;
        }
        if (data.optBoolean("fail")) {
            return IFConstants.LOGIN_USER_PASS_WRONG;
        }
        // A non-empty url means the server sent a licence page instead of a session.
        if (IFStringUtils.isNotEmpty(data.optString("url"))) {
            return IFConstants.LOGIN_NO_LIC;
        }
        if (IFStringUtils.isNotEmpty(data.optString("errorMsg"))) {
            return IFConstants.LOGIN_CUSTOM_MSG;
        }
        return IFConstants.LOGIN_SUCCESS;
    }

    private void onLoginSuccess(Context context, JSONObject data) {
        // A successful online login leaves offline mode, so refreshRootList goes to the network
        // again.
        IFAppConfig.isOffLine = false;
        IFBaseFSConfig.setCurrentUrl(serverUrl);
        IFBaseFSConfig.setStaticServerUrl(serverUrl);
        IFBaseFSConfig.setCurrentUser(username);
        IFBaseFSConfig.setCurrentServer(serverId);
        IFBaseFSConfig.setLicMac(data.optString("licMac"));
        IFBaseFSConfig.setCompanyName(data.optString("companyName"));
        IFBaseFSConfig.setAuthType(data.optString("authType"));
        IFBaseFSConfig.setAdmin(data.optBoolean("isAdmin"));
        IFBaseFSConfig.setTableDateUser(data.optBoolean("isTableDateUser"));
        IFBaseFSConfig.setCurrentServerMac(data.optString("serverMac"));
        IFBaseFSConfig.setNetServerEncoding(data.optString("encoding"));
        homePageUrl = data.optString("homepage");
        // Selection and user rows are saved only for records that already have a database id; a
        // record never passed through openAndSaveServerInfo skips this step.
        if (IFStringUtils.isNotEmpty(serverId)) {
            IFDatabaseDealer.setSelectedServer(context, serverId);
            IFDatabaseDealer.insertUserInfo(context, this);
        }
        // Passing null content updates name, password and time but keeps any catalogue cached by
        // an earlier session.
        cacheServerID = saveOffLineServer(context, null);
        current = this;
    }

    /**
     * 离线: 用上次登录缓存的目录登录, 密码要与缓存的一致
     */
    private void loginOffLine(Context context, Handler handler, boolean initMainMenu) {
        // rootArray stays null when no row matches or its content cannot be parsed, and each such
        // case ends as a connect failure.
        JSONArray rootArray = null;
        Cursor cursor = null;
        try {
            // The password must equal the one saved at the last online login, so a changed
            // password cannot open the cache; only the first matching row is used.
            cursor = getCacheDatabase(context).query(IFCacheConstants.TABLE_OFFLINE_SERVER, new String[]{"id", "content"},
                    "serverurl = ? and username = ? and userpassword = ?", new String[]{serverUrl, username, password}, null, null, null);
            if (cursor.moveToFirst()) {
                cacheServerID = cursor.getInt(0);
                rootArray = new JSONArray(cursor.getString(1));
            }
        } catch (Exception e) {
            IFLogger.error("Error in offline login " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (rootArray == null) {
            sendMessage(handler, IFConstants.LOGIN_CONNECT_FAIL, null);
            return;
        }
        IFBaseFSConfig.setCurrentUrl(serverUrl);
        IFBaseFSConfig.setCurrentUser(username);
        IFBaseFSConfig.setCurrentServer(serverId);
        current = this;
        // Offline login has no favourites, so the empty list clears any that were held before.
        setRootList(getNodeChildrenList(rootArray), new ArrayList<IFEntryNode>());
        if (initMainMenu) {
            openMainPage(context);
        }
        // The handler gets LOGIN_SUCCESS whether or not the main page was opened.
        sendMessage(handler, IFConstants.LOGIN_SUCCESS, null);
    }

    /**
     * 离线登录用的服务器记录, 带上目录; 返回它的id
     */
    private int saveOffLineServer(Context context, String rootContent) {
        // Returns 0 when the database call throws, and -1 when the insert fails, since
        // SQLiteDatabase.insert reports failure that way.
        int id = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getCacheDatabase(context);
            // Keeps one row per server URL and user, so a repeat login updates that row instead of
            // adding another.
            cursor = db.query(IFCacheConstants.TABLE_OFFLINE_SERVER, new String[]{"id"},
                    "serverurl = ? and username = ?", new String[]{serverUrl, username}, null, null, null);
            ContentValues values = new ContentValues();
            values.put("name", serverName);
            values.put("userpassword", password);
            // Time is stored as a string of epoch milliseconds.
            values.put("time", String.valueOf(System.currentTimeMillis()));
            if (rootContent != null) {
                values.put("content", rootContent);
            }
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
                db.update(IFCacheConstants.TABLE_OFFLINE_SERVER, values, "id = ?", new String[]{String.valueOf(id)});
            } else {
                // URL and user are written only on insert, because they are the lookup key of an
                // existing row.
                values.put("serverurl", serverUrl);
                values.put("username", username);
                id = (int) db.insert(IFCacheConstants.TABLE_OFFLINE_SERVER, null, values);
            }
        } catch (Exception e) {
            IFLogger.error("Error in save offline server " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * A null handler drops the result silently.
     */
    private static void sendMessage(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }

    /**
     * Maps a login result code to localized text; unknown codes, including LOGIN_CONNECT_FAIL,
     * give the generic connection-failed text.
     */
    public static String getLoginErrorInfo(Message msg, Context context) {
        switch (msg.what) {
            case IFConstants.LOGIN_USER_PASS_WRONG:
                return IFInternationalUtil.getString(context, "fr_login_user_password_wrong");
            case IFConstants.LOGIN_NO_LIC:
                return IFInternationalUtil.getString(context, "fr_contact_administrator");
            case IFConstants.LOGIN_DEVUNSUPPORT:
                return IFInternationalUtil.getString(context, "fr_login_device_unsupported");
            case IFConstants.LOGIN_SERVER_VERSION_LOW:
                return IFInternationalUtil.getString(context, "fr_server_version_low");
            case IFConstants.LOGIN_CANCEL:
                return IFInternationalUtil.getString(context, "fr_login_cancelled");
            case IFConstants.LOGIN_CUSTOM_MSG:
                // obj is the server's errorMsg passed by doLogin; an empty one falls back to the
                // generic text.
                if (msg.obj instanceof String && IFStringUtils.isNotEmpty((String) msg.obj)) {
                    return (String) msg.obj;
                }
                return IFInternationalUtil.getString(context, "fr_connection_failed");
            default:
                return IFInternationalUtil.getString(context, "fr_connection_failed");
        }
    }

    /**
     * 登录请求的参数: 用户, 密码, 设备, 以及集成方附加的 frextra
     */
    public static Map<String, String> getFSLoadParaMaps(Context context, String user, String pass, Bundle frextra) {
        Map<String, String> paras = new HashMap<String, String>();
        // A null user or password is sent as an empty string.
        paras.put("fr_username", user == null ? "" : user);
        paras.put("fr_password", pass == null ? "" : pass);
        paras.put("isMobile", "true");
        paras.put("devname", IFUrlHelper.getDeviceName());
        // The MAC address is added only when a context is available.
        if (context != null) {
            paras.put("macaddress", IFUrlHelper.getLocalMacAddress(context));
        }
        // frextra entries are put last, so a key such as fr_username in frextra overrides the
        // value set above. Null values are skipped, and others are sent via toString().
        if (frextra != null) {
            for (String key : frextra.keySet()) {
                Object value = frextra.get(key);
                if (value != null) {
                    paras.put(key, value.toString());
                }
            }
        }
        return paras;
    }

    /**
     * 服务器版本不低于 7.1.1, 按数字逐段比较
     */
    public static boolean isInUseVersion(String version) {
        // A blank or missing version counts as unsupported.
        if (IFStringUtils.isBlank(version)) {
            return false;
        }
        String[] parts = version.trim().split("\\.");
        String[] lowest = LOWEST_SERVER_VERSION.split("\\.");
        try {
            for (int i = 0; i < lowest.length; i++) {
                // Everything from the first non-digit onward is dropped, so 1-beta reads as 1. A
                // segment with no leading digit becomes empty, and the parse failure marks the
                // version unsupported.
                int value = i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*$", "")) : 0;
                int need = Integer.parseInt(lowest[i]);
                if (value != need) {
                    return value > need;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * 检测服务器并保存: id 为空时新增, 否则修改; 结果按 IFConstants.ADD_* 发给 handler, 成功时 obj 为服务器名
     */
    public static void testServer(final String url, final String id, final String name, final Handler handler, final Context context) {
        // A name used by another record is rejected before any network call, while the record
        // being edited may keep its own name.
        String sameNameId = IFDatabaseDealer.getServerId(context, name);
        if (IFStringUtils.isNotEmpty(sameNameId) && !IFComparatorUtils.equals(sameNameId, id)) {
            sendMessage(handler, IFConstants.ADD_NAME_REPEAT, null);
            return;
        }
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("needVersion", "true");
        IFNetworkHelper.loadTextStringWithWaitDailog(url, IFConstants.OP_FS_MOBILE_MAIN, "isokformobile", paras, new Callback<String>() {
            @Override
            public void load(String result) {
                if (IFStringUtils.isEmpty(result)) {
                    sendMessage(handler, IFConstants.ADD_CONNECT_FAIL, null);
                    return;
                }
                JSONObject data;
                try {
                    data = new JSONObject(result);
                } catch (JSONException e) {
                    sendMessage(handler, IFConstants.ADD_SERVER_VERSION_LOW, null);
                    return;
                }
                if (!isInUseVersion(data.optString("version"))) {
                    sendMessage(handler, IFConstants.ADD_SERVER_VERSION_LOW, null);
                } else if (IFStringUtils.isNotEmpty(data.optString("url"))) {
                    sendMessage(handler, IFConstants.ADD_NO_LIC, null);
                } else {
                    // The record is saved only after the version and licence checks pass, and on
                    // success the handler's obj carries the name.
                    if (IFStringUtils.isEmpty(id)) {
                        IFDatabaseDealer.insertServerInfo(context, name, url);
                    } else {
                        IFDatabaseDealer.modifyServerInfo(context, id, name, url);
                    }
                    sendMessage(handler, IFConstants.ADD_TEST_SUCESS, name);
                }
            }

            @Override
            public void loadFail() {
                sendMessage(handler, IFConstants.ADD_CONNECT_FAIL, null);
            }
        }, context);
    }

    /**
     * 当前服务器是否连得上
     */
    public static void testServerConnection(final Callback<String> callback) {
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("needVersion", "true");
        // Uses the URL of the current session from IFBaseFSConfig, not any record's serverUrl.
        IFNetworkHelper.loadTextString(IFBaseFSConfig.getCurrentUrl(), IFConstants.OP_FS_MOBILE_MAIN, "isokformobile", paras, new Callback<String>() {
            @Override
            public void load(String result) {
                if (callback == null) {
                    return;
                }
                // An empty reply is passed on as a failure, and with a null callback the result is
                // ignored.
                if (IFStringUtils.isEmpty(result)) {
                    callback.loadFail();
                } else {
                    callback.load(result);
                }
            }

            @Override
            public void loadFail() {
                if (callback != null) {
                    callback.loadFail();
                }
            }
        });
    }

    /**
     * 加载根目录和收藏, 成功后打开主页面(openMainMenu), handler 收到 0; 失败收到连接失败
     */
    public static void showRootList(final Context context, final Handler handler, final boolean openMainMenu) {
        loadRootList(context, new Callback<String>() {
            @Override
            public void load(String rootContent) {
                // LOGIN_SUCCESS is sent after startActivity has been called for the main page.
                if (openMainMenu) {
                    openMainPage(context);
                }
                sendMessage(handler, IFConstants.LOGIN_SUCCESS, null);
            }

            @Override
            public void loadFail() {
                sendMessage(handler, IFConstants.LOGIN_CONNECT_FAIL, null);
            }
        });
    }

    /**
     * 重新加载根目录和收藏, handler 收到 IFConstants.REFRESH_SUCCESS 或 REFRESH_FAILED
     */
    public static void refreshRootList(final Context context, final Handler handler) {
        // Offline mode fails at once without a network call.
        if (IFAppConfig.isOffLine) {
            sendMessage(handler, IFConstants.REFRESH_FAILED, null);
            return;
        }
        loadRootList(context, new Callback<String>() {
            @Override
            public void load(String rootContent) {
                sendMessage(handler, IFConstants.REFRESH_SUCCESS, null);
            }

            @Override
            public void loadFail() {
                sendMessage(handler, IFConstants.REFRESH_FAILED, null);
            }
        });
    }

    /**
     * Loads the roots first, then the favourites, so the callback fires once, after both requests,
     * with the root JSON text.
     */
    private static void loadRootList(final Context context, final Callback<String> callback) {
        Map<String, String> paras = new HashMap<String, String>();
        paras.put(IFConstants.OP_ID, "-1");
        IFNetworkHelper.loadJSONArrayAsync(IFBaseFSConfig.getCurrentUrl(), IFConstants.OP_FS_MAIN, "module_getrootreports", paras, new Callback<JSONArray>() {
            @Override
            public void load(final JSONArray rootArray) {
                // A null root array fails the whole load.
                if (rootArray == null) {
                    callback.loadFail();
                    return;
                }
                final List<IFEntryNode> rootList = getNodeChildrenList(rootArray);
                IFNetworkHelper.loadJSONArrayAsync(IFBaseFSConfig.getCurrentUrl(), IFConstants.OP_FS_MAIN, "module_getfavorite", null, new Callback<JSONArray>() {
                    @Override
                    public void load(JSONArray favoriteArray) {
                        onRootListLoaded(context, rootArray, rootList, getFavoriteList(favoriteArray), callback);
                    }

                    @Override
                    public void loadFail() {
                        // A favourites failure still completes the load, just with no favourites.
                        onRootListLoaded(context, rootArray, rootList, new ArrayList<IFEntryNode>(), callback);
                    }
                });
            }

            @Override
            public void loadFail() {
                callback.loadFail();
            }
        });
    }

    private static void onRootListLoaded(Context context, JSONArray rootArray, List<IFEntryNode> rootList,
                                         List<IFEntryNode> favoriteList, Callback<String> callback) {
        // Shared lists are updated first; then the raw root JSON is cached in the current record's
        // offline server row, so a later offline login sees this catalogue.
        setRootList(rootList, favoriteList);
        if (context != null) {
            // The shared current record, set by onLoginSuccess during a login, receives the new
            // cache row id.
            IFLoginInfo info = getInstance(context);
            info.cacheServerID = info.saveOffLineServer(context, rootArray.toString());
            // 目录刷新的时间按服务器和用户保存
            context.getSharedPreferences(IFBaseFSConfig.getCurrentServer() + IFBaseFSConfig.getCurrentUser(), Context.MODE_PRIVATE)
                    .edit().putLong("refreshTime", System.currentTimeMillis()).commit();
        }
        // The callback gets the same JSON text that was cached.
        callback.load(rootArray.toString());
    }

    /**
     * 已打开的页面持有同一个列表, 所以在原列表上替换内容
     */
    private static void setRootList(List<IFEntryNode> rootList, List<IFEntryNode> favoriteList) {
        // the nodes an outside app added on the folder (IFOEMUtils.addNodeOnFolder) follow the server's roots
        rootList.addAll(IFOEMConstants.getNodesOnFolder());
        // On the first load there is no shared list yet, so rootList itself becomes it; rootList
        // already carries the OEM nodes added above.
        List<IFEntryNode> rootData = IFLocalHistory.getRootData();
        if (rootData == null) {
            IFLocalHistory.setRootData(rootList);
        } else {
            rootData.clear();
            rootData.addAll(rootList);
        }
        // Favourites are replaced wholesale, so an empty list leaves none.
        IFLocalHistory.getFavourite().clear();
        for (IFEntryNode node : favoriteList) {
            IFLocalHistory.addFavourite(node);
        }
    }

    /**
     * Each favourite wraps its catalogue node in entry. Items without one are skipped, and the
     * favourite's own id becomes the node's favoriteid.
     */
    private static List<IFEntryNode> getFavoriteList(JSONArray favoriteArray) {
        List<IFEntryNode> list = new ArrayList<IFEntryNode>();
        int size = favoriteArray == null ? 0 : favoriteArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject favorite = favoriteArray.optJSONObject(i);
            JSONObject entry = favorite == null ? null : favorite.optJSONObject("entry");
            if (entry != null) {
                IFEntryNode node = createNode(entry);
                node.setFavoriteid(favorite.optInt("id"));
                list.add(node);
            }
        }
        return list;
    }

    /**
     * 主页面由登录打开; 按名字找, 登录不必随主页面一起编译
     */
    private static void openMainPage(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, IFDeviceUtils.isPad() ? MAIN_PAGE_PAD : MAIN_PAGE);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 目录节点: id, text, mobileCoverId, url, type(IFNodeType), nodeicon(cpr/cpt/frm), showType(write为填报), ChildNodes
     */
    public static List<IFEntryNode> getNodeChildrenList(JSONArray array) {
        // A null array gives an empty list, and items that are not objects are skipped; recursion
        // through createNode builds the whole tree depth-first.
        List<IFEntryNode> list = new ArrayList<IFEntryNode>();
        int size = array == null ? 0 : array.length();
        for (int i = 0; i < size; i++) {
            JSONObject nodeObj = array.optJSONObject(i);
            if (nodeObj != null) {
                list.add(createNode(nodeObj));
            }
        }
        return list;
    }

    private static IFEntryNode createNode(JSONObject nodeObj) {
        IFEntryNode node = new IFEntryNode();
        node.setId(nodeObj.optString("id"));
        node.setText(nodeObj.optString("text"));
        node.setMobileCoverId(nodeObj.optString("mobileCoverId"));
        node.setUrl(nodeObj.optString("url"));
        node.setType(getContentType(nodeObj));
        node.setShowType(getReportNodeShowType(nodeObj));
        node.setNodeJSON(nodeObj.toString());
        // A missing ChildNodes array gives an empty child list, which ends the recursion.
        node.setChildNodes(getNodeChildrenList(nodeObj.optJSONArray("ChildNodes")));
        return node;
    }

    public static int getContentType(JSONObject nodeObj) {
        // A missing type becomes IFConstants.NULL before being combined with the nodeicon string.
        return IFNodeType.makeNodeTypeInt(nodeObj.optInt("type", IFConstants.NULL), nodeObj.optString("nodeicon"));
    }

    public static IFReportShowType getReportNodeShowType(JSONObject nodeObj) {
        return IFReportShowType.parseSring(nodeObj.optString("showType"));
    }

    /**
     * 服务器设置的主页, 作为一个链接节点
     */
    public static IFEntryNode getHomeEntryNode() {
        // Reads the static current record and returns null before any login or when the server
        // sent no homepage.
        if (current == null || IFStringUtils.isEmpty(current.homePageUrl)) {
            return null;
        }
        IFEntryNode node = new IFEntryNode();
        // The homepage URL doubles as the node id.
        node.setId(current.homePageUrl);
        node.setText(IFInternationalUtil.getString("fr_homepage"));
        node.setUrl(current.homePageUrl);
        node.setType(IFNodeType.URL.toInt());
        node.setPositionType(IFEntryNode.POSITION_HOME);
        return node;
    }

    // ---- 离线缓存: fine.db 中按服务器(cacheServerID), 用户, 模板保存的内容 ----

    private static IFCacheProducer cacheProducer;
    /**
     * The producer is kept per application context, and getCacheDatabase rebuilds it when that
     * context changes.
     */
    private static Context cacheProducerContext;

    /**
     * Synchronized so concurrent callers cannot build two producers at once; it always opens a
     * writable database.
     */
    private static synchronized SQLiteDatabase getCacheDatabase(Context context) {
        Context appContext = context.getApplicationContext();
        if (cacheProducer == null || cacheProducerContext != appContext) {
            cacheProducer = new IFCacheProducer(appContext);
            cacheProducerContext = appContext;
        }
        return cacheProducer.getWritableDatabase();
    }

    /**
     * Every cache method takes the device context from IFContextHelper and does nothing, or
     * returns null or -1, when it is not set.
     */
    private static Context getCacheContext() {
        return IFContextHelper.getDeviceContext();
    }

    /**
     * 模板在 fr_offline_entry_info 中的id, 没有时新建一行
     */
    public static int getEntryInfoIdInTable(String entryId) {
        Context context = getCacheContext();
        if (context == null) {
            return -1;
        }
        IFLoginInfo info = getInstance(context);
        // Rows are keyed by the current record's cacheServerID and user plus the template id, so
        // each user on each server has separate cache rows.
        String[] args = new String[]{String.valueOf(info.cacheServerID), info.username, entryId};
        int id = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getCacheDatabase(context);
            cursor = db.query(IFCacheConstants.TABLE_OFFLINE_ENTRYINFO, new String[]{"id"},
                    "serverid = ? and username = ? and entryid = ?", args, null, null, null);
            // A missing row is created so callers can update it right away; -1 is returned when
            // the query or insert fails.
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            } else {
                ContentValues values = new ContentValues();
                values.put("serverid", args[0]);
                values.put("username", args[1]);
                values.put("entryid", args[2]);
                id = (int) db.insert(IFCacheConstants.TABLE_OFFLINE_ENTRYINFO, null, values);
            }
        } catch (Exception e) {
            IFLogger.error("Error in read offline entry " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    public static void cacheEntryInfoContentValueJSON(String entryId, JSONObject data) {
        updateEntryInfo(entryId, "content", data);
    }

    public static void cacheEntryInfoShowValueJSON(String entryId, JSONObject data) {
        updateEntryInfo(entryId, "showvalue", data);
    }

    public static JSONObject getEntryInfoShowValue(String entryId) {
        return queryEntryInfo(entryId, "showvalue");
    }

    public static JSONObject getEntryInfoContentValue(String entryId) {
        return queryEntryInfo(entryId, "content");
    }

    /**
     * Goes through getEntryInfoIdInTable, so reading a template that was never cached creates an
     * empty row and returns null.
     */
    private static JSONObject queryEntryInfo(String entryId, String column) {
        Context context = getCacheContext();
        if (context == null) {
            return null;
        }
        return queryJSON(context, IFCacheConstants.TABLE_OFFLINE_ENTRYINFO, column, "id = ?",
                new String[]{String.valueOf(getEntryInfoIdInTable(entryId))});
    }

    public static void cacheReportPageNumberJSON(String entryId, int pageNumber, JSONObject data) {
        Context context = getCacheContext();
        // Nothing is written without a device context or when data is null; errors are logged, not
        // thrown.
        if (context == null || data == null) {
            return;
        }
        String[] args = new String[]{String.valueOf(getEntryInfoIdInTable(entryId)), String.valueOf(pageNumber)};
        try {
            SQLiteDatabase db = getCacheDatabase(context);
            // Deleting before inserting keeps one row per template and page number.
            db.delete(IFCacheConstants.TABLE_OFFLINE_PAGE_CONTENT, "entryinfoid = ? and pagenumber = ?", args);
            ContentValues values = new ContentValues();
            values.put("entryinfoid", args[0]);
            values.put("pagenumber", args[1]);
            values.put("content", data.toString());
            values.put("time", String.valueOf(System.currentTimeMillis()));
            db.insert(IFCacheConstants.TABLE_OFFLINE_PAGE_CONTENT, null, values);
        } catch (Exception e) {
            IFLogger.error("Error in cache report page " + e.getMessage());
        }
    }

    public static JSONObject getReportPageNumberJSON(String entryId, int pageNumber) {
        Context context = getCacheContext();
        if (context == null) {
            return null;
        }
        return queryJSON(context, IFCacheConstants.TABLE_OFFLINE_PAGE_CONTENT, "content", "entryinfoid = ? and pagenumber = ?",
                new String[]{String.valueOf(getEntryInfoIdInTable(entryId)), String.valueOf(pageNumber)});
    }

    private static void updateEntryInfo(String entryId, String column, JSONObject data) {
        Context context = getCacheContext();
        if (context == null || data == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(column, data.toString());
        try {
            // This is an update, not an insert: the row exists because getEntryInfoIdInTable,
            // evaluated for the where arguments, creates it if missing.
            getCacheDatabase(context).update(IFCacheConstants.TABLE_OFFLINE_ENTRYINFO, values, "id = ?",
                    new String[]{String.valueOf(getEntryInfoIdInTable(entryId))});
        } catch (Exception e) {
            IFLogger.error("Error in cache entry " + e.getMessage());
        }
    }

    /**
     * Returns null when there is no row, the value is empty, or the text is not a valid JSON
     * object; errors are logged, not thrown.
     */
    private static JSONObject queryJSON(Context context, String table, String column, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = getCacheDatabase(context).query(table, new String[]{column}, selection, args, null, null, null);
            if (cursor.moveToFirst() && IFStringUtils.isNotEmpty(cursor.getString(0))) {
                return new JSONObject(cursor.getString(0));
            }
        } catch (Exception e) {
            IFLogger.error("Error in read offline cache " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor.
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(serverUrl);
        dest.writeString(serverType);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeBundle(frextra);
        dest.writeInt(cacheServerID);
        dest.writeInt(autoLoginExpireTime);
        dest.writeString(homePageUrl);
    }
}

/*
 * Gives an embedding app one static entry point to the report server: logging in, managing saved
 * servers, loading the report tree and favorites, opening report pages and caching reports for
 * offline use. Login paths first record the URL and user in IFBaseFSConfig and the IFLoginInfo
 * singleton, then send a request through IFNetworkHelper, and save server info only once the
 * response passes isLoginSuccess. Later calls such as loadReportTree, loadFavorites, changePasswd
 * and logout read the server address from IFBaseFSConfig.getCurrentUrl, so a login or
 * cacheServerInfo must come first. Server records are kept through IFDatabaseDealer, and failures
 * are reported with short toasts.
 */
package com.fr.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.IFAppManager;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.IFNodeType;
import com.fr.android.app.IFOptionsHelper;
import com.fr.android.app.activity.IFServerPage;
import com.fr.android.app.activity.IFServerPage4Pad;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.app.offline.ui.IFTempStoragePage;
import com.fr.android.app.offline.ui.IFTempStoragePage4Pad;
import com.fr.android.app.offline.utils.IFTempCacheReport;
import com.fr.android.app.offline.utils.IFTempDownUtils;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.app.utils.IFUrlHelper;
import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.CallBackListener;
import com.fr.android.ifbase.IFAppConstants;
import com.fr.android.ifbase.IFCacheDownCallBack;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFNetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 嵌入SDK,与移动平台交互类
 */
public class IFIntegrationUtils {

    //serverUrl 服务器地址
    //userName 用户名
    //password 密码
    //loadCallBack json回调
    public static void logInto(Context context, String serverUrl, String userName, String password, Callback<JSONObject> loadCallBack) {
        // Delegates with no extra bundle; the next overload then supplies an empty server name, so
        // logins made this way are saved without a display name.
        logInto(context, serverUrl, userName, password, null, loadCallBack);
    }

    //frextra Extra数据
    public static void logInto(final Context context, final String serverUrl,
                               final String userName, final String password, Bundle frextra, Callback<JSONObject> loadCallBack) {
        logInto(context, "", serverUrl, userName, password, frextra, loadCallBack);
    }

    public static void cacheServerInfo(Context context, final String serverName, final String serverUrl,
                                       final String userName, final String password) {
        cacheServerInfo(context, serverName, serverUrl, userName, password, null);
    }

    public static void cacheServerInfo(Context context, final String serverName, final String serverUrl,
                                       final String userName, final String password, final Bundle frextra) {
        // Stores the server and user without contacting the server: the current URL, the user and
        // the server id resolved from url and name go into IFBaseFSConfig, and the credentials and
        // extra bundle are saved through IFLoginInfo.
        IFBaseFSConfig.setCurrentUrl(serverUrl);
        IFBaseFSConfig.setCurrentUser(userName);
        IFBaseFSConfig.setCurrentServer(IFWelcome.getSelectServerID(serverUrl, serverName, context));
        final IFLoginInfo loginInfo = IFLoginInfo.getInstance(context);
        if(loginInfo != null) {
            loginInfo.setServerUrl(serverUrl);
            loginInfo.setServerName(serverName);
            loginInfo.setUsername(userName);
            loginInfo.setPassword(password);
            loginInfo.setFrextra(frextra);
            loginInfo.openAndSaveServerInfo(context);
        }


    }

    public static void logInto(final Context context, final String serverName, final String serverUrl,
                               final String userName, final String password, final Bundle frextra, final Callback<JSONObject> loadCallBack) {
        // The current URL is set before the request, whatever its outcome. The credentials are put
        // into IFLoginInfo right away but are written by openAndSaveServerInfo only in the success
        // branch.
        IFBaseFSConfig.setCurrentUrl(serverUrl);

        final IFLoginInfo loginInfo = IFLoginInfo.getInstance(context);
        if (loginInfo != null) {
            loginInfo.setServerName(serverName);
            loginInfo.setServerUrl(serverUrl);
            loginInfo.setUsername(userName);
            loginInfo.setPassword(password);
            loginInfo.setFrextra(frextra);
        }

        // Request parameters are built from the user, password and extra bundle by IFLoginInfo,
        // and the request runs with a waiting dialog shown on the given context.
        final Map<String, String> paraMaps = IFLoginInfo.getFSLoadParaMaps(context, userName, password, frextra);
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(serverUrl, "fs_mobile_main", "login", paraMaps, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                // A response that arrives but fails isLoginSuccess is reported to the caller as
                // loadFail, the same as a network failure, so the caller cannot tell the two
                // apart.
                if (isLoginSuccess(data)) {
                    loginInfo.openAndSaveServerInfo(context);
                    if (loadCallBack != null) {
                        loadCallBack.load(data);
                    }
                } else {
                    if (loadCallBack != null) {
                        loadCallBack.loadFail();
                    }
                }
            }

            @Override
            public void loadFail() {
                if (loadCallBack != null) {
                    loadCallBack.loadFail();
                }
            }
        }, context);
    }

    private static boolean isLoginSuccess(JSONObject data) {
        // Accepts a response only if it is non-null, carries a version IFLoginInfo accepts, has
        // devunsupport and fail false or absent, has no errorMsg text, and has no non-empty url
        // field. Missing keys pass, since optString gives an empty string and optBoolean gives
        // false; e.g. {"version": v, "url": ""} with an accepted v succeeds, while the same with a
        // non-empty url fails.
        if(data != null && IFLoginInfo.isInUseVersion(data.optString("version")) && !data.optBoolean("devunsupport") &&
                !IFStringUtils.isNotEmpty(data.optString("errorMsg")) &&
                !(data.has("url") && IFStringUtils.isNotEmpty(data.optString("url"))) && !data.optBoolean("fail")) {
            return true;
        }
        return false;
    }

    public static void downloadAndCacheReport(Context context, String reportPath,
                                              Map<String, String> parameters, String cacheName, IFCacheDownCallBack callBackListener) {
        // A null or empty path returns without calling the callback at all. The given parameter
        // map is changed in place: op and reportlet are written over any entries the caller put
        // under those keys.
        if (IFStringUtils.isEmpty(reportPath)) {
            return;
        }
        List<IFTempCacheReport> cacheReport = new ArrayList<IFTempCacheReport>();
        if (parameters == null) {
            parameters = new HashMap<String, String>();
        }
        parameters.put("op", "write");
        parameters.put("reportlet", reportPath);
        cacheReport.add(new IFTempCacheReport(reportPath, parameters, cacheName));
        IFTempDownUtils.doOneKeyDownload(context, cacheReport, callBackListener);
    }

    /**
     * cacheReports 每一项的数据格式:
     * {
     *   "reportPath" : 模板路径,
     *   "cacheName" : 缓存名称,
     *   "parameters" : { 参数名 : 参数值, ... }
     * }
     */
    public static void downloadAndCacheReports(Context context, JSONArray cacheReports,
                                               IFCacheDownCallBack callBackListener) {
        // A null or empty array returns without starting a download or calling the callback.
        if (cacheReports == null || cacheReports.length() == 0) {
            return;
        }
        IFTempDownUtils.doOneKeyDownload(context, createUpdateList(cacheReports), callBackListener);
    }

    private static List<IFTempCacheReport> createUpdateList(JSONArray cacheReports) {
        // Builds one IFTempCacheReport per JSON object; elements that are not objects are skipped,
        // and a missing reportPath or cacheName becomes an empty string. Unlike
        // downloadAndCacheReport, op and reportlet are put first and the parameters entries
        // afterwards, so an entry named op or reportlet replaces them; e.g.
        // {"reportPath":"a.cpt","parameters":{"op":"view"}} yields op=view, reportlet=a.cpt.
        List<IFTempCacheReport> list = new ArrayList<IFTempCacheReport>();

        int size = cacheReports == null ? 0 : cacheReports.length();
        for (int i = 0; i < size; i++) {
            JSONObject report = cacheReports.optJSONObject(i);
            if (report == null) {
                continue;
            }
            String reportPath = report.optString("reportPath");
            String cacheName = report.optString("cacheName");
            Map<String, String> map = new HashMap<String, String>();
            map.put("op", "write");
            map.put("reportlet", reportPath);
            JSONObject parameters = report.optJSONObject("parameters");
            if (parameters != null) {
                Iterator<?> iterator = parameters.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = parameters.optString(key);
                    map.put(key, value);
                }
            }
            list.add(new IFTempCacheReport(reportPath, map, cacheName));
        }
        return list;
    }

    public static void loadCacheReportView(Context context) {
        // Opens the list of cached reports, choosing the pad or phone page with
        // IFDeviceUtils.isPad; a null context does nothing.
        if (context != null) {
            Intent intent = new Intent();
            if (IFDeviceUtils.isPad()) {
                intent.setClass(context, IFTempStoragePage4Pad.class);
            } else {
                intent.setClass(context, IFTempStoragePage.class);
            }
            context.startActivity(intent);
        }
    }

    //获取根目录树时调用
    /**
     * EntryNode
     */
    public static void loadReportTree(Context context, final Callback<List<IFEntryNode>> getTreeCallback) {
        Map<String, String> others = new HashMap<String, String>();
        // Asks for the children of id -1 as the root level; the text response is turned into nodes
        // by getAllEntryNodes before the callback sees it.
        others.put("id", "-1");

        IFNetworkHelper.loadTextStringWithWaitingDailog(IFBaseFSConfig.getCurrentUrl(), "fs_main",
                "module_getrootreports", others, new Callback<String>() {

            @Override
            public void load(String data) {
                //加载根目录树
                if (getTreeCallback != null) {
                    getTreeCallback.load(getAllEntryNodes(data));
                }
            }

            @Override
            public void loadFail() {
                if (getTreeCallback != null) {
                    getTreeCallback.loadFail();
                }
            }
        }, context);
    }


    /**
     * 收藏接口
     */
    public static void loadFavorites(final Callback<List<IFEntryNode>> loadFavoritesCallBack) {
        // Runs without a context, so unlike loadReportTree no waiting dialog is shown. Each
        // element's own id becomes the favorite id, while the node id, text, cover id and types
        // come from its entry object; elements without an entry object are dropped.
        IFNetworkHelper.loadJSONArrayAsync(IFBaseFSConfig.getCurrentUrl(), "fs_main",
                "module_getfavorite", null, new Callback<JSONArray>() {

            @Override
            public void load(JSONArray data) {
                final List<IFEntryNode> list = new ArrayList<IFEntryNode>();
                if (data != null) {
                    int size = data.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = data.optJSONObject(i);
                        if (tmp == null) {
                            continue;
                        }
                        JSONObject nodeObj = tmp.optJSONObject("entry");
                        if (nodeObj != null) {
                            IFEntryNode node = new IFEntryNode();
                            node.setFavoriteid(tmp.optInt("id"));//收藏id！
                            node.setId(nodeObj.optString("id"));//node的id
                            node.setText(nodeObj.optString("text"));
                            node.setMobileCoverId(nodeObj.optString("mobileCoverId"));
                            node.setType(IFLoginInfo.getContentType(nodeObj));
                            node.setShowType(IFLoginInfo.getReportNodeShowType(nodeObj));

                            // Only type 3 nodes get a url from the entry object.
                            if (3 == node.getType()) {
                                node.setUrl(nodeObj.optString("url"));
                            }
                            list.add(node);
                        }
                    }
                }

                if (loadFavoritesCallBack != null) {
                    loadFavoritesCallBack.load(list);
                }
            }

            @Override
            public void loadFail() {
                if (loadFavoritesCallBack != null) {
                    loadFavoritesCallBack.loadFail();
                }
            }
        });
    }



    //根节点过滤 fs_main->module_getrootreports
    private static List<IFEntryNode> getAllEntryNodes(String data){
        // Text that is not a JSON array is treated as an empty array, so a bad response yields an
        // empty list rather than an exception.
        JSONArray dataArray = null;
        try{
            dataArray = new JSONArray(data);
        }catch (JSONException e){
            dataArray = new JSONArray();
        }
        final JSONArray finalDataArray = dataArray;
        List<IFEntryNode> rootList = new ArrayList<IFEntryNode>();
        try{
            JSONObject itObjects = null;
            // Clears the nodeicon of every node whose icon is cpr, changing the array in place
            // before the list is built. Any exception stops this pass and is only logged, leaving
            // later nodes unchanged.
            for(int j=0; j<finalDataArray.length(); j++){
                itObjects = finalDataArray.optJSONObject(j);
                if(IFComparatorUtils.equals(itObjects.optString("nodeicon"), "cpr")){
                    finalDataArray.optJSONObject(j).put("nodeicon", "");
                }
            }
        }catch (Exception e){
            IFLogger.error("Error int root filtering *.png " + e.getMessage());
        }

        // If building the children list fails, the empty list made above is returned instead.
        try{
            rootList = IFLoginInfo.getNodeChildrenList(finalDataArray);
        }catch (Exception e){
            IFLogger.error("Error in filter rootlist " + e.getMessage());
        }
        return rootList;
    }

    /**
     *  加载树节点内容
     */
    public static void loadEntryView(Context mContext, IFEntryNode node) {
        if (mContext == null || node == null) {
            return;
        }

        String url = node.getUrl();
        // IFNodeType picks the activity from the node type and url; a null result means the method
        // returns without starting anything.
        Class clazz = IFNodeType.class4Activity(node.getType(), url);
        // 文件夹等没有可打开的页面
        if (clazz == null) {
            return;
        }
        final Intent intent = new Intent(mContext, clazz);
        if (IFStringUtils.isNotEmpty(url)) {
            //特殊字符处理
            intent.putExtra("url", IFUrlHelper.dealWithUrlBySpecialChart(node.getUrl()));
        }
        // normalLink is always set to true, and the node itself travels in the intent alongside
        // the url.
        intent.putExtra("normalLink", true);
        intent.putExtra("node", node);
        mContext.startActivity(intent);
    }

    /**
     * 直接负责登录并转页面
     * @param context 用户的上下文
     * @param userName
     * @param password
     * @param title
     */
    public static void loginWithoutWelcome(final Context context, final String serverUrl,
                                              final String userName, final String password, final String title){
        loginWithoutWelcome(context, serverUrl, userName, password, title, null);
    }

    public static void loginWithoutWelcome(final Context context,final
                                               String serverUrl,final String userName,final String password,final String title,final Bundle frextra){
        // With a missing user name or password no login is tried. The server page, pad or phone
        // per IFContextManager.isPad, opens with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance
        // in the task comes to the top and the activities above it are finished.
        if(IFStringUtils.isEmpty(userName) || IFStringUtils.isEmpty(password)) {
            Intent intent = new Intent();
            if (IFContextManager.isPad()) {
                intent.setClass(context, IFServerPage4Pad.class);
            } else {
                intent.setClass(context, IFServerPage.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            IFOptionsHelper.setCustomOptions(true);//自定义内置选项：自定义URL
            // The handler is built without a looper argument, so it binds to the calling thread's
            // looper; this method must run on a thread that has one, such as the main thread.
            IFLoginInfo.getInstance(context).loginWithoutWelcome(context, serverUrl, userName, password, title, frextra, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == IFConstants.LOGIN_SUCCESS) {
                        //成功时，界面内部处理
                    } else if (msg.what == IFConstants.LOGIN_CONNECT_FAIL) {
                        //进入离线弹窗
                        IFUIHelper.showOfflineOperation(context, new CallBackListener() {
                            @Override
                            public void callBack() {
                                // The retry from the offline dialog passes a null handler, so its
                                // outcome reaches no handler here.
                                IFLoginInfo.getInstance(context).loginWithoutWelcome(context, serverUrl, userName, password, title, frextra, null);
                            }
                        });
                    } else {
                        IFUIMessager.toast(context,IFLoginInfo.getLoginErrorInfo(msg,context),IFUIConstants.TOAST_LENGTH_SHORT);
                    }
                }
            });
        }
    }
    /**
     * 登出系统
     */
    public static void logout() {
        // The logout request is sent with no callback and IFAppManager is released right after,
        // without waiting for the server to answer.
        IFNetworkHelper.loadTextString(IFBaseFSConfig.getCurrentUrl(), "fs_load",
                "logout", null, null);
        IFAppManager.release();
    }

    public static void changePasswd(Context context, String oldPasswd, String newPasswd,
                                    final Callback<String> successCallback, final Callback<String> failureCallback) {
        Map<String, String> others = new HashMap<String, String>();
        others.put("oldp", oldPasswd);
        others.put("np", newPasswd);
        IFNetworkHelper.loadTextStringWithWaitDailog(IFBaseFSConfig.getCurrentUrl(),
                "fs_main", "user_changepw", others, new Callback<String>() {
            @Override
            public void load(String s) {
                // Only a JSON body with success true counts as success. A JSON body without it, or
                // a body that is not JSON, goes to failureCallback with the raw text, and a
                // network failure passes the literal text Network Error.
                try {
                    JSONObject object = new JSONObject(s);
                    boolean isSuccess = object.optBoolean("success");
                    if (isSuccess) {
                        successCallback.load(s);
                    } else {
                        failureCallback.load(s);
                    }
                } catch (JSONException e) {
                    failureCallback.load(s);
                }
            }

            @Override
            public void loadFail() {
                failureCallback.load("Network Error");
            }
        }, context);
    }

    /**
     *  校验服务器后添加服务器，并保存用户信息
     * @param context 用户上下文
     * @param serverName 用户自定义服务器名称
     * @param serverUrl  服务器地址
     * @param userName 服务器用户名称
     * @param password 密码
     * @param userEditable
     */
    public static void addServerWithCheck(final Context context,final String serverName,final String serverUrl,final String userName,
                                          final String password, final boolean userEditable){
        // The check request completes asynchronously, so the user info is stored in its callback,
        // once the server with this name and url is in the database.
        final Map<String, String> others = new HashMap<String, String>();
        // needVersion asks the check to return a version, which is tested with
        // IFLoginInfo.isInUseVersion before anything is written.
        others.put("needVersion", "true");
        IFNetworkHelper.loadTextStringWithWaitDailog(serverUrl, "fs_mobile_main", "isokformobile", others, new Callback<String>() {
            @Override
            public void load(String string) {
                if(IFStringUtils.isEmpty(string)) {
                    onAddServerConnectFail(context);
                    return;
                }
                try {
                    //JSON检验，检查版本号
                    JSONObject data = new JSONObject(string);
                    String version = data.optString("version");
                    if(IFLoginInfo.isInUseVersion(version)) {
                        // An existing server name only shows a toast and does not stop the flow:
                        // the id lookup below still runs with this name and url, so the user can
                        // be attached to an existing record that matches both.
                        if (IFDatabaseDealer.isServerExists(context, serverName)) {
                            onAddServerExisted(context);
                        }else if(userEditable){
                            IFDatabaseDealer.insertServerInfo(context, serverName, serverUrl);
                        }else{
                            IFDatabaseDealer.insertConstantServerInfo(context,serverName,serverUrl);
                        }
                        String serverID = IFDatabaseDealer.getServerId(context, serverName, serverUrl);
                        // User info is stored only when a user name was given and a server id was
                        // found; the four-argument overload passes null and so adds no user.
                        if(userName != null && IFStringUtils.isNotEmpty(serverID)){
                            IFDatabaseDealer.insertUserInfo(context, userName ,password, serverID);
                        }
                    } else{
                        onAddServerVersionFail(context);
                    }
                } catch (Exception e) {
                    // The response was already checked as non-empty, so any exception here,
                    // including text that is not JSON, shows the version toast.
                    if(IFStringUtils.isNotEmpty(string)) {
                        onAddServerVersionFail(context);
                    }
                    IFLogger.error(e.getMessage());
                }

            }

            @Override
            public void loadFail() {
                onAddServerConnectFail(context);
            }
        }, context);
    }

    public static void addServerWithCheck(final Context context, final String serverName, final String serverUrl, final boolean userEditable) {
        addServerWithCheck(context, serverName, serverUrl, null, null, userEditable);
    }

    /**
     * 添加服务器，并保存用户信息
     *
     * @param context
     * @param serverName
     * @param serverUrl
     * @param userName
     * @param password
     */
    public static void addServerWithName(final Context context, final String serverName, final String serverUrl, final String userName,
                                   final String password) {
        // Defaults to an editable server.
        addServerWithName(context, serverName, serverUrl, userName, password, true);
    }

    public static void addServerWithName(final Context context, final String serverName, final String serverUrl, final String userName,
                                   final String password, boolean userEditable) {
        addServerWithName(context, serverName, serverUrl, userEditable);
        // The user is attached to whatever id matches name and url, including when the name
        // already existed and no new server was inserted.
        String serverID = IFDatabaseDealer.getServerId(context, serverName, serverUrl);
        if(IFStringUtils.isNotEmpty(serverID)){
            IFDatabaseDealer.insertUserInfo(context, userName ,password, serverID);
        }
    }

    /**
     * 添加服务器，不做连接校验
     * @param context
     * @param serverName 服务器名称
     * @param serverUrl 服务器路径名称
     * @param userEditable
     */
    public static void addServerWithName(final Context context,final String serverName, final String serverUrl,boolean userEditable) {
        // Server names must be unique: a name already in the database shows a toast and nothing is
        // inserted. userEditable chooses between insertServerInfo and insertConstantServerInfo.
        if(IFDatabaseDealer.isServerExists(context, serverName)){ //服务器名称重复
            onAddServerExisted(context);
        }else if(userEditable){
            IFDatabaseDealer.insertServerInfo(context, serverName, serverUrl);
        }else{
            IFDatabaseDealer.insertConstantServerInfo(context,serverName,serverUrl);
        }
    }

    /**
     * 删除服务器
     * @param context 用户上下文
     * @param serverName 服务器自定义显示名称
     * @param serverUrl 与ID匹配验证用
     */
    public static void removeServer(final Context context,String serverName,String serverUrl){
        // Both name and url must match for an id to be found; with no match nothing is deleted.
        String serverID = IFDatabaseDealer.getServerId(context, serverName, serverUrl);
        if(IFStringUtils.isNotEmpty(serverID)){
            IFDatabaseDealer.deleteServerInfo(context, serverID);
        }
    }

    /**
     * 删除指定名称下服务器
     * @param context
     * @param serverName
     */
    public static void removeServer(final Context context,String serverName){
        // Looks the id up by name alone, and deletes nothing when none is found.
        String serverID = IFDatabaseDealer.getServerId(context,serverName);
        if(IFStringUtils.isNotEmpty(serverID)){
            IFDatabaseDealer.deleteServerInfo(context,serverID);
        }
    }

    /**
     * 删除演示服务器
     * @param context
     */
    public static void removeDemoServer(final Context context){
        // Goes through the name-and-url overload, so the demo entry is deleted only if its stored
        // url equals this fixed address.
        removeServer(context, IFAppConstants.DEMO_SERVER_NAME, "http://reportdemo.example:8889/app/ReportServer");
    }

    private static void onAddServerVersionFail(Context context) {
        // Each toast helper returns on a null context and takes its text from a string resource
        // looked up by name through IFResourceUtil. This one uses Toast.LENGTH_LONG, while the
        // other two use LENGTH_SHORT.
        if(context==null){
            return;
        }
        String serverVersionLow = context.getString(IFResourceUtil.getStringId(context, "fr_server_version_low"));
        Toast.makeText(context, serverVersionLow, Toast.LENGTH_LONG).show();
    }

    private static void onAddServerExisted(Context context) {
        if(context==null){
            return;
        }
        String sameServerExists = context.getString(IFResourceUtil.getStringId(context,"fr_same_server_exists"));
        Toast.makeText(context, sameServerExists, Toast.LENGTH_SHORT).show();
    }

    private static void onAddServerConnectFail(Context context) {
        if (context == null){
            return;
        }
        String connectionFailed = context.getString(IFResourceUtil.getStringId(context,"fr_connection_failed"));
        Toast.makeText(context, connectionFailed, Toast.LENGTH_SHORT).show();
    }

}

/*
 * Holds process-wide login and server state as mutable static fields, so every caller reads and
 * writes the same values without any instance or synchronization. The current URL, user, server id
 * and server encoding are set as a login proceeds and read later by request code. The URL setter
 * and getter strip any query part so callers get a base server address.
 */
package com.fr.android;

import com.fr.android.ifbase.IFStringUtils;

/**
 * 相关配置项
 */
public class IFBaseFSConfig {

    //模板服务器端编码
    public static final String DEFAULT_ENCODE = "GBK";

    //模板服务器端编码
    public static String SERVER_ENCODE = DEFAULT_ENCODE;

    //项目名
    private static String projectName = "";

    private static String licMac = "";

    //所属公司
    private static String companyName = "";
    private static String authType;
    //现在是否登录服务器管理员账号

    private static boolean isAdmin;
    private static boolean isTableDateUser;
    //手机当前登录服务器Url
    private static String currentUrl;
    //手机当前服务器的css/js化URL
    private static String staticServerUrl;
    //手机当前选择服务器 ID
    private static String currentServer;
    //手机当前登录 用户名
    private static String currentUser;
    //手机当前连接的服务器mac地址
    private static String currentServerMac;

    /**
     * A null or empty value resets the encoding to the GBK default instead of keeping the previous
     * one, so a server that reports no encoding never keeps another server's value.
     */
    public static void setNetServerEncoding(String encodingVal) {
        if (IFStringUtils.isNotEmpty(encodingVal)) {
            SERVER_ENCODE = encodingVal;
        } else {
            SERVER_ENCODE = DEFAULT_ENCODE;
        }
    }

    public static String getLicMac() {
        return licMac;
    }

    public static void setLicMac(String licMacStr) {
        licMac = licMacStr;
    }

    public static String getCompanyName() {
        return companyName;
    }

    public static void setCompanyName(String companyNameStr) {
        companyName = companyNameStr;
    }

    public static void setAuthType(String authType) {
        IFBaseFSConfig.authType = authType;
    }

    public static boolean isAdmin() {
        return isAdmin;
    }

    public static void setAdmin(boolean isAdmin) {
        IFBaseFSConfig.isAdmin = isAdmin;
    }

    public static boolean isTableDateUser() {
        return isTableDateUser;
    }

    public static void setTableDateUser(boolean isTableDateUser) {
        IFBaseFSConfig.isTableDateUser = isTableDateUser;
    }


    public static String getCurrentUrl() {
        return currentUrl;
    }

    public static void setCurrentUrl(String currentUrl) {
        IFBaseFSConfig.currentUrl = currentUrl;
    }

    public static void setStaticServerUrl(String currentUrl) {
        IFBaseFSConfig.staticServerUrl = currentUrl;
    }

    public static String getStaticServerUrl() {
        return staticServerUrl;
    }

    /**
     * 设置服务器地址，去掉 ? 之后的参数部分
     *
     * @param url 服务器地址
     */
    public static void setBaseServerURL(String url) {
        // A null or empty url is ignored and the stored url stays as it was. A "?" at position 0
        // does not count as a query, so "host/app?op=a" is stored as "host/app" while "?op=a" is
        // stored whole.
        if (IFStringUtils.isNotEmpty(url)) {
            int index = url.indexOf("?");
            if (index > 0) {
                currentUrl = url.substring(0, index);
            } else {
                currentUrl = url;
            }
        }
    }

    public static String getBaseServerURL() {
        // Strips the query again because setCurrentUrl stores its value unmodified; when the
        // stored url is null or empty, the else branch returns that same value through
        // getCurrentUrl.
        if (IFStringUtils.isNotEmpty(currentUrl)) {
            if (currentUrl.indexOf("?") > 0) {
                return currentUrl.substring(0, currentUrl.indexOf("?"));
            } else {
                return currentUrl;
            }
        } else {
            return getCurrentUrl();
        }
    }

    public static String getCurrentServer() {
        return currentServer;
    }

    public static void setCurrentServer(String serverID) {
        currentServer = serverID;
    }

    public static String getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(String currentUser) {
        IFBaseFSConfig.currentUser = currentUser;
    }

    public static void setCurrentServerMac(String currentServerMac) {
        IFBaseFSConfig.currentServerMac = currentServerMac;
    }
}

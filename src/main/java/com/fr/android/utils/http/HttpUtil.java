package com.fr.android.utils.http;

import com.fr.android.base.IFHttpOEM;
import com.fr.android.ifbase.IFStringUtils;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 与报表服务器通信的 HTTP 层: 所有请求共用一份 cookie, 登录的会话 cookie 另存为 appCookie (网页里也会用到)
 */
public class HttpUtil {

    private static final String SESSION_COOKIE = "JSESSIONID";

    private static final int CONNECT_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 60000;

    private static final int BUFFER_SIZE = 4096;

    private static final String ENCODING = "UTF-8";

    /**
     * 当前的会话 cookie
     */
    public static Cookie appCookie = null;

    private static IFHttpOEM httpOEM = null;

    private static CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    private HttpUtil() {
    }

    public static void setHttpOEM(IFHttpOEM oem) {
        httpOEM = oem;
    }

    /**
     * 以表单 (UTF-8) 提交参数, 返回响应的文字; 连接失败或状态码不是2xx时抛出 IOException
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            throw new IOException("Illegal url: " + url, e);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
            Map<String, List<String>> cookies = cookieManager.get(uri, Collections.<String, List<String>>emptyMap());
            for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
                for (String value : entry.getValue()) {
                    connection.addRequestProperty(entry.getKey(), value);
                }
            }
            if (httpOEM != null) {
                httpOEM.dealWithConnection(connection);
            }
            OutputStream out = connection.getOutputStream();
            out.write(encodeParams(params).getBytes(ENCODING));
            out.close();

            int status = connection.getResponseCode();
            cookieManager.put(uri, connection.getHeaderFields());
            keepSessionCookie(uri);
            InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            String text = readText(in);
            if (status < HttpURLConnection.HTTP_OK || status >= HttpURLConnection.HTTP_MULT_CHOICE) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    private static String encodeParams(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), ENCODING));
            }
        }
        return sb.toString();
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(ENCODING);
        } finally {
            in.close();
        }
    }

    private static void keepSessionCookie(URI uri) {
        List<HttpCookie> cookies = cookieManager.getCookieStore().get(uri);
        HttpCookie session = null;
        for (HttpCookie cookie : cookies) {
            if (IFStringUtils.equals(cookie.getName(), SESSION_COOKIE)) {
                session = cookie;
                break;
            }
        }
        if (session == null && !cookies.isEmpty()) {
            session = cookies.get(0);
        }
        if (session != null) {
            BasicClientCookie cookie = new BasicClientCookie(session.getName(), session.getValue());
            cookie.setDomain(IFStringUtils.isEmpty(session.getDomain()) ? uri.getHost() : session.getDomain());
            cookie.setPath(session.getPath());
            appCookie = cookie;
        }
    }
}

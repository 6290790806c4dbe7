package com.fr.android.utils.http;

import com.fr.android.base.IFHttpOEM;
import com.fr.android.ifbase.IFStringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 与报表服务器通信的 HTTP 层: 所有请求共用一个 client, 保存登录的 cookie (appCookie, 网页里也会用到)
 */
public class HttpUtil {

    private static final String SESSION_COOKIE = "JSESSIONID";

    private static final int CONNECT_TIMEOUT = 10000;

    private static final int SOCKET_TIMEOUT = 60000;

    private static final String ENCODING = "UTF-8";

    /**
     * 当前的会话 cookie
     */
    public static Cookie appCookie = null;

    private static IFHttpOEM httpOEM = null;

    private static BasicCookieStore cookieStore = new BasicCookieStore();

    private static CloseableHttpClient httpClient = HttpClients.custom()
            .setDefaultCookieStore(cookieStore)
            .setDefaultRequestConfig(RequestConfig.custom()
                    .setConnectTimeout(CONNECT_TIMEOUT)
                    .setSocketTimeout(SOCKET_TIMEOUT)
                    .build())
            .setMaxConnTotal(20)
            .setMaxConnPerRoute(10)
            .build();

    private HttpUtil() {
    }

    public static void setHttpOEM(IFHttpOEM oem) {
        httpOEM = oem;
    }

    /**
     * 以表单 (UTF-8) 提交参数, 返回响应的文字; 连接失败或状态码不是2xx时抛出 IOException
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        HttpPost post;
        try {
            post = new HttpPost(url);
        } catch (IllegalArgumentException e) {
            throw new IOException("Illegal url: " + url, e);
        }
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        post.setEntity(new UrlEncodedFormEntity(pairs, ENCODING));
        if (httpOEM != null) {
            httpOEM.dealWithRequest(post);
        }
        HttpResponse response = httpClient.execute(post);
        HttpEntity entity = response.getEntity();
        String text = entity == null ? "" : EntityUtils.toString(entity, ENCODING);
        int status = response.getStatusLine().getStatusCode();
        keepSessionCookie();
        if (status < 200 || status >= 300) {
            throw new IOException("HTTP " + status + " from " + url);
        }
        return text;
    }

    private static void keepSessionCookie() {
        List<Cookie> cookies = cookieStore.getCookies();
        for (Cookie cookie : cookies) {
            if (IFStringUtils.equals(cookie.getName(), SESSION_COOKIE)) {
                appCookie = cookie;
                return;
            }
        }
        if (!cookies.isEmpty()) {
            appCookie = cookies.get(0);
        }
    }
}

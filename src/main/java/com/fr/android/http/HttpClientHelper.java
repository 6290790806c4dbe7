package com.fr.android.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 独立的 HttpClient (不带登录的 cookie), 调用方自己设置超时等参数
 */
public class HttpClientHelper {

    private HttpClientHelper() {
    }

    /**
     * 每次返回新的 client, 调用方修改它的参数不影响别处
     */
    @SuppressWarnings("deprecation")
    public static HttpClient getHttpClient() {
        return new DefaultHttpClient();
    }
}

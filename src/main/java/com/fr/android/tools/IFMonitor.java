/*
 * Reports feature usage to a feedback server, once per distinct feature per process. addMonitor
 * builds an IFFeature and passes it to the singleton's addMonitorNode. That method does nothing
 * unless the dev option is on and skips features already recorded. Otherwise it posts the feature,
 * with company, server, device and version fields, from a new thread. The feature is recorded
 * right after the thread starts, without waiting for the post, so a failed post is not retried.
 * DATE_FORMAT2 is also used by the crash handler to stamp report times.
 */
package com.fr.android.tools;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.http.HttpClientHelper;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFVersionInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class IFMonitor {
    public static final String MONITOR_URL = "http://feedback.example:3000/monitor";
    public static final String CRASH_URL = "http://feedback.example:3000/monitor/crash/android";
    /**
     * Shared SimpleDateFormat instances. That class keeps mutable state, so addMonitorNode formats
     * DATE_FORMAT under a lock on the instance.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Created lazily by getInstance. The instance holds no state of its own, because the record of
     * sent features is the static list.
     */
    private static IFMonitor instance = null;

    /**
     * Features already posted in this process. Lookups use IFFeature.equals, so a repeat with
     * equal names is dropped. The list only grows, so each distinct feature keeps one entry for
     * the life of the process.
     */
    private static List<IFFeature> monitorOccurred = new ArrayList<IFFeature>();

    public static IFMonitor getInstance() {
        if (instance == null) {
            instance = new IFMonitor();
        }
        return instance;
    }

    public static void addMonitor(final String mainFeature, final String minorFeature) {
        IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature(mainFeature, minorFeature));
    }

    public void addMonitorNode(final IFFeature feature) {
        // Outside the dev option, nothing is sent and nothing is recorded.
        if (IFVersionInfo.isDevOption()) {//只有在测试包的时候才去请求此服务器
            // contains scans the whole list, so this check takes time linear in the number of
            // features seen.
            if (monitorOccurred.contains(feature)) {
                return;
            }

            new Thread(new Runnable() {
                public void run() {
                    HttpClient httpClient = HttpClientHelper.getHttpClient();

                    //设置超时时间
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
                    // The connect and read timeouts are each 3000 ms.
                    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000);

                    // The setting fr.monitor.url points the posts at another server (the stand-in in tests).
                    HttpPost httpPost = new HttpPost(System.getProperty("fr.monitor.url", MONITOR_URL));
                    List<BasicNameValuePair> params_out = new ArrayList<BasicNameValuePair>();
                    params_out.add(new BasicNameValuePair("__companyname__", IFBaseFSConfig.getCompanyName()));
                    params_out.add(new BasicNameValuePair("__licmac__", IFBaseFSConfig.getLicMac()));
                    params_out.add(new BasicNameValuePair("__name__", feature.getMainFeature()));
                    params_out.add(new BasicNameValuePair("__data__", feature.getMinorFeature()));
                    String time;
                    // Locked because concurrent threads formatting with the shared
                    // SimpleDateFormat could corrupt its internal state.
                    synchronized (DATE_FORMAT) {
                        time = DATE_FORMAT.format(new Date());
                    }
                    params_out.add(new BasicNameValuePair("__time__", time));
                    params_out.add(new BasicNameValuePair("__server__", IFBaseFSConfig.getCurrentUrl()));
                    params_out.add(new BasicNameValuePair("__platform__", IFDeviceUtils.getDeviceName()));
                    params_out.add(new BasicNameValuePair("__type__", IFDeviceUtils.getDeviceType()));
                    params_out.add(new BasicNameValuePair("__appVersion__", IFVersionInfo.getVersionInfo()));
                    params_out.add(new BasicNameValuePair("__macaddress__", IFDeviceUtils.getLocaldeviceId()));
                    try {
                        // Values are URL-encoded as UTF-8, so non-ASCII company or feature names
                        // survive the post.
                        httpPost.setEntity(new UrlEncodedFormEntity(params_out, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        IFLogger.error(e.getMessage());
                    }

                    try {
                        // The response is ignored, and failures are only logged.
                        httpClient.execute(httpPost);
                    } catch (IOException e) {
                        IFLogger.error(e.getMessage());
                    }

                }
            }).start();
            // Recorded as soon as the thread starts, before the post completes. A later call with
            // an equal feature is dropped even while the first post is still in flight.
            monitorOccurred.add(feature);
        }
    }

}

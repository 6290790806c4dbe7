/*
 * Screen shown after a crash. It uploads the crash report and tells the user the app stopped
 * abnormally. onCreate reads the report fields from its intent and hands them to sendErrorTrace,
 * which posts them as a UTF-8 form on a worker thread. It then shows a long toast from a second
 * thread and finishes itself after four seconds. Nothing waits for the upload, which keeps running
 * on its own thread after finish.
 */
package com.fr.android.tools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fr.android.http.HttpClientHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class BugReportActivity extends Activity {

    @Override
    // 用于错误定位 错误定位
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.BLUE);

        setContentView(linearLayout);

        // 获取错误时间
        final String time = getIntent().getStringExtra("time");
        // Any extra that is absent comes back null and is passed on unchanged as a form value.
        final String info = getIntent().getStringExtra("info");
        final String server = getIntent().getStringExtra("server");
        final String platform = getIntent().getStringExtra("platform");
        final String version = getIntent().getStringExtra("version");
        final String macaddress = getIntent().getStringExtra("macaddress");
        final boolean isOutSide = getIntent().getBooleanExtra("outSideLoad", false);// 判断是否加载外部的

        // Started before the toast, so the upload runs while the user reads the message.
        sendErrorTrace(time, info, server, platform, version, macaddress, isOutSide);

        // Toast needs a Looper on its calling thread, so this worker prepares one and keeps
        // looping until the toast has had time to show.
        new Thread() {

            @Override
            public void run() {
                Looper.prepare();
                // The message text is looked up by resource name through IFResourceUtil rather
                // than by a generated id.
                String appAbnormal = BugReportActivity.this.getString(IFResourceUtil
                        .getStringId(BugReportActivity.this, "fr_app_abnormal"));
                Toast.makeText(BugReportActivity.this, appAbnormal, Toast.LENGTH_LONG).show();
                final Looper looper = Looper.myLooper();
                // Quits this thread's looper after 4000 ms, which lets the long toast finish.
                // Quitting also lets loop() below return so the thread can end.
                new Handler(looper).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        looper.quit();
                    }
                }, 4000);
                // Blocks here, dispatching the toast and the delayed quit, until quit runs.
                Looper.loop();
            }
        }.start();

        // Finishes 4000 ms later, which gives the upload thread and the toast time to run without
        // blocking the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 4000);
    }

    /**
     * Each call starts its own thread. An encoding failure or a network error is only logged, and
     * the response is neither read nor checked.
     */
    public void sendErrorTrace(final String time, final String info, final String server, final String platform, final String version, final String macaddress, final boolean isOutSide) {
        new Thread(new Runnable() {

            public void run() {
                HttpClient httpClient = HttpClientHelper.getHttpClient();

                //设置超时时间
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
                // Both the connect and the read timeout are 3000 ms, so an unreachable server ends
                // the thread within seconds.
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000);
                // The setting fr.crash.url points the post at another server (the stand-in in tests).
                HttpPost httpPost = new HttpPost(System.getProperty("fr.crash.url", "http://feedback.example:3000/monitor/crash/android"));
                List<BasicNameValuePair> params_out = new ArrayList<BasicNameValuePair>();
                params_out.add(new BasicNameValuePair("__time__", time));
                params_out.add(new BasicNameValuePair("__server__", server));
                params_out.add(new BasicNameValuePair("__info__", info));
                params_out.add(new BasicNameValuePair("__platform__", platform));
                params_out.add(new BasicNameValuePair("__appVersion__", version));
                params_out.add(new BasicNameValuePair("__macaddress__", macaddress));
                // The __out__ marker is sent only when outSideLoad was true, as
                // LoadUncaughtExceptionHandler reports it.
                if (isOutSide) {
                    params_out.add(new BasicNameValuePair("__out__", "outapk"));
                }

                try {
                    // UTF-8 is given, as IFMonitor passes.
                    httpPost.setEntity(new UrlEncodedFormEntity(params_out, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    IFLogger.error(e.getMessage());
                }

                try {
                    // Runs on this worker thread because Android refuses network access on the
                    // main thread.
                    httpClient.execute(httpPost);
                } catch (IOException e) {
                    IFLogger.error(e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

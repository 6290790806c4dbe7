/*
 * Downloads an update package on a background thread and then opens the system installer for it.
 * onStartCommand starts at most one download at a time. download resolves the package address,
 * which is either the OEM download address or the url field of the version-info reply, and streams
 * the response into the update directory. The resulting file, or null, is posted back to the main
 * thread. There onDownloadFinished reports the failure or launches the installer, and then stops
 * the service.
 */
package com.fr.android.app.activity;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fr.android.app.IFVersionHelper;
import com.fr.android.base.IFOEMConstants;
import com.fr.android.http.HttpClientHelper;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFLogger;
import com.fr.android.app.utils.IFFileDealer;
import com.fr.android.stable.IFUIConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 下载新版本的安装包到更新目录, 下载完成后打开安装界面.
 * 安装包地址: OEM 设置的下载地址, 否则向更新服务器查询(op=versioninfo 返回 {version, url})
 */
public class IFUpdateService extends Service {

    private static final String VERSION_INFO_URL = "http://www.update.example:8889/app/AVServer?op=versioninfo";
    private static final int TIMEOUT = 10000;
    private static final int BUFFER_SIZE = 8192;
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only on the main thread, in onStartCommand and in the posted
     * onDownloadFinished. Start requests that arrive during a download are therefore ignored until
     * the result comes back.
     */
    private boolean downloading = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!downloading) {
            downloading = true;
            IFUIMessager.toast(this, IFInternationalUtil.getString(this, "fr_downloading_update"), IFUIConstants.TOAST_LENGTH_SHORT);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File apk = download();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadFinished(apk);
                        }
                    });
                }
            }).start();
        }
        // The system does not recreate the service after the process is killed, so an interrupted
        // download is not resumed.
        return START_NOT_STICKY;
    }

    private File download() {
        HttpClient httpClient = HttpClientHelper.getHttpClient();
        // Connect and read timeouts are both TIMEOUT milliseconds, ten seconds. They are set on
        // the client's params before the version-info query and the package request.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT);
        OutputStream out = null;
        InputStream in = null;
        try {
            String url = getDownloadUrl(httpClient);
            // An empty address ends the download with null, for example a version-info reply
            // without a url field.
            if (IFStringUtils.isEmpty(url)) {
                return null;
            }
            HttpResponse response = httpClient.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != 200) {
                IFLogger.error("Update download failed: " + response.getStatusLine());
                return null;
            }
            File dir = new File(IFFileDealer.getUpdateDirPath());
            if (!dir.exists() && !dir.mkdirs()) {
                IFLogger.error("Can not create " + dir.getAbsolutePath());
                return null;
            }
            String version = IFVersionHelper.getInstance().getUpdateVersion();
            // The file name carries the update version when it is known: version "X" gives
            // update_X.apk, and an empty version gives update_new.apk.
            File apk = new File(dir, "update_" + (IFStringUtils.isEmpty(version) ? "new" : version) + ".apk");
            HttpEntity entity = response.getEntity();
            in = entity.getContent();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // Copies in BUFFER_SIZE chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return apk;
        } catch (Exception e) {
            IFLogger.error("Update download failed: " + e.getMessage());
            return null;
        } finally {
            // Runs on every return path; close skips streams that were never opened, as on the
            // early returns.
            close(in);
            close(out);
        }
    }

    private String getDownloadUrl(HttpClient httpClient) throws Exception {
        // A non-empty OEM download address takes precedence, and no version query is made.
        if (IFStringUtils.isNotEmpty(IFOEMConstants.getOemDownloadUrl())) {
            return IFOEMConstants.getOemDownloadUrl();
        }
        // 设置 fr.version.url 指向其他更新服务器时(测试时为替身服务器), 在同一地址查询
        String versionUrl = System.getProperty("fr.version.url");
        // A property value ending in ?op=version becomes ?op=versioninfo, which is the query whose
        // reply carries the package url.
        String infoUrl = versionUrl == null ? VERSION_INFO_URL : versionUrl.replace("op=version", "op=versioninfo");
        HttpResponse response = httpClient.execute(new HttpGet(infoUrl));
        JSONObject info = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        // optString yields an empty string when the reply has no url, and download treats that as
        // a failure.
        return info.optString("url");
    }

    private void onDownloadFinished(File apk) {
        // Cleared first, so a later start request can begin a new download.
        downloading = false;
        if (apk == null) {
            IFUIMessager.toast(this, IFInternationalUtil.getString(this, "fr_download_update_failed"), IFUIConstants.TOAST_LENGTH_SHORT);
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), APK_TYPE);
            // Needed because the activity is started from a Service context, which has no task of
            // its own.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(install);
            } catch (RuntimeException e) {
                IFLogger.error("Can not open the installer: " + e.getMessage());
            }
        }
        // Stops the service after both success and failure.
        stopSelf();
    }

    /**
     * Closes a stream that may be null and logs any close error instead of throwing, so a close
     * failure does not replace the download result.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                IFLogger.error(e.getMessage());
            }
        }
    }
}

/*
 * Logs how much data the device has received, in megabytes, for traffic testing of a report
 * template. startTotal writes a header with the version and template name and then calls showRx.
 * showRx picks a counter by the active network type: the total received count on Wi-Fi, or the
 * mobile received count on a mobile connection. The network info is fetched from the device
 * context once and cached in a static field for every later call.
 */
package com.fr.android.test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFVersionInfo;
import com.fr.android.utils.IFContextManager;

import java.text.DecimalFormat;

public class IFTestHelper {

    /**
     * Bytes per megabyte, 1024 × 1024. For example, 5242880 received bytes log as 5 MB.
     */
    private static final double MB = 1048576D;

    /**
     * Allows up to three decimals and drops trailing zeros, so 1.5 prints as 1.5 and 1.23456
     * prints as 1.235.
     */
    private static DecimalFormat format = new DecimalFormat("#.###");

    /** 网络连接信息.*/
    private static NetworkInfo info = null;

    /**
     * 测试流量时调用的方法
     *
     * @param currentCpt cpt名称
     */
    public static void startTotal(String currentCpt) {//测试流量时调用的方法
        IFLogger.testRx("开始输出模板流量统计--------------------> 单位mb");
        IFLogger.testRx("版本信息: " + IFVersionInfo.getVersionInfo());
        IFLogger.testRx("模板名称为: " + currentCpt);//输出测试的模板名称
        showRx();//输出流量
    }

    /**
     * 输出流量
     */
    public static void showRx() {
        // Passing an empty url skips the request line, because showRx(String) logs only non-empty
        // urls.
        showRx("");
    }

    /**
     * 输出流量
     *
     * @param url url地址
     */
    public static void showRx(String url) {

        if (IFStringUtils.isNotEmpty(url)) {
            IFLogger.testRx("当前网络请求为: " + url);
        }

        // The info is queried only while none is cached, so the first connection type found is
        // reused on later calls. Without a device context nothing is queried, and the unsupported
        // message is logged.
        if ((info == null) && (IFContextManager.getDeviceContext() != null)) {
            ConnectivityManager connectMgr = (ConnectivityManager) IFContextManager.getDeviceContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            info = connectMgr.getActiveNetworkInfo();
        }
        if (info == null) {
            IFLogger.testRx("对不起，您的手机不支持流量统计");
            return;
        }
        // Type 1 is ConnectivityManager.TYPE_WIFI and type 0 is TYPE_MOBILE. Any other type logs
        // nothing.
        if (info.getType() == 1) {//网络类型为WIFI
            startWIFI();
        } else if (info.getType() == 0) {//网络类型为GPRS
            startGPRS();
        }
    }


    /**
     * 使用WIFI
     */
    private static void startWIFI() {
        // TrafficStats returns -1 when the device cannot report this counter.
        if (TrafficStats.getTotalRxBytes() == -1) {
            IFLogger.testRx("对不起，您的手机不支持流量统计");
            return;
        }
        double receiveTotal = TrafficStats.getTotalRxBytes() / MB;

        IFLogger.testRx("手机WIFI总流量为：" + format.format(receiveTotal) + "MB");
    }


    /**
     * 使用GPRS
     */
    private static void startGPRS() {
        if (TrafficStats.getMobileRxBytes() == -1) {
            IFLogger.testRx("对不起，您的手机不支持流量统计");
            return;
        }
        double receiveGPRS = TrafficStats.getMobileRxBytes() / MB;
        IFLogger.testRx("手机GPRS总流量为：" + format.format(receiveGPRS) + "MB");
    }


}

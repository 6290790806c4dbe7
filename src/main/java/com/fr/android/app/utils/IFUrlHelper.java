/*
 * Holds URL and device helpers: dealUrl and getStandardUrl normalise entered addresses,
 * dealWithUrlBySpecialChart resolves a relative command against the current server URL, and
 * getDeviceName formats Build.PRODUCT. MAC lookup tries sources in turn: a shell cat of sysfs for
 * wlan0, then eth0, then WifiManager. getLocalMacAddress prefers a value already kept in shared
 * preferences over that chain.
 */
package com.fr.android.app.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFSharedPreferencesHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class IFUrlHelper {

	/**
	 *处理url, 容错https:// http://
	 * @param url 如果http:// https:// 没有强制加 http://
	 */
	public static String  dealUrl(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")){
			return "http://" + url;
		}
		return url;
	}

    public static String getMac(Context context) {

        // 如果 为wlan0 获取不到，读eth0的Mac地址。如果没有读取到则切换wifi拿Mac地址

        String macSerial = null;
        macSerial = getMacByWlan0();
        if (macSerial == null) {
            macSerial = getMacByEth0();
        }
        if (macSerial == null) {
            macSerial = getMacByChangeWifiEnable(context);
        }

        if (macSerial == null)
            return "";
        // Normalises separators, so "aa:bb:cc:dd:ee:ff" becomes "AA-BB-CC-DD-EE-FF"; when every
        // source returns null, the result is an empty string.
        macSerial = macSerial.replaceAll(":", "-");
        return macSerial.toUpperCase();
    }
    public static String getLocalMacAddress(Context context){
    	String address = IFSharedPreferencesHelper.getMacAddress(context);
    	// The freshly computed address is not written back here, so each call without a stored
    	// value repeats the lookup.
    	if(IFStringUtils.isNotEmpty(address)){
    		return address;
    	}else {
    		return getMac(context);
    	}
    }

    public static String getMacByWlan0() {
        String macSerial = null;
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            try {
                // Takes only the first line of output; with no output, or on IOException, the
                // method returns null so getMac moves on to the next source.
                for (; null != str;) {
                    str = input.readLine();
                    if (str != null) {
                        macSerial = str.trim();// 去空格
                        break;
                    }
                }
            } finally {
                pp.destroy();
                input.close();
            }
        } catch (IOException ex) {
            IFLogger.error(ex.getMessage());
        }
        return macSerial;
    }

    public static String getMacByEth0() {
        String macSerial = null;
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/eth0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            try {
                for (; null != str;) {
                    str = input.readLine();
                    if (str != null) {
                        macSerial = str.trim();// 去空格
                        break;
                    }
                }
            } finally {
                pp.destroy();
                input.close();
            }
        } catch (IOException ex) {
        	IFLogger.error(ex.getMessage());
        }
        return macSerial;
    }

    public static String getMacByChangeWifiEnable(Context context) {
        String res = null;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi state is remembered so the switch made here can be undone after the address is
        // read.
        boolean isOn = wifiManager.isWifiEnabled();
        if (!isOn) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        res = info.getMacAddress();
        if (!isOn) {
            wifiManager.setWifiEnabled(false);
        }
        return res;
    }
    public static String getDeviceName() {
        String res = Build.PRODUCT;
        // For example "sdk_phone_x86" becomes "sdk phone x86".
        return res.replaceAll("_", " ");
    }
	public static String dealWithUrlBySpecialChart(String cmd) {
		if(IFStringUtils.isNotEmpty(cmd)){
			if(cmd.startsWith("http")){
				return cmd;
			}else{
				// A command not starting with "http" keeps only its query: "page.jsp?op=x" becomes
				// the current URL plus "?op=x"; a command without "?", like null or empty input,
				// is returned unchanged.
				int status = cmd.indexOf("?");
				if(status != -1){
					return IFBaseFSConfig.getCurrentUrl() + cmd.substring(status);
				}
			}
		}
		return cmd;
	}
	
	public static String getStandardUrl(String url){
		// Blank input gives a single space rather than null; spaces are replaced with %20 when the
		// first one is past index 0, so "a b" becomes "a%20b".
		if(IFStringUtils.isBlank(url)){
			return " ";
		}
		String sUrl = url;
		if(url.indexOf(" ") > 0){
		   sUrl = url.replaceAll(" ", "%20");
		}
		return sUrl;
	}

}

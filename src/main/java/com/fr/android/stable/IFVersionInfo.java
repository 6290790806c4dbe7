/*
 * Builds the app's version label from fixed constants and two process-wide static switches that
 * any caller may flip.
 */
package com.fr.android.stable;

public class IFVersionInfo {
	
	public final static boolean IS_DEV = true;
	
	public final static String CURRENT_VERSION = "8.2.0";
	public final static String CURRENT_VERSION_DATE = "2016/07/15";
	public final static String DEV_VERSION = "00";
	
	private static boolean isUseInBI = false;
	private static boolean devOption = true;
	
	/**
	 * The BI switch wins; otherwise, since IS_DEV is true, the label is the version, an
	 * underscore, DEV_VERSION and "(dev)", giving 8.2.0_00(dev).
	 */
	public static String getVersionInfo(){
		if (isUseInBI) {
			return "BI_Android";
		}
		if (IS_DEV) {
			return CURRENT_VERSION + "_" + DEV_VERSION + "(dev)";
		} else {
		    return CURRENT_VERSION + "_" + DEV_VERSION;
		}
	}
	
	public static void setUseInBI(boolean bool) {
		isUseInBI = bool;
	}

	public static boolean isDevOption() {
		return devOption;
	}

	public static void setDevOption(boolean devOption) {
		IFVersionInfo.devOption = devOption;
	}
	
}

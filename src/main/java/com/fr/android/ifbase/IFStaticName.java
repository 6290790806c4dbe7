/*
 * Loads localized strings into static fields of IFAppConstants and IFBaseUIHelper, so convertNames
 * must run with a valid Context before those fields are read. It first sets the server names and
 * builds the demo server insert statement, then fills the filter label arrays, and last sets the
 * cancel label.
 */
package com.fr.android.ifbase;

import android.content.Context;

import com.fr.android.utils.IFBaseUIHelper;

public class IFStaticName {
	public static void convertNames(Context context){
		initServers(context);        //初始化服务器名字
		initBiDefinesConstants(context);
		initUIConstants(context);
	}
	
	private static void initUIConstants(Context context){
		IFAppConstants.CANCEL = IFInternationalUtil.getString(context, "fr_cancel");
		IFBaseUIHelper.convertNames(context);
	}
	
    private static void initBiDefinesConstants(Context context){
		String[] TEXT = new String[]{IFInternationalUtil.getString(context, "fr_belong_to"),
				IFInternationalUtil.getString(context, "fr_not_belong_to"),
				IFInternationalUtil.getString(context, "fr_empty"),
				IFInternationalUtil.getString(context, "fr_not_empty"),
				IFInternationalUtil.getString(context, "fr_contain"),
				IFInternationalUtil.getString(context, "fr_not_contain"),
				IFInternationalUtil.getString(context, "fr_start_with"),
				IFInternationalUtil.getString(context, "fr_end_with")};
		// The number and date filters reuse the keys of the first four text labels.
		String[] DATE = new String[]{IFInternationalUtil.getString(context, "fr_belong_to"),
				IFInternationalUtil.getString(context, "fr_not_belong_to"),
				IFInternationalUtil.getString(context, "fr_empty"),
				IFInternationalUtil.getString(context, "fr_not_empty")};
		// The labels are copied by index into the existing constant arrays. FILTER_TYPE_TEXT must
		// therefore have at most eight entries and FILTER_TYPE_NUMBER_AND_DATE at most four, or an
		// index exception is thrown.
		for(int i = 0; i < IFAppConstants.FILTER_TYPE_TEXT.length; i++){
			IFAppConstants.FILTER_TYPE_TEXT[i] = TEXT[i];
		}
		for(int i = 0; i < IFAppConstants.FILTER_TYPE_NUMBER_AND_DATE.length; i++){
			IFAppConstants.FILTER_TYPE_NUMBER_AND_DATE[i] = DATE[i];
		}
    }

	private static void initServers(Context context) {
		IFAppConstants.DEMO_SERVER_NAME = IFInternationalUtil.getString(context, "fr_demo_server");
		IFAppConstants.VERSION_NAME = IFInternationalUtil.getString(context, "fr_data_analysis");
		// quotes in the localized name are doubled so the SQL literal stays intact
		String serverName = IFAppConstants.DEMO_SERVER_NAME == null ? null : IFAppConstants.DEMO_SERVER_NAME.replace("'", "''");
		// A null demo name stays null and is written as the text null in the statement.
		IFAppConstants.DB_DEMO_SERVER_CREATE = "insert into server(servername, serverurl, servertype, username, password, isAutologin) values('" 
			+  serverName + "', '" 
			+  "http://reportdemo.example:8889/app/ReportServer" + "', '" 
			+  0 + "', '" 
			+ "demo" + "', '" + "demo" + "', 1)" ;
	}
}

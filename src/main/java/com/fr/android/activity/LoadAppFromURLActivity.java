package com.fr.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.form.IFFormActivityWithPath;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.report.IFReportActivityWithPath;
import com.fr.android.stable.IFPluginUtils;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFContextManager;

/**
 * Activity from url
 * Link to report when receiver sent to this activity, url has been formated
 *
 *
 * 由百度搜索或者fineReader打开链接进入该Activity 连接进入报表、表单需在这里处理一下
 *
 */
public class LoadAppFromURLActivity extends Activity {
	private static final int WRONG_URL = 0;
	private static final int WRONG_TYPE = 1;
	private static final int OTHER_ERROR = 2;
	private String url;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IFWelcome.isOutAppUsing = true;
		IFPluginUtils.initBaiduMapPlugin(this.getApplicationContext());
		IFContextManager.registerDeviceContext(this);
		initInfo();
	}

	/**
	 * get info from intent, set server info before page starts, and then get type
	 */
	private void initInfo(){
		Intent intent = this.getIntent();
		url = intent.getStringExtra("url");
		String currentUrl = getServer(url);
		IFBaseFSConfig.setCurrentUrl(currentUrl);
		if(IFStringUtils.isNotBlank(url)){
			startActivityWithPath();
		} else {
			errorState(OTHER_ERROR);
		}
	}

	/**
	 * adjust page by type
	 */
	private void startActivityWithPath() {
		Intent in = new Intent();
		in.putExtra("url", url);
		String title = this.getIntent().getStringExtra("title");
		in.putExtra("title", title);
		//获得 "?" 首次出现的索引位置
		int index = url.indexOf("?");
		int index1= url.indexOf("=");
		if (index > 0) {
			//start 类型处理
			String type = index1 > index ? url.substring(index+1, index1) : "";
			if(IFComparatorUtils.equals(type, "reportlet")){
				in.setClass(LoadAppFromURLActivity.this, IFReportActivityWithPath.class);
			} else if(IFComparatorUtils.equals(type, "formlet")){
				in.setClass(LoadAppFromURLActivity.this, IFFormActivityWithPath.class);
			} else {
				errorState(WRONG_TYPE);
				return;
			}
			//end 类型处理
		} else {
			errorState(WRONG_URL);
			return;
		}
		startActivity(in);
		LoadAppFromURLActivity.this.finish();
	}

	/**
	 * give tip when failed
	 * @param state tips want to show
	 */
	private void errorState(int state) {
		String wrongURL = this.getString(IFResourceUtil.getStringId(this, "fr_URL_format_incorrect"));
		String noURL = this.getString(IFResourceUtil.getStringId(this, "fr_URL_empty"));
		String noType = this.getString(IFResourceUtil.getStringId(this, "fr_report_type_incorrect"));
		switch (state){
			case WRONG_URL:
				IFUIMessager.warning(this, wrongURL);
				break;
			case WRONG_TYPE:
				IFUIMessager.warning(this, noType);
				break;
			case OTHER_ERROR:
				IFUIMessager.warning(this, noURL);
				break;
		}
	}

	/**
	 *
	 * @param url path
	 * @return the server path
	 */
	private String getServer(String url){
		//获得 "?" 首次出现的索引位置
		int index = url == null ? -1 : url.indexOf("?");
		String server = "";
		if(index > 0){
			server = url.substring(0, index);
		}
		return server;
	}




}

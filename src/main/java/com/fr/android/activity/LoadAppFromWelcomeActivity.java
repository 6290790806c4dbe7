/*
 * Receives a launch from another app and copies its login and server extras into a new intent for
 * the pad or phone welcome screen. It records the server address as the current URL, starts that
 * screen and finishes itself.
 */
package com.fr.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.app.activity.IFWelcome4Pad;
import com.fr.android.app.activity.IFWelcome4Phone;
import com.fr.android.stable.IFPluginUtils;
import com.fr.android.utils.IFContextManager;

/**
 *
 * <p>
 * 用于接收别的程序 intent 的 Activity,
 * 负责把参数捕获，并且重新 intent 给一个 Welcome
 *
 */
public class LoadAppFromWelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IFPluginUtils.initBaiduMapPlugin(this.getApplicationContext());
		IFContextManager.registerDeviceContext(this);
		// Set before the welcome screen starts, so that screen can tell it was opened from outside
		// the app.
		IFWelcome.isOutAppUsing = true;
		Intent in = new Intent();
		
		boolean isPad = IFContextManager.isPad();
        if (isPad) {
			in.setClass(LoadAppFromWelcomeActivity.this, IFWelcome4Pad.class);
		} else {
			in.setClass(LoadAppFromWelcomeActivity.this, IFWelcome4Phone.class);
		}
        
        Intent out =getIntent();
		String serverIP = out.getStringExtra("serverIp");
		
		in.putExtra("username", out.getStringExtra("username"));
		in.putExtra("password", out.getStringExtra("password"));
		in.putExtra("serverName", out.getStringExtra("serverName"));
		in.putExtra("appLoginPage", "http://www.baidu.com");
        in.putExtra("frextra", out.getBundleExtra("frextra"));
		in.putExtra("serverIp", serverIP);
		in.putExtra("fromurl", out.getStringExtra("fromurl"));

		// Stores the raw serverIp extra, which is null if the caller did not send one.
		IFBaseFSConfig.setCurrentUrl(serverIP);//记住当前地址
        startActivity(in);
		// Finishing removes this relay from the back stack, so Back does not return to it.
		LoadAppFromWelcomeActivity.this.finish();
	}

}

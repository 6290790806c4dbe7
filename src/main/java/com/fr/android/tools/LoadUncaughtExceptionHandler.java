/*
 * Crash handler that marks its reports as outside loads by returning true from isOutSideLoad.
 */
package com.fr.android.tools;

import android.content.Context;

public class LoadUncaughtExceptionHandler extends
		UncaughtExceptionHandler {

	public LoadUncaughtExceptionHandler(Context con) {
		super(con);
	}
	//用于监测错误定位
	
	protected boolean isOutSideLoad(){
		return true;
	}
}

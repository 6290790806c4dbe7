/*
 * Keeps one static dialog shared by all subclasses; dismiss closes it when set and logs any error
 * instead of throwing.
 */
package com.fr.android.message;

import android.app.AlertDialog;

import com.fr.android.stable.IFLogger;

public abstract class IFUIMessageAbstract {
	
	protected static AlertDialog uiMessager;
	
    public static void dismiss(){
	    	if(uiMessager != null){
	    		try {
	    			uiMessager.dismiss();
				} catch (Exception e) {
					IFLogger.error("error in dismiss uimessage top");
				}
	    	}
	    }
}

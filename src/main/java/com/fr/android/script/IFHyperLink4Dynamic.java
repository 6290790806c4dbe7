/*
 * Hands the link's parameter string to an IFHyperLinkDynamicHandler when the link runs. The
 * constructor reads "parameters" from options and, when IFCodeUtils.isCJKEncoded reports it
 * encoded, replaces it with the decoded text; a decoding failure is logged and the encoded text
 * kept. Without a handler doHyperlink does nothing, and subclasses reuse the decoded field.
 */
package com.fr.android.script;

import android.content.Context;

import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFCodeUtils;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFHyperLink4Dynamic extends  IFHyperlink {
	
	protected String parameters;
	protected IFHyperLinkDynamicHandler linkDynamicHandler;
	
	public IFHyperLink4Dynamic(Context context, org.mozilla.javascript.Context js, Scriptable scope,String sessionid, JSONObject options, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
		super(context, js, scope,sessionid, options);
		this.linkDynamicHandler =  hyperLinkDynamicHandler;
		if (options == null)
			return;
		parameters = options.optString("parameters");
		if(IFCodeUtils.isCJKEncoded(parameters)){
			 try {
				parameters = IFCodeUtils.cjkDecode(parameters);
			} catch (Exception e) {
				IFLogger.error(e.getMessage());
			} 
		}
	}
	
	@Override
	public void doHyperlink() {	
		if (linkDynamicHandler != null)
			linkDynamicHandler.doHyperLinkDynamic(parameters);
	}

}

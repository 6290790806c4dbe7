/*
 * Runs the link's script in the stored Rhino scope when the script is non-empty. Scripts starting
 * with the quoted BIDezi function form are skipped. A script not already in the "(function(e){var
 * as=arguments" form is wrapped in a function that restores arguments and runs it through FR.tc.
 * Evaluation errors are logged, not thrown.
 */
package com.fr.android.script;

import android.content.Context;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFHyperlink4JS extends  IFHyperlink {
	private String script;
	private String title;
	private String parameters;
	
	public IFHyperlink4JS(Context context, org.mozilla.javascript.Context js, Scriptable scope, String sessionid, JSONObject options,IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
		super(context, js, scope,sessionid, options);
		if (options == null)
			return;
		script = options.optString("script");
		title = options.optString("name");
		parameters = options.optString("parameters");
		
	}
	
	@Override
	public void doHyperlink() {	
		if (IFStringUtils.isNotEmpty(script)) {
			String tmpResult = script;
			// 默认js处理
			if(script.startsWith("\"(function(cate,series,value){try{if(FR.BIDezi)")) {
				return;
			}else if(!script.startsWith("(function(e){var as=arguments")) {
				// The script text goes in unquoted as the argument of eval, so it is first
				// evaluated as an expression and its result handed to eval.
				tmpResult = "(function(e){var as=arguments; return FR.tc(function(){arguments=as;;return eval(" + script + ");" + "}, this)})();";
			}
			try {
				jsCx.evaluateString(scope, tmpResult, "script", 0, null);
			} catch (Exception e) {
				IFLogger.error(e.getMessage());
			} 
		}
	}

}

/*
 * Reads isCell, relateName and parameters from the options JSON; running the link passes them to
 * IFChartManager.changeParameter, with "Cells" or "Float" chosen by isCell. updateParas swaps in
 * the JSON text of a new "parameters" object and keeps the old string when that key is missing or
 * not an object.
 */
package com.fr.android.script;

import android.content.Context;

import com.fr.android.chart.IFChartManager;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFChartRelateHyperlink extends IFHyperlink{

	private boolean isCell = false;
	private String relateName = "";
	private String parameters = "";
	
	public IFChartRelateHyperlink(Context context, org.mozilla.javascript.Context js, Scriptable scope, String sessionid, JSONObject options,IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
		super(context, js, scope,sessionid, options);
		if(options == null){
			return;
		}
		isCell = options.optBoolean("isCell");
		relateName = options.optString("relateName");
		parameters = options.optString("parameters");
	}
	
	@Override
	public void doHyperlink() {
		String relates = isCell ? "Cells" : "Float";
		IFChartManager.changeParameter(relates, relateName, parameters);
	}

	@Override
	public void updateParas(JSONObject object) {
		if(object != null){
			JSONObject paras = object.optJSONObject("parameters"); 
			if(paras != null){
				parameters = paras.toString();
			}
		}
	}
}

/*
 * Asks the server which report a chart click should open and, when the reply carries a non-empty
 * "url", starts IFReportActivity with that url as the "tpl" extra. The constructor keeps chartCMD,
 * ChartHyperlink_ID and parameters from options. doHyperlink sends the session ID and chart link
 * id asynchronously to the current server url. A failed request or a reply without a url does
 * nothing.
 */
package com.fr.android.script;

import android.content.Context;
import android.content.Intent;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.report.IFReportActivity;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFHyperLinkDynamicHandler;
import com.fr.android.utils.IFNetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFHyperlink4ChartPop extends IFHyperlink {
	private String parameters;
	private String chartCMD;
	private String ChartHyperlink_ID;
	
	public IFHyperlink4ChartPop(Context context, org.mozilla.javascript.Context js, Scriptable scope, String sessionid, JSONObject options, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
		super(context, js, scope, sessionid, options);
		
        if (options == null) {
			return;
		}
        chartCMD = options.optString("chartCMD");
        ChartHyperlink_ID = options.optString("ChartHyperlink_ID");
		parameters = options.optString("parameters");
	}

	@Override
	public void doHyperlink() {
        Map maps = new HashMap();
        maps.put("sessionID", sessionid);
        maps.put("ChartHyperlink_ID", ChartHyperlink_ID);
        // parameters is appended as is after op=chartrelate, so only a leading "&" keeps it from
        // joining the op value.
        String url = IFBaseFSConfig.getCurrentUrl() + "?op=chartrelate" + parameters;
        // The answer names the report that pops up for the chart.
        IFNetworkHelper.loadJSONDataAsync(url, "chartrelate", chartCMD, maps, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                if (data != null && IFStringUtils.isNotEmpty(data.optString("url"))) {
                    showDialog(data);
                }
            }

            @Override
            public void loadFail() {
            }
        });
	}
	
	private void showDialog(JSONObject jsonObject) {
        Intent intent = new Intent();
        intent.setClass(this.context, IFReportActivity.class);
        // The package name goes along as the browser application id extra, as the other
        // report-opening links here also do.
        intent.putExtra("com.android.browser.application_id",
                this.context.getPackageName());
        intent.putExtra("tpl", jsonObject.optString("url"));
        this.context.startActivity(intent);
	}

}

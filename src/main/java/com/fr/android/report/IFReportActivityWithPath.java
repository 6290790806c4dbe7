/*
 * Opens a report from a URL instead of an entry node. It rewrites op=view in the URL to
 * __bypagesize__=false before setting the server URL, and takes the title from the intent. Pad and
 * phone path-based content views are built with the same reuse rules as the parent class.
 * Parameters come from the intent's parameters and reportlet extras.
 */
package com.fr.android.report;

import android.content.Intent;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFWebHelper;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.fr.android.utils.IFContextManager;

import java.util.HashMap;
import java.util.Map;

public class IFReportActivityWithPath extends IFReportActivity {

    /**
     * Uses the path-based way of registering drilled reports.
     */
    protected void addDrilledToManager() {
        addDrilledToManager4Path();
    }

    protected void initViewContentUI() {
        // Expects the url extra to be present. String.replace rewrites every occurrence: a URL
        // ending in a.cpt&op=view becomes a.cpt&__bypagesize__=false.
        String url = getIntent().getStringExtra("url");
        if (url.contains("op=view")) {
            url = url.replace("op=view", "__bypagesize__=false");
        }
        initActivityServerUrlWithPath(url);
        String title = getIntent().getStringExtra("title");
        Map<String, String> maps = getParametersFromHyperlinkIntent();
        if (IFContextManager.isPad()) {
            reportContentUI = new IFReportContentUI4PadWithPath(this, url, title, maps);
            setContentView(reportContentUI);
        } else {
            // Same reuse rule as the parent: an existing phone view showing parameters or a page
            // is only laid out again, otherwise it is rebuilt from its cached values.
            if(reportContentUI!=null){
                if(reportContentUI.isNowPrameterOrPageUI()){
                    reportContentUI.requestLayout();
                }else{
                    IFBaseViewCacheValue cacheValue = reportContentUI.getBaseViewCacheValue();
                    reportContentUI = new IFReportContentUI4PhoneWithPath(this, url, title, maps,cacheValue);
                    reportContentUI.resetWithBaseCacheVaue();
                    setContentView(reportContentUI);
                }
            }else{
                reportContentUI = new IFReportContentUI4PhoneWithPath(this, url, title, maps);
                setContentView(reportContentUI);
            }
        }
    }

    @Override
    protected String getTestViewName() {
        // The URL stands in as the test view name.
        return getIntent().getStringExtra("url");
    }

    /**
     * 获取从超链跳转过来的参数，所有的参数维护在map中
     */
    protected Map<String, String> getParametersFromHyperlinkIntent() {
        Intent intent = getIntent();
        Map<String, String> maps = new HashMap<String, String>();
        if (intent != null) {
            String parameters = intent.getStringExtra("parameters");
            if (IFStringUtils.isNotEmpty(parameters)) {
                IFWebHelper.putParaStringIntMaps(parameters, maps);
            }
            String reportlet = intent.getStringExtra("reportlet");
            if (IFStringUtils.isNotEmpty(reportlet)) {
                IFWebHelper.checkReportletInHypers(reportlet, maps);
            }
            // An op=view entry is recorded as a view feature and then swapped for
            // __bypagesize__=false, matching the rewrite done to the URL.
            if( maps.containsKey("op") && IFComparatorUtils.equals(maps.get("op"),"view")){
                IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature("Report", "view"));
                maps.remove("op");
                maps.put("__bypagesize__","false");
            }
        }
        return maps;
    }
}

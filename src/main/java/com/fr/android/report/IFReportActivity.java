/*
 * Builds the report screen for an entry node. It gathers request parameters from the launching
 * intent, sets the server URL, and picks a pad or phone content view titled with the node's text.
 * On a phone, an existing content view is only laid out again while it shows parameters or a page;
 * otherwise it is rebuilt from its cached state. Write data from the intent is passed on once the
 * content view is in place.
 */
package com.fr.android.report;

import android.content.Intent;

import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFWebHelper;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.fr.android.utils.IFContextManager;

import java.util.HashMap;
import java.util.Map;

public class IFReportActivity extends IFBaseReportViewActivity {

    protected void initViewContentUI() {
        Map<String, String> maps = getParametersFromHyperlinkIntent();
        initActivityServerUrl();
        // With no node the title is an empty string, though the node is still passed to the
        // content view.
        String title = (node == null) ? "" : node.getText();
        if (IFContextManager.isPad()) {
            reportContentUI = new IFReportContentUI4Pad(this, node, title, maps);
            setContentView(reportContentUI);
        } else {
            // A new phone view is built only when none exists or the current one is not showing
            // parameters or a page. In that case the old view's cached values are carried into the
            // new one and restored before it is shown.
            if(reportContentUI!=null){
                if(reportContentUI.isNowPrameterOrPageUI()){
                    reportContentUI.requestLayout();
                }else{
                    IFBaseViewCacheValue baseViewCacheValue = reportContentUI.getBaseViewCacheValue();
                    reportContentUI = new IFReportContentUI4Phone(this, node, title, maps,baseViewCacheValue);
                    reportContentUI.resetWithBaseCacheVaue();
                    setContentView(reportContentUI);
                }
            }else{
                reportContentUI = new IFReportContentUI4Phone(this, node, title, maps);
                setContentView(reportContentUI);
            }

        }
        // Runs after every branch above, so reportContentUI has been assigned by this point.
        String write = getIntent().getStringExtra("writeData");
        if (IFStringUtils.isNotEmpty(write)) {
            reportContentUI.setWriteData(write);
        }
    }

    @Override
    protected String getTestViewName() {
        // Reads the node straight from the intent rather than from the node field.
        IFEntryNode node = getIntent().getParcelableExtra("node");
        if (node != null) {
            return node.getText();
        }
        return "";
    }

    /**
     * 获取从超链跳转过来的参数，所有的参数维护在map中
     */
    protected Map<String, String> getParametersFromHyperlinkIntent() {
        Intent intent = getIntent();
        Map<String, String> maps = new HashMap<String, String>();
        if (intent != null) {
            String tpl = intent.getStringExtra("tpl");
            if (IFStringUtils.isNotEmpty(tpl)) {
                maps.put("reportlet", tpl);
            }
            if (node != null) {
                maps.put("id", node.getId() + "");
                if (node.getShowType() == IFReportShowType.ANILI) {
                    maps.put("__bypagesize__", "false");
                    IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature("Report", "view"));
                }
            }
            IFWebHelper.putParaStringIntMaps(getIntent().getStringExtra("para"), maps);
            if (maps.containsKey("op") && IFComparatorUtils.equals(maps.get("op"), "view")) {
                IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature("Report", "view"));
            }
        }
        return maps;
    }
}

/*
 * Shows a scrollable list of BI widgets built from a server response. onCreate reads the "url"
 * extra, normalises it with caseURL and loads JSON behind a wait dialog. On success it records the
 * base server URL and the BI session ID, then creates one widget for each key under
 * popConfig.widgets. renderWidgets then places them in a vertical layout inside a ScrollView.
 */
package com.fr.android.bi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.bi.widget.BIWidgetFactory;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFNetworkHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class BITestActivity extends Activity {

    /**
     * Filled by the load callback and read only by renderWidgets, in the order the JSON keys are
     * iterated.
     */
    private List<BIBaseWidget> widgetList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        final Intent intent = this.getIntent();
        final String url = intent.getStringExtra("url");
        final String endUrl = caseURL(url);

        // Logs the final URL at error level.
        IFLogger.error(endUrl);
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(endUrl, null, null, null, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject jo) {
                if (jo != null) {
                    try {
                        // The full endUrl, query included, becomes the base server URL.
                        IFBaseFSConfig.setBaseServerURL(endUrl);
                        IFContextManager.bisessionID = jo.optString("sessionID");
                        JSONObject biConfig = jo.optJSONObject("popConfig");
                        if (biConfig != null) {
                            JSONObject widgets = biConfig.optJSONObject("widgets");
                            if (widgets != null) {
                                Iterator<?> it = widgets.keys();

                                String key = "";

                                while (it.hasNext()) {
                                    key = it.next().toString();
                                    // The factory result is added even if null; renderWidgets
                                    // skips null entries.
                                    widgetList.add(BIWidgetFactory.createBIWidget(BITestActivity.this, key, widgets.optJSONObject(key)));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception stops the remaining widgets but keeps those already added,
                        // and rendering still follows.
                        IFLogger.error(e.getMessage());
                    }
                }
                // Runs even when jo is null, giving an empty scroll view.
                renderWidgets();
            }

            @Override
            public void loadFail() {

            }
        }, this);

    }

    /**
     * Blank input is returned unchanged. A URL not starting with "http" keeps only its query part,
     * prefixed by the base server URL: with base B, "x/y?op=a" and "op=a" both become B + "?op=a".
     * Every "#" is then removed.
     */
    private String caseURL(String url) {

        if (IFStringUtils.isBlank(url)) {
            return url;
        }

        if (!url.startsWith("http")) {
            String baseUrl = IFBaseFSConfig.getBaseServerURL();
            if (url.contains("?")) {
                url = baseUrl + url.subSequence(url.indexOf("?"), url.length());
            } else {
                url = baseUrl + "?" + url;
            }
        }
        url = url.replace("#", "");
        return url;

    }

    /**
     * 最后创建一个ScrollView，填充全部的view
     */
    private void renderWidgets() {
        // Builds the screen in code: a vertical LinearLayout holding each non-null widget, wrapped
        // in a ScrollView so a long list can scroll.
        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(layoutParams);

        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        if (!widgetList.isEmpty()) {
            for (BIBaseWidget widget : widgetList) {
                if (widget != null) {
                    linearLayout.addView(widget);
                }
            }
        }
        scrollView.addView(linearLayout);
        BITestActivity.this.setContentView(scrollView);
    }
}

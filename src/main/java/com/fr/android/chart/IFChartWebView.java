/*
 * WebView that renders one chart from the ChartTemplate.html asset. The constructor sets a
 * transparent background, hides scrollbars and enables JavaScript, then loadJSON creates an
 * IFJSJavaScriptInterface that holds the chart JSON and its pixel size. loadJSON installs that
 * interface with IFChartManager under the chart ID and exposes it to page script as "MyContent".
 * resize and dealChartAjax4Form forward to the interface and do nothing when it was never created.
 * release removes the bridge and destroys the view, so the view cannot be used after it.
 */
package com.fr.android.chart;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFStableUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.script.IFJSJavaScriptInterface;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFChartWebView extends WebView implements IFWebViewInterface {
    private IFJSJavaScriptInterface myJavaScriptInterface;
    private String _sessionID;
    private String widgetName;

    public IFChartWebView(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject json, String sessionID, int chartPxWidth, int chartPxHeight, String widgetName) {
        super(context);
        this._sessionID = sessionID;
        this.widgetName = widgetName;
        // Color value 0 is fully transparent, so whatever is behind the view shows through.
        this.setBackgroundColor(0);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setWebChromeClient(new WebChromeClient());
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        loadJSON(context, jsCx, parentScope, json, sessionID, chartPxWidth, chartPxHeight, widgetName);
    }

    private void loadJSON(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject data, String sessionID, int chartPxWidth, int chartPxHeight, String widgetName) {
        // With null data no interface is created and no page is loaded, leaving the view blank.
        if (data == null) {
            return;
        }
        myJavaScriptInterface = new IFJSJavaScriptInterface(context, jsCx, parentScope, widgetName, data, sessionID, chartPxWidth, chartPxHeight, this);
        //数据安装
        IFChartManager.chartInstall(myJavaScriptInterface, data.optString("chartID"), sessionID);
        this.addJavascriptInterface(myJavaScriptInterface, "MyContent");
        String html = IFStableUtils.readFromAsserts(getContext(), "ChartTemplate.html");
        if (IFStringUtils.isNotEmpty(html)) {
            // The template's "android_servletURL" placeholder is replaced with the current base
            // server URL.
            html = html.replaceAll("android_servletURL", IFBaseFSConfig.getBaseServerURL());
        }
        // Using the server URL as the base makes relative references in the template resolve
        // against the server.
        loadDataWithBaseURL(IFBaseFSConfig.getBaseServerURL(), html, "text/html", "UTF-8", null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Move events are consumed here and never reach the page; down and up events still pass
        // through.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 重设图表尺寸
     */
    public void resize(int width, int height) {
        if (myJavaScriptInterface != null) {
            myJavaScriptInterface.resize(width, height);
        }
    }

    /**
     * 根据参数刷新图表
     */
    public void dealChartAjax4Form(String pramer) {
        if (myJavaScriptInterface != null) {
            myJavaScriptInterface.dealChartAjax4Form(pramer);
        }
    }

    @Override
    public void loadBack(String lastURL) {
        // An empty URL is ignored, and the current page stays as it is.
        if (IFStringUtils.isEmpty(lastURL)) {
            return;
        }
        loadUrl(lastURL);
    }

    @Override
    public void release() {
        // The bridge is removed before destroy, and the interface reference is then cleared.
        removeJavascriptInterface("MyContent");
        destroy();
        myJavaScriptInterface = null;
    }

}

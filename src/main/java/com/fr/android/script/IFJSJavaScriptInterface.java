/*
 * Connects a chart drawn in a WebView to the native app. The page calls the @JavascriptInterface
 * methods, and this object pushes chart options back into the page by loading javascript: URLs
 * through IFWebViewInterface. Those page calls are posted to a Handler, so WebView work and popups
 * run on the thread that built this object. A click on a point is matched to the hyperlink JSON in
 * the options; related-module links update other widgets, and the other links appear in a popup.
 * Linked and timed refreshes fetch new chart attributes from the server and give each one to the
 * chart that IFChartManager finds by id.
 */
package com.fr.android.script;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.base.IFBaseViewActivity;
import com.fr.android.chart.IFChartManager;
import com.fr.android.chart.IFWebViewInterface;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFFormLinkHelper;
import com.fr.android.utils.IFHyperLinkDynamicHandler;
import com.fr.android.utils.IFLinkManager;
import com.fr.android.utils.IFNetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * js桥梁，图表交互
 */
public class IFJSJavaScriptInterface implements IFHyperLinkDynamicHandler {


    /**
     * Turns the refresh period, which is given in seconds, into the milliseconds a CountDownTimer
     * takes.
     */
    private static final long SECOND_TIME = 1000l;
    /**
     * Any period below 2 seconds turns auto refresh off. This includes the 0 that optLong returns
     * when the chart JSON has no autoRefreshTime.
     */
    private static final int MIN_AUTO_SECOND = 2;

    private Context context;
    private org.mozilla.javascript.Context jsCx;
    private Scriptable parentScope;
    private String widgetName;
    private String sessionID;
    private IFWebViewInterface webView;
    private JSONObject options;
    /**
     * Only autoAjax reads this, sending it as sheetIndex. Nothing in this class changes it from 0.
     */
    private int sheetIndex = 0;
    private int width;
    private int height;
    private String chartID;
    private long autoRefreshTime = 0;
    private CountDownTimer autoRefreshTimer;
    /**
     * Lets the anonymous timer and network callbacks reach this instance explicitly.
     */
    private IFJSJavaScriptInterface self = this;

    /**
     * chartJSON must not be null. If it has no chartAttr, options stays null, so clicks find no
     * hyperlink and the page receives the text null as its options.
     */
    public IFJSJavaScriptInterface(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope,
                                   String widgetName, JSONObject chartJSON,
                                   String sessionID, int width, int height, IFWebViewInterface webView) {
        this.context = context;
        this.jsCx = jsCx;
        this.parentScope = parentScope;
        this.widgetName = widgetName;
        this.chartID = chartJSON.optString("chartID");
        this.options = chartJSON.optJSONObject("chartAttr");
        this.autoRefreshTime = chartJSON.optLong("autoRefreshTime");
        this.webView = webView;
        this.sessionID = sessionID;
        this.width = width;
        this.height = height;
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread running the
     * constructor. Bridge calls from the page are posted here, so they run on that thread and not
     * on the WebView's bridge thread.
     */
    private Handler loadHandler = new Handler();

    /**
     * Builds a new Handler when release() has set the field to null.
     */
    private Handler getLoadHandler() {
        if (this.loadHandler == null) {
            loadHandler = new Handler();
        }
        return loadHandler;
    }

    /**
     * The local sheetIndex hides the field. It is 1 when no helper is registered for the session,
     * and otherwise the widget's position from indexChartWidget. The options object is joined into
     * the call as JSON text, for example show({"chartType":"pie"},1).
     */
    private Runnable loadRun = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                IFFormLinkHelper helper = IFLinkManager.getHelper(sessionID);
                int sheetIndex = helper == null ? 1 : helper.indexChartWidget(widgetName);
                webView.loadBack("javascript:show(" + options + "," + sheetIndex + ")");
            }
            getLoadHandler().removeCallbacks(loadRun);
        }
    };
    private Runnable refreshData = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.loadBack("javascript:refreshData(" + options + ")");
            }
            getLoadHandler().removeCallbacks(loadRun);
        }
    };
    private Runnable resize = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.loadBack("javascript:resize(" + options + ")");
            }
        }
    };

    /**
     * The page calls this to ask for its options; the draw itself happens later on the handler
     * thread.
     */
    @JavascriptInterface
    public void loadOptions() {
        this.getLoadHandler().post(loadRun);
    }

    /**
     * Runs on the handler thread. The two arguments are the series and category the page reports
     * for the clicked point. Links are followed only online and outside a temp page; otherwise a
     * red offline message is shown.
     */
    @JavascriptInterface
    public void doHyper(final String seriesName, final String cateName) {
        this.getLoadHandler().post(new Runnable() {
            @Override
            public void run() {
                // 获取点击的链接
                String hyperlink = findClickHyperString(seriesName, cateName);
                if (IFStringUtils.isEmpty(hyperlink)) {
                    return;
                }

                if (!IFAppConfig.isOffLine && !IFContextManager.isFromTempPage()) {
                    try {
                        // The hyperlink text must parse as a JSON array. If parsing or
                        // related-module handling throws, the error is logged and no popup
                        // appears. Related modules are applied first, then dealHyperlink parses
                        // the text again to show the remaining links.
                        JSONArray array = new JSONArray(hyperlink);
                        String widget = widgetName;
                        IFJSJavaScriptInterface.dealRelateModule(array, widget, sessionID);
                        dealHyperlink(hyperlink);
                    } catch (Exception e) {
                        IFLogger.error("Error in new JSONArray Hyperlink");
                    }
                } else {
                    IFUITopMessager.topInfo(context, IFInternationalUtil.getString(context,
                            "fr_not_available_offline_state"), IFUIConstants.TEXT_COLOR_RED);
                }
            }
        });
    }
    
    //刷新结束后
    @JavascriptInterface
    public void loadEnd(){
        dealAuto(this.autoRefreshTime);
    }

    /**
     * Finds the first series whose name equals the series argument, then the first data entry in
     * it whose x equals the category. It returns that entry's hyperlink, or "" when options is
     * null or nothing matches. For pie and donut types with exactly one series, the two arguments
     * are swapped first. Example: series "East" with cate "Sales" searches the series named
     * "Sales" for x "East".
     */
    private String findClickHyperString(String series, String cate) {
        String hyperlink = "";
        if (options != null) {
            String chartType = options.optString("chartType");
            String endSeries = series, endCateogry = cate;
            JSONArray serierArrays = options.optJSONArray("series");
            int serierLen = serierArrays == null ? 0 : serierArrays.length();
            if (isChangeSeriesCate(chartType) && serierLen == 1) {
                endSeries = cate;
                endCateogry = series;
            }
            // for循环出series数值
            for (int i = 0; i < serierLen; i++) {
                JSONObject serier = serierArrays.optJSONObject(i);
                String name = serier.optString("name");
                if (IFComparatorUtils.equals(endSeries, name)) {
                    JSONArray dataArray = serier.optJSONArray("data");
                    int cateoryLen = dataArray == null ? 0 : dataArray.length();
                    // for循环出data数值
                    for (int j = 0; j < cateoryLen; j++) {
                        JSONObject dataJSON = dataArray.optJSONObject(j);
                        String x = dataJSON.optString("x");
                        if (IFComparatorUtils.equals(x, endCateogry)) {
                            return dataJSON.optString("hyperlink");
                        }
                    }
                }
            }
        }
        return hyperlink;
    }

    /**
     * Lists the chart types whose click arguments are read in reverse order by
     * findClickHyperString.
     */
    private boolean isChangeSeriesCate(String chartType) {
        return (IFComparatorUtils.equals(chartType, "pie")
                || IFComparatorUtils.equals(chartType, "pie3d")
                || IFComparatorUtils.equals(chartType, "donut")
                || IFComparatorUtils.equals(chartType, "donut3d"));
    }

    /**
     * doHyper has already applied the related-module entries, so they are dropped here. The rest
     * become IFHyperlink objects with this instance as their dynamic handler.
     */
    private void dealHyperlink(String hyperlink) {
        try {
            JSONArray array = getHyperLinkWithoutWidgetRelate(new JSONArray(hyperlink));
            IFHyperlink[] links = IFHyperlinkFactory.createPopArrayHyperlinks(context, jsCx, parentScope, sessionID, array, this);
            IFHyperlinkPopUI.popHyperlink(context, links);
        } catch (JSONException e) {
            IFLogger.error("Error in new JSONArray Hyperlink");
        }
    }

    /**
     * Forwards only when the context is an IFBaseViewActivity; otherwise the call does nothing.
     */
    @Override
    public void doHyperLinkDynamic(String parameters) {
        if (context instanceof IFBaseViewActivity) {
            ((IFBaseViewActivity) context).doHyperLinkDynamic(parameters);
        }
    }

    /**
     * Keeps the non-related-module entries in their original order. If an element is not an
     * object, the error is logged and the entries collected so far are returned.
     */
    private JSONArray getHyperLinkWithoutWidgetRelate(JSONArray array) {
        JSONArray result = new JSONArray();
        try {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                if (!IFHyperlinkFactory.isRelatedModule(obj.optString("type"))) {
                    result.put(obj);
                }
            }
        } catch (Exception e) {
            IFLogger.error("Error in new JSONArray Hyperlink");
        }
        return result;
    }

    /**
     * For each related-module entry, records the lowercased target name and sends its parameters
     * to form charts and to related reports. Only on phones, and only with a non-empty widget
     * name, is the collected target list passed on.
     */
    public static final void dealRelateModule(JSONArray array, String widgetName, String sessionID) {
        ArrayList<String> dep = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject dataJSON = array.optJSONObject(i);
            if (IFHyperlinkFactory.isRelatedModule(dataJSON.optString("type"))) {
                dep.add(dataJSON.optString("related").toLowerCase());
                IFChartManager.changeParameter4Form(dataJSON.optString("related"), dataJSON.optString("parameters"));
                IFLinkManager.dealRelateReport(dataJSON.optString("related"), dataJSON.optString("parameters"), sessionID);
            }
        }

        // 手机
        if (!IFContextManager.isPad() && IFStringUtils.isNotEmpty(widgetName)) {
            IFLinkManager.dealRelateAction4Phone(widgetName.toLowerCase(), dep, sessionID);
        }
    }

    //更改图表数据
    private void changeData(JSONObject reloadJSON) {
        this.options = reloadJSON;
        getLoadHandler().post(refreshData);
    }

    public void refreshData() {
        this.getLoadHandler().post(refreshData);
    }

    /**
     * The stored size feeds later server requests. The page's resize call receives only the
     * options.
     */
    public void resize(int w, int h) {
        this.width = w;
        this.height = h;
        this.getLoadHandler().post(resize);
    }

    //关联刷新
    public void dealChartAjax4Form(String getCellParas) {
        double width = this.width;
        double height = this.height;
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("sessionID", this.sessionID);
        maps.put("chartID", this.chartID);

        maps.put("chartWidth", width + "");
        maps.put("chartHeight", height + "");
        // 参数
        if (IFStringUtils.isNotEmpty(getCellParas)) {
            JSONObject ob = null;
            try {
                ob = new JSONObject(getCellParas);
                Iterator keys = ob.keys();
                while (keys.hasNext()) {
                    Object key = keys.next();
                    maps.put(key.toString(), ob.optString(key.toString()));
                }
            } catch (JSONException e) {
                IFLogger.error("Error in chart relate");
            }
        }
        String url = IFBaseFSConfig.getCurrentUrl();
        IFNetworkHelper.loadJSONDataAsync(url, "chartlink", "refresh_relate_data", maps, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                if (data != null) {
                    JSONArray relateChartList = data.optJSONArray("relateChartList");
                    chartRelated(relateChartList);
                }
            }

            @Override
            public void loadFail() {

            }
        });
    }

    /**
     * Each entry's id is looked up among registered charts, and unknown ids are skipped. The chart
     * with that id may be a different instance from this one.
     */
    public void chartRelated(JSONArray attrList) {
        if (attrList != null && attrList.length() > 0) {
            int len = attrList.length();
            for (int i = 0; i < len; i++) {
                JSONObject json = attrList.optJSONObject(i);
                IFJSJavaScriptInterface chartSet = IFChartManager.getNewChart(json.optString("id"));
                if (chartSet != null) {
                    chartSet.changeData(json.optJSONObject("chartAttr"));
                }
            }
        }
    }

    //处理定时刷新
    public void dealAuto(long refreshTime) {
        if (refreshTime < MIN_AUTO_SECOND) {
            return;
        }

        startTimer(refreshTime * SECOND_TIME);
    }

    /**
     * The interval equals the duration, so the timer fires once in onFinish and then re-arms
     * itself with the same period. Each instance keeps at most one timer, because any previous one
     * is cancelled first.
     */
    private void startTimer(final long refreshTime) {

        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
            autoRefreshTimer = null;
        }

        autoRefreshTimer = new CountDownTimer(refreshTime, refreshTime) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                self.autoAjax();
                startTimer(refreshTime);
            }
        };

        autoRefreshTimer.start();
    }

    //自动刷新
    public void autoAjax() {
        double width = this.width;
        double height = this.height;
        int index = this.sheetIndex;
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("sessionID", this.sessionID);
        maps.put("chartID", this.chartID);
        maps.put("chartWidth", width + "");
        maps.put("chartHeight", height + "");
        maps.put("sheetIndex", index + "");
        String url = IFBaseFSConfig.getCurrentUrl();
        IFNetworkHelper.loadJSONDataAsync(url, "chartauto", "chart_auto_refresh", maps, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                if (data != null && self != null) {
                    JSONArray relateChartList = data.optJSONArray("relateChartList");
                    self.chartRelated(relateChartList);
                }
            }

            @Override
            public void loadFail() {

            }
        });
    }

    /**
     * Annotated so the page can call it; it always returns the same fixed name.
     */
    @JavascriptInterface
    @Override
    public String toString() {
        return "injectedObject";
    }

    /**
     * Cancelling the timer stops further autoAjax rounds. Runnables already queued find webView
     * null and skip the page call.
     */
    public void release() {
        context = null;
        jsCx = null;
        parentScope = null;
        loadHandler = null;
        resize = null;
        options = null;
        if (webView != null) {
            webView.release();
        }
        webView = null;
        if (this.autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
            autoRefreshTimer = null;
        }
    }

}

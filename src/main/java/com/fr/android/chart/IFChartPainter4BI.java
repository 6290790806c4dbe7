/*
 * Loads a BI chart widget by sending the widget's JSON options as the "config" parameter, along
 * with the session ID, to the server's "fr_bi" / "mobile_widget_setting" action, then builds
 * charts from the "html" object in the reply. The first load caches the reply and creates the
 * chart collection. A drill refresh starts in reloadWidgetWith, which adds a "drill_target" array
 * to the shared config and reloads, and it only passes the new data to the first stored chart.
 * Nothing is requested while the app is offline.
 */
package com.fr.android.chart;

import android.content.Context;
import android.graphics.Rect;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.Callback;
import com.fr.android.ui.IFChart;
import com.fr.android.utils.IFNetworkHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 主要用于 BI 的图表显示
 * 扩展IFChartPainter，在其中处理钻取相关的逻辑
 */
public class IFChartPainter4BI extends IFChartPainter {
    /**
     * Kept so addChartGlyph can hand it to every glyph; glyphs added before setChartDelegate runs
     * keep the value they received.
     */
    private IFChartDelegate chartDelegate;
    /**
     * Stored because reloadWidget has no session argument of its own and needs it for later
     * requests.
     */
    private String _sessionID;

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    public IFChartPainter4BI(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, IFChart chartWidget, int entryinfoid) {
        super(context, jsCx, parentScope, options, sessionID, chartWidget, entryinfoid);
        this._sessionID = sessionID;
    }

    @Override
    protected void loadWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String _sessionID) {
        // Initial load: the reply builds new charts instead of refreshing existing ones.
        loadWidget(context,jsCx,parentScope,options,_sessionID,false);
    }


    /**
     * Passes null for the JS context and scope because the refresh path only updates existing
     * charts and never uses them.
     */
    private void reloadWidget(JSONObject options) {
        loadWidget(getContext(), null,null, options, _sessionID, true);
    }

    /**
     * BI 这边获取图表需要额外的参数config，还有sessionID
     * @param context 上下文
     * @param options 作为config发送给服务器的json
     * @param _sessionID 会话ID
     * @param load2Refresh 是否为刷新
     */
    private void loadWidget(final Context context, final org.mozilla.javascript.Context jsCx, final Scriptable parentScope, final JSONObject options, final String _sessionID, final boolean load2Refresh) {
        // Server coordinates are in PC pixels and are converted for the device; they are only used
        // when charts are first created.
        final int x = IFHelper.pcPix2MobilePix(context, options.optInt("x"));
        final int y = IFHelper.pcPix2MobilePix(context, options.optInt("y"));
        // When offline there is no request and no callback, so no charts are built or refreshed.
        if (!IFAppConfig.isOffLine) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("config", options.toString());
            parameters.put("sessionID", _sessionID);
            IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), "fr_bi", "mobile_widget_setting", parameters, new Callback<JSONObject>() {
                @Override
                public void load(JSONObject data) {
                    if (data != null) {
                        if (load2Refresh) {//刷新时只更新图表数据，不重新创建图表
                            // Only the first entry of charts receives the drilled data.
                            charts.get(0).get().dealChartAjax4BI(data.optJSONObject("html"));
                        } else {
                            // The reply is cached before the charts are built from it.
                            cacheWidgetOffline(data);
                            initChartCollections(context, jsCx, parentScope, data.optJSONObject("html"), x, y, _sessionID);
                        }
                    }
                }

                @Override
                public void loadFail() {
                }
            });
        }
    }

    @Override
    protected void addChartGlyph(IFChartGlyph chart, int currenti) {
        chart.setWidgetName(widgetName);
        chart.setChartDelegate(chartDelegate);
        // Held through a SoftReference, so callers obtain the glyph with get().
        charts.add(new SoftReference(chart));
        if (widgets != null && !widgets.isEmpty()) {
            chart.setWidgets(widgets);
        }
    }

    @Override
    public void setChartDelegate(IFChartDelegate ifChartDelegate) {
        this.chartDelegate = ifChartDelegate;
    }

    @Override
    public void reloadWidgetWith(String para) {
        // para must be a JSON array string; a parse error is logged and nothing reloads. The drill
        // target is written into the shared config, so later reloads carry the most recent drill
        // target. Nothing happens until at least one chart exists.
        JSONArray drillConfig = null;
        try {
            drillConfig = new JSONArray(para);
            if (drillConfig != null && !charts.isEmpty()) {
                config.put("drill_target", drillConfig);
                reloadWidget(config);
            }
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
    }
}

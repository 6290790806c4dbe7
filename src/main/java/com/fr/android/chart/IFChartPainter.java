/*
 * Lays out one or more charts inside a linear layout, either from report JSON passed in directly
 * (empty widgetName) or, for a form widget, from JSON fetched asynchronously through
 * form_getsource or read back from the local offline cache. initChartCollections looks at the
 * selected item: a plain image becomes a single glyph, while a JS-drawn collection is expanded
 * item by item through loadJsonData into native IFChartGlyph views, IFChartWebView views (wrapper
 * names starting with VanChart) or GIS map plugin views. Native glyphs are kept in charts in item
 * order, and in a multi-item collection only the one at defaultShowIndex is attached;
 * showChartGlyphByIndex swaps it. Later calls such as setDimension, refreshPara, relate, the
 * chosen-state methods and setPageScale fan out over the collected views, while onChosenState,
 * widgets, supportZoom and showDataTip are applied to glyphs as they are created.
 */
package com.fr.android.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.base.IFOEMConstants;
import com.fr.android.cache.IFCacheManager;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.form.IFFormUIBackgroundPane;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFPluginUtils;
import com.fr.android.tools.IFImageTools;
import com.fr.android.ui.Callback;
import com.fr.android.ui.IFChart;
import com.fr.android.ui.IFWidget;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFNetworkHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFChartPainter extends LinearLayout {
    /**
     * Native chart glyphs held through soft references and kept ordered by select index by
     * addChartGlyph; image glyphs and per-item glyphs both land here, but web-view charts and GIS
     * maps do not.
     */
    protected List<SoftReference<IFChartGlyph>> charts = new ArrayList<SoftReference<IFChartGlyph>>();
    /**
     * GIS map plugins held strongly, in the order addGisMap ran; apart from being cleared on a
     * hyperlink reload, only setPageScale uses them.
     */
    protected List<IFBaseGisMap> gisMap = new ArrayList<IFBaseGisMap>();
    /**
     * VanChart web views, appended as created; setDimension, changeDimenInvalidate and refreshPara
     * dereference every entry.
     */
    protected List<SoftReference<IFChartWebView>> chartWebViews = new ArrayList<SoftReference<IFChartWebView>>();
    /**
     * Handed to each glyph when addChartGlyph runs, so glyphs created before setWidgets is called
     * never receive them.
     */
    protected ArrayList<IFWidget> widgets;
    /**
     * Empty means the JSON is a report chart collection used as given; non-empty means a form
     * widget whose data is fetched or read from cache under this name.
     */
    protected String widgetName;
    /**
     * Item index of the glyph that is attached and receives touches; loadJsonData sets it from
     * selectedIndex and showChartGlyphByIndex changes it.
     */
    protected int defaultShowIndex = 0;
    /**
     * Read only when create4Chart builds a glyph, like showDataTip below.
     */
    protected boolean supportZoom = true;
    protected boolean showDataTip = true;
    protected Context context;
    protected org.mozilla.javascript.Context jsCx;
    protected Scriptable parentScope;
    protected JSONObject config;
    /**
     * Passed into each native glyph's constructor; defaults to 1.0 when the options lack
     * reportScale.
     */
    protected double reportScale = 1.0;
    /**
     * Owning widget; it gets a white background (color int -1) once a GIS map is added.
     */
    protected IFChart chartWidget;
    /**
     * Together with widgetName, or with the painter ID and item index, this keys the offline cache
     * entries.
     */
    private int entryinfoid = -1;
    // chosen state of the widget: glyphs built later (their data comes late) take it too
    private boolean onChosenState = false;

    /**
     * With null options nothing is stored or loaded and the layout stays empty. Otherwise loading
     * starts right here, so report and offline paths build their views synchronously during
     * construction, while online paths finish later in network callbacks; setters called after
     * construction therefore only affect glyphs created after they run.
     */
    public IFChartPainter(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject options,
                          String sessionID, IFChart chartWidget, int entryinfoid) {
        super(context);
        if (options == null) {
            return;
        }
        this.chartWidget = chartWidget;
        this.context = context;
        this.jsCx = jsCx;
        this.parentScope = scope;
        this.config = options;
        this.entryinfoid = entryinfoid;
        widgetName = options.optString("widgetName");
        reportScale = options.optDouble("reportScale", 1.0);

        loadOptions(context, jsCx, scope, options, sessionID);
        if (IFContextManager.getDeviceContext() == null) {
            IFContextManager.registerDeviceContext(context);
        }
    }

    private void loadOptions(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject options,
                             String sessionID) {
        // An empty widget name selects the report path, which reads the items from options itself.
        if (IFStringUtils.isEmpty(widgetName)) {
            loadReport(context, jsCx, scope, options, sessionID);
        } else {
            loadWidget(context, jsCx, scope, options, sessionID);
        }
    }

    /**
     * Reloads the widget's charts with extra parameters: paras is sent first, followed by the
     * dependPara string. Position comes from the stored config converted to mobile pixels, while
     * the requested size keeps the config's width and a height reduced by any title band.
     */
    public void doHyperLinkDynamic(String paras, String sessionID){
        JSONObject size = new JSONObject();
        final int x = IFHelper.pcPix2MobilePix(context, config.optInt("x"));
        final int y = IFHelper.pcPix2MobilePix(context, config.optInt("y"));
        try {
            size.put("width", config.optInt("width"));
            size.put("height", config.optInt("height") - getWidgetTitleHeight(config));
        } catch (JSONException e) {
            IFLogger.error("Error init widget size");
        }
        String dep = "";
        JSONObject depPara = config.optJSONObject("dependPara");
            // dependPara.para is sent as its JSON text with each '$' stripped; without it nothing
            // is appended.
            if(depPara != null){
                JSONObject para = depPara.optJSONObject("para");
                if(para != null){
                    dep = para.toString().replace("$","");
                }
            }
        Map maps = new HashMap();
        maps.put("__chartsourcename__", widgetName);
        maps.put("__chartsize__", size.toString());
        maps.put("sessionID", sessionID);
        maps.put("__parameters__",paras+dep);
        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(),
                "fr_form", "form_getsource", maps, new Callback<JSONObject>() {

                    @Override
                    public void load(JSONObject json) {
                        // Clearing first drops every old glyph, web view and GIS map, so the new
                        // response replaces the widget's contents rather than adding to them; a
                        // failed request leaves the old charts in place.
                        removeAllViews();
                        charts.clear();
                        gisMap.clear();
                        chartWebViews.clear();
                        initChartCollections(context, jsCx, parentScope, json, x, y,sessionID);
                    }

                    @Override
                    public void loadFail() {
                    }
                });
    }

    /**
     * Offline, the widget's cached form_getsource response is reused; online, the response is
     * requested, cached for later offline use, and then drawn.
     */
    protected void loadWidget(final Context context, final org.mozilla.javascript.Context jsCx, final Scriptable scope,
                              final JSONObject options, final String sessionID) {
        final int x = IFHelper.pcPix2MobilePix(context, options.optInt("x"));
        final int y = IFHelper.pcPix2MobilePix(context, options.optInt("y"));
        if (IFAppConfig.isOffLine) {
            JSONObject chartData = getWidgetOffline();
            if(chartData != null) {
                try {
                    // initChartCollections takes its size from chartWidth and chartHeight, so the
                    // cached copy gets them from the current options; if putting fails the error
                    // is dropped and loading goes on with whatever the cached JSON holds.
                    chartData.put("chartWidth", options.optInt("width"));
                    chartData.put("chartHeight", options.optInt("height") - getWidgetTitleHeight(options));
                } catch (Exception e) {
                }
                initChartCollections(context, jsCx, scope, chartData , x, y, sessionID);
            }else{
                // No cached copy: IFUIHelper.showNoOffLine is called and no chart is built.
                IFUIHelper.showNoOffLine(context);
            }
        } else {
            JSONObject size = new JSONObject();
            try {
                size.put("width", options.optInt("width"));
                // Example: height 400 on a titled widget requests 400 minus the title band from
                // getWidgetTitleHeight.
                size.put("height", options.optInt("height") - getWidgetTitleHeight(options));
            } catch (JSONException e) {
                IFLogger.error("Error init widget size");
            }
            String dep = "";
            JSONObject depPara = options.optJSONObject("dependPara");
            if(depPara != null){
                JSONObject para = depPara.optJSONObject("para");
                if(para != null){
                    dep = para.toString().replace("$","");
                }
            }
            Map maps = new HashMap();
            maps.put("__chartsourcename__", widgetName);
            maps.put("__chartsize__", size.toString());
            maps.put("sessionID", sessionID);
            maps.put("__parameters__",dep);
            IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(),
                    "fr_form", "form_getsource", maps, new Callback<JSONObject>() {

                        @Override
                        public void load(JSONObject json) {
                            // Cached before drawing, so a later offline open finds this same
                            // response under entryinfoid and widgetName.
                            cacheWidgetOffline(json);
                            initChartCollections(context, jsCx, scope, json, x, y, sessionID);
                            // The background is set only once data has arrived; with no
                            // widgetBackground the color 0 makes it fully transparent.
                            JSONObject widgetbackround = options.optJSONObject("widgetBackground");
                            if(widgetbackround != null){
                                IFFormUIBackgroundPane background = new IFFormUIBackgroundPane(options.optJSONObject("widgetBackground"));
                                setBackgroundDrawable(background);
                            }else{
                                setBackgroundColor(0);
                            }
                        }

                        @Override
                        public void loadFail() {
                        }
                    });
        }
    }

    /**
     * Returns the pixel height of the title band: IFHelper.dip2px of 35 when widget_title has a
     * value key, else 0, including for null JSON.
     */
    private int getWidgetTitleHeight(JSONObject json) {
        if (json == null) {
            return 0;
        }
        JSONObject title = json.optJSONObject("widget_title");
        if (title != null && title.has("value")) {
            return IFHelper.dip2px(getContext(), 35.0F);
        }
        return 0;
    }

    public void reloadWidgetWith(String data){
    }

    /**
     * Report charts come fully described in options; startX and startY default to 0.
     */
    private void loadReport(final Context context, final org.mozilla.javascript.Context jsCx, final Scriptable scope,
                            final JSONObject options, final String sessionID) {
        int startX = options.optInt("startX", 0);
        int startY = options.optInt("startY", 0);
        initChartCollections(context, jsCx, scope, options, startX, startY, sessionID);
    }

    /**
     * Creates the GIS plugin from the item's data; on success the map is kept for setPageScale,
     * its view is sized width by height and attached directly. When the plugin factory returns
     * null only an error is logged.
     */
    protected void addGisMap(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, String sessionID,
                             JSONObject data, int startX, int startY, int width, int height) {
        IFBaseGisMap map = IFPluginUtils.createBaseGisMapPlugin(context, jsCx, scope, sessionID, widgetName, data, width, height);
        if (map != null) {
            gisMap.add(map);
            View mapView = map.getMapView();
            mapView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            addView(mapView);
            chartWidget.setBackgroundColor(-1);
        } else {
            IFLogger.error("error in init Gis Map");
        }
    }

    /**
     * Entry point for every load path. Reads size, painter ID and items from the JSON and branches
     * on the selected item: a JS-drawn item (chartJSDraw present and isJS true) expands the whole
     * collection, anything else becomes one image glyph. Null JSON or an empty or missing items
     * array leaves the layout unchanged.
     */
    protected void initChartCollections(final Context context, final org.mozilla.javascript.Context jsCx,
                                        final Scriptable scope, final JSONObject options, int startX, int startY, String sessionID) {
        if (options == null) {
            return;
        }
        //start initialize chart collection
        final int width = options.optInt("chartWidth");
        final int height = options.optInt("chartHeight");
        final String chartPainterID = options.optString("chartpainter_id_web_change_selected");
        // An explicit session ID wins; only when it is empty is the response's own sessionid used.
        final String sessionid = IFStringUtils.isEmpty(sessionID) ? options.optString("sessionid") : sessionID;
        final JSONArray chartCollection = options.optJSONArray("items");
        if (chartCollection == null || chartCollection.length() == 0) {
            return;
        }
        try{
            // selectedIndex defaults to 0; an index outside items throws JSONException, which is
            // logged and builds nothing.
            JSONObject selected = chartCollection.getJSONObject(options.optInt("selectedIndex"));
            if(selected.has("chartJSDraw") && selected.optBoolean("isJS")){//js提供绘图协议
                loadJsonData( context,  jsCx,  scope,  startX,  startY,  sessionid,  chartPainterID,  width,  height,  chartCollection, options);
            }else{
                // Image path: the whole collection collapses to one glyph at index 0, drawn from
                // the selected item's url string and attached at once.
                Bitmap map = IFImageTools.createBitmapWithString(selected.optString("url"));
                IFChartGlyph chartView = new IFChartGlyph(context, jsCx, scope, sessionid, widgetName);
                chartView.initDimension(startX, startY, width, height);
                chartView.setIsImage(true);
                chartView.setChartImage(map);
                addView(chartView);
                addChartGlyph(chartView, 0);
            }
        } catch (JSONException ex){
            IFLogger.error("Error init chart collection");
        }
    }

    /**
     * Registers this painter under chartPainterID, then loads each item either from the offline
     * cache keyed by painter ID and item index or by an asynchronous request to the item's url.
     * Each item's plot type decides between a GIS map and addChartGlyph2Painter.
     */
    protected void loadJsonData(final Context context, final org.mozilla.javascript.Context jsCx,
                                final Scriptable scope, int startX, int startY, final String sessionID,
                                final String chartPainterID, final int width, final int height, JSONArray chartCollection, JSONObject options){
        try {
            final int leng = chartCollection.length();
            // Set before any item loads, so create4Chart can tell which glyph to attach and
            // animate.
            defaultShowIndex = options.optInt("selectedIndex");

            IFChartPainterManager.addChartCollector(chartPainterID, this);
            for (int i = 0; i < leng; i++) {
                JSONObject chart = (JSONObject) chartCollection.get(i);
                String url = chart.optString("url");

                final int currentI = i;
                if(IFAppConfig.isOffLine){
                    // Offline, a missing cache entry stops the whole loop: items before it are
                    // already added, items after it are skipped.
                    JSONObject chartData = getChartOffline(chartPainterID, currentI);
                    if(chartData == null) {
                        return;
                    }
                    if (IFComparatorUtils.equals("GisMapPlotGlyph", getPlotTypeInJSON(chartData))) {
                        addGisMap(context, jsCx, scope, sessionID, chartData, startX,
                                startY, width, height);
                    } else {
                        addChartGlyph2Painter(context, jsCx, scope, chartData, startX, startY,
                                width, height, sessionID, chartPainterID, leng, currentI);
                    }
                }else{
                    // Requests are asynchronous; the glyphs are kept in item order whatever order
                    // the responses arrive in.
                    IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl() + url, "chart",
                            "writer_out_html", null, new Callback<JSONObject>() {
                                @Override
                                public void load(JSONObject data) {
                                    if (data == null) {
                                        return;
                                    }
                                    // Each response is cached under its item index before drawing,
                                    // so an offline reload rebuilds the same items.
                                    cacheChartOffline(chartPainterID,currentI, data);
                                    if (IFComparatorUtils.equals("GisMapPlotGlyph", getPlotTypeInJSON(data))) {
                                        addGisMap(context, jsCx, scope, sessionID, data, startX,
                                                startY, width, height);
                                    } else {
                                        addChartGlyph2Painter(context, jsCx, scope, data, startX, startY,
                                                width, height, sessionID, chartPainterID, leng, currentI);
                                    }
                                }

                                @Override
                                public void loadFail() {
                                }
                            });
                }

            }
        }catch (JSONException e){
            IFLogger.error("Error In init ChartCollection");
        }
    }

    /**
     * Opens a cache manager only for this read and closes it before returning the stored content
     * object.
     */
    private JSONObject getWidgetOffline() {
        IFCacheManager manager = new IFCacheManager(context);
        JSONObject infoData =manager.getFormChartWidget(entryinfoid, widgetName);
        JSONObject chartData = infoData.optJSONObject("content");
        manager.closeDB();
        return chartData;
    }

    /**
     * Stores the whole form_getsource response where getWidgetOffline reads it back.
     */
    protected void cacheWidgetOffline(JSONObject data) {
        IFCacheManager manager = new IFCacheManager(context);
        manager.cacheFormChartWidget(entryinfoid, widgetName, data);
        manager.closeDB();
    }

    /**
     * Per-item counterpart of getWidgetOffline, keyed by entry ID, painter ID and item index.
     */
    private JSONObject getChartOffline(String chartPainterID, int currentI) {
        IFCacheManager manager = new IFCacheManager(context);
        JSONObject infoData =  manager.getEntryinfoChart(entryinfoid, chartPainterID, currentI);
        JSONObject chartData = infoData.optJSONObject("content");
        manager.closeDB();
        return chartData;
    }

    /**
     * Writes the item's response where getChartOffline will look for it.
     */
    private void cacheChartOffline(String chartPainterID, int currentI, JSONObject data) {
        IFCacheManager manager = new IFCacheManager(context);
        manager.cacheEntryInfoChart(entryinfoid, chartPainterID, currentI, data);
        manager.closeDB();
    }

    /**
     * Routes an item to a web view or a native glyph; only native glyphs get an item index, a
     * painter registration and a place in charts.
     */
    protected void addChartGlyph2Painter(Context context, final org.mozilla.javascript.Context jsCx,
                                         final Scriptable scope, final JSONObject data, int startX, int startY,
                                         final int width, final int height, final String sessionid, final String chartPainterID,
                                         final int leng, final int currentI) {
        if (isUseNewChart(data)) {
            create4NewChartWebView(context, jsCx, scope, data, startX, startY, width, height, chartPainterID, sessionid);
        } else {
            create4Chart(context, jsCx, scope, data, startX, startY, width, height, sessionid, chartPainterID, leng, currentI);
        }
    }

    /**
     * Web views are used only for form widgets: report mode (empty widgetName) and null data give
     * false. Example: wrapperName "VanChartX" gives true, an empty or missing wrapperName gives
     * false.
     */
    protected boolean isUseNewChart(JSONObject data) {
        final String wrapperName = data != null ? data.optString("wrapperName") : null;
        if (data == null || IFStringUtils.isEmpty(widgetName)) {
            return false;
        }
        return IFStringUtils.isNotEmpty(wrapperName) && wrapperName.startsWith("VanChart");
    }

    protected void create4NewChartWebView(Context context, final org.mozilla.javascript.Context jsCx,
                                          final Scriptable scope, final JSONObject data, int startX, int startY,
                                          final int width, final int height, final String chartPainterID, final String sessionid) {
        IFChartWebView webView = new IFChartWebView(context, jsCx, scope, data, sessionid, width, height, widgetName);
        ViewGroup.LayoutParams  layoutParams = new AbsoluteLayout.LayoutParams(width, height, startX, startY);
        webView.setLayoutParams(layoutParams);
        addView(webView);
        // Tracked softly so later resizes and parameter refreshes reach it; no item index is kept,
        // so showChartGlyphByIndex never switches to it.
        chartWebViews.add(new SoftReference<IFChartWebView>(webView));
    }

    /**
     * Builds a native glyph for item currentI, applies the painter-wide zoom and tooltip settings,
     * registers it, and attaches it only if it is the default item. Glyphs for other items stay
     * detached in charts until showChartGlyphByIndex picks them.
     */
    protected void create4Chart(Context context, final org.mozilla.javascript.Context jsCx,
                                final Scriptable scope, final JSONObject data, int startX, int startY, final int width,
                                final int height, final String sessionid, final String chartPainterID, final int leng,
                                final int currentI) {
        IFChartGlyph chartView = new IFChartGlyph(context, jsCx, scope, data.optJSONObject("chartAttr") , reportScale, sessionid, widgetName);
        if (!supportZoom) {
            chartView.setSupportZoom(false);
        }
        // Tooltips are turned off when the painter forbids them or when the glyph reports no
        // tooltip info.
        if (!showDataTip || !chartView.hasTooltipInfo()) {
            chartView.setShowDataTip(false);
            chartView.setShowDataTipInfo(false);
        }
        chartView.setChartID(data.optString("chartID"));
        chartView.setSelectIndex(currentI);
        // Only a multi-item collection registers its glyphs and their count under the painter ID
        // with IFChartPainterManager; a single chart stays unregistered.
        if(leng > 1){
            chartView.setChartPainterID(chartPainterID);
            chartView.setChartCount(leng);
            IFChartPainterManager.addChartGlyph(chartPainterID, chartView);
        }
        chartView.initDimension(startX, startY, width, height);
        // autoRefreshTime reads as 0 when absent; dealAuto below runs for every glyph, attached or
        // not.
        long autoRefresh = data.optLong("autoRefreshTime");
        final IFChartActionModel actionModel = IFChartActionModel.parse(data.optInt("actionModel"));
        chartView.setActionModel(actionModel);
        addChartGlyph(chartView, currentI);
        IFChartManager.chartInstall(chartView, data.optString("chartID"), sessionid);
        // Animation plays only when the OEM flag allows it; otherwise NOANIMATE is passed.
        if(defaultShowIndex == currentI) {
            addView(chartView);
            chartView.startAnimation(IFOEMConstants.isUsePhoneChartAnimate() ? actionModel : IFChartActionModel.NOANIMATE);
        }
        chartView.dealAuto(autoRefresh);
    }

    /**
     * Returns chartAttr.plotType, or an empty string when data or chartAttr is missing, so such
     * items go to addChartGlyph2Painter.
     */
    protected String getPlotTypeInJSON(JSONObject data){
        String type = "";
        if(data != null && data.optJSONObject("chartAttr") != null){
            type = data.optJSONObject("chartAttr").optString("plotType");
        }
        return type;
    }

    /**
     * Inherits the current chosen state and widget list at insertion time. Example: with glyphs
     * for items 0 and 2 present, a glyph for item 1 stops at position 1 because item 2 is not
     * below it; a glyph whose index is already present goes in front of it, and a cleared
     * reference ends the scan.
     */
    protected void addChartGlyph(final IFChartGlyph chartView, int currentI) {
        chartView.setWidgetName(widgetName);
        chartView.setOnChooseState(onChosenState);
        // Kept in item order (the glyph's select index), so charts.get(i) is item i.
        int position = 0;
        while (position < charts.size() && charts.get(position).get() != null
                && charts.get(position).get().getSelectIndex() < chartView.getSelectIndex()) {
            position++;
        }
        charts.add(position, new SoftReference<IFChartGlyph>(chartView));
        if(widgets != null && !widgets.isEmpty()){
            chartView.setWidgets(widgets);
        }
    }

    public int getDefaultShowIndex() {
        return defaultShowIndex;
    }

    /**
     * Touches go only to the glyph at defaultShowIndex; when that index is outside charts, false
     * is returned and the event is not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        boolean isTouch = false;
        if(!charts.isEmpty() && defaultShowIndex >= 0 && defaultShowIndex < charts.size()){
            isTouch = charts.get(defaultShowIndex).get().onTouchEvent(event);
        }
        return isTouch;
    }

    /**
     * True only for indices of glyphs already collected, so pending network responses can make a
     * valid item index fail.
     */
    public boolean canChangeChart(int index){
        return  (index >= 0 && index < charts.size());
    }

    public void showChartGlyphByIndex(int index){
        if(index == defaultShowIndex){
            return;
        }
        // Out-of-range indices are ignored and the current glyph stays.
        if(index >= 0 && index < charts.size()){
            defaultShowIndex = index;
            IFChartGlyph chartGlyph = charts.get(defaultShowIndex).get();
            chartGlyph.setSelectIndex(defaultShowIndex);
            IFChartRect rect = chartGlyph.getBounds();
            // The glyph's bounds are converted with pcPix2MobilePix before becoming layout params.
            int width = IFHelper.pcPix2MobilePix(this.getContext(), (int) rect.getWidth());
            int height = IFHelper.pcPix2MobilePix(this.getContext(), (int) rect.getHeight());
            LinearLayout.LayoutParams layoutParams = new
                    LinearLayout.LayoutParams(width, height);
            chartGlyph.setLayoutParams(layoutParams);
            // All children are removed, so any attached web view or GIS map goes too and only this
            // glyph remains.
            removeAllViews();
            addView(chartGlyph);
            chartGlyph.startAnimation(IFOEMConstants.isUsePhoneChartAnimate() ? chartGlyph.getActionModel() : IFChartActionModel.NOANIMATE);
        }
    }

    /**
     * Resizes the painter and every glyph at once, refreshing only those whose current view size
     * differs, and stores the chosen state for glyphs added later. Web views are resized through a
     * debounced timer instead.
     */
    public void setDimension(int width, int height, boolean onChosenState){
        LinearLayout.LayoutParams layoutParams = new
                LinearLayout.LayoutParams(width, height);
        setLayoutParams(layoutParams);
        this.onChosenState = onChosenState;
        int size = charts.size();
        for(int i = 0; i < size; i++){
            IFChartGlyph chartGlyph = charts.get(i).get();
            chartGlyph.setOnChooseState(onChosenState);
            chartGlyph.initDimension(chartGlyph.getX(), chartGlyph.getY(), width, height);
            // Example: a glyph laid out at 300 by 200 and asked for 300 by 250 is refreshed; one
            // already at 300 by 250 only gets new dimensions.
            if(chartGlyph.getWidth() != width || chartGlyph.getHeight() != height){
                chartGlyph.refreshChartView();
            }
        }
        // Each call cancels the pending timer and starts a new one, so the web-view pass runs 1000
        // ms after the latest call.
        if (doRefreshWebView != null) {
            doRefreshWebView.cancel();
        }
            doRefreshWebView = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    int size = chartWebViews.size();
                    for (int i = 0; i < size; i++) {
                        IFChartWebView chartWebView = chartWebViews.get(i).get();
                        // A web view with no layout params skips the height check and is always
                        // resized.
                        ViewGroup.LayoutParams chartWebViewLayoutParams = chartWebView.getLayoutParams();
                        if (chartWebViewLayoutParams != null) {
                            if (chartWebViewLayoutParams.height == height) {
                                // A web view whose height already matches is skipped.
                                continue;
                            }
                            chartWebViewLayoutParams.height = height;
                        }
                        chartWebView.resize(width, height);
                    }
                }
            };
        doRefreshWebView.start();
    }

    /**
     * Same as setDimension except that web views are resized at once and without the
     * matching-height skip. A timer started by an earlier setDimension is not cancelled and still
     * runs its own pass once its second is up.
     */
    public void changeDimenInvalidate(int width, int height, boolean onChosenState) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        setLayoutParams(layoutParams);
        this.onChosenState = onChosenState;
        int size = charts.size();
        for (int i = 0; i < size; i++) {
            IFChartGlyph chartGlyph = charts.get(i).get();
            chartGlyph.setOnChooseState(onChosenState);
            chartGlyph.initDimension(chartGlyph.getX(), chartGlyph.getY(), width, height);
            if (chartGlyph.getWidth() != width || chartGlyph.getHeight() != height) {
                chartGlyph.refreshChartView();
            }
        }

        int size1 = chartWebViews.size();
        for (int i = 0; i < size1; i++) {
            IFChartWebView chartWebView = chartWebViews.get(i).get();
            ViewGroup.LayoutParams chartWebViewLayoutParams = chartWebView.getLayoutParams();
            if (chartWebViewLayoutParams != null) {
                chartWebViewLayoutParams.height = height;
            }
            chartWebView.resize(width, height);
        }
    }

    /**
     * A blank parameter pair is ignored; otherwise every glyph and web view reloads with it, while
     * GIS maps are left alone.
     */
    public void refreshPara(String paraPair) {
        if (IFStringUtils.isNotBlank(paraPair)) {
            int size = charts.size();
            for (int i = 0; i < size; i++) {
                IFChartGlyph chartGlyph = charts.get(i).get();
                chartGlyph.dealChartAjax4Form(paraPair);
            }
            int size1 = chartWebViews.size();
            for (int i = 0; i < size1; i++) {
                IFChartWebView webChart = chartWebViews.get(i).get();
                webChart.dealChartAjax4Form(paraPair);
            }
        }
    }

    /**
     * Forwards relate to every collected glyph, attached or not.
     */
    public void relate(){
        int size = charts.size();
        for(int i = 0; i < size; i++){
            IFChartGlyph chartGlyph = charts.get(i).get();
            chartGlyph.relate();
        }
    }

    /**
     * Triggers autoAjax on every collected glyph, including detached ones.
     */
    public void autoRefresh(){
        int size = charts.size();
        for(int i = 0; i < size; i++){
            IFChartGlyph chartGlyph = charts.get(i).get();
            chartGlyph.autoAjax();
        }
    }

    /**
     * The flag is stored first so glyphs that arrive later through addChartGlyph start chosen as
     * well.
     */
    public void makeChosenState(){
        onChosenState = true;
        int size = charts.size();
        for(int i = 0; i < size; i++){
            IFChartGlyph chartGlyph = charts.get(i).get();
            chartGlyph.makeChosenState();
        }
    }

    /**
     * Clears the stored flag so later glyphs start unchosen, then cancels the state on existing
     * ones.
     */
    public void cancelChosenState(){
        onChosenState = false;
        int size = charts.size();
        for(int i = 0; i < size; i++){
            IFChartGlyph chartGlyph = charts.get(i).get();
            chartGlyph.cancelChosenState();
        }
    }

    public String getWidgetName() {
        return widgetName;
    }

    /**
     * Only glyphs added after this call receive the list; existing glyphs keep what they had.
     */
    public void setWidgets(ArrayList<IFWidget> widgets) {
        this.widgets = widgets;
    }

    /**
     * Affects only glyphs built afterwards by create4Chart.
     */
    public void setSupportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
    }

    public void setShowDataTip(boolean showDataTip) {
        this.showDataTip = showDataTip;
    }

    /**
     * Cleared glyph references are skipped here. GIS map views are resized from their own layout
     * size times the scale, truncated: 300 wide at 1.5 gives 450, at 0.333 gives 99. Web views are
     * not scaled.
     */
    public void setPageScale(float pageScale) {
        int size = charts.size();
        for (int i = 0; i < size; i++) {
            IFChartGlyph chartGlyph = charts.get(i).get();
            if (chartGlyph != null) {
                chartGlyph.setPageScale(pageScale);
            }
        }
        int count = gisMap.size();
        for (int i = 0; i < count; i++) {
            IFBaseGisMap map = gisMap.get(i);
            if (map != null) {
                View mapView = map.getMapView();
                ViewGroup.LayoutParams layoutParams = mapView.getLayoutParams();
                layoutParams.width = (int) (map.getLayoutWidth() * pageScale);
                layoutParams.height = (int) (map.getLayoutHeight() * pageScale);
                mapView.setLayoutParams(layoutParams);
            }
        }
    }

    public void setChartDelegate(IFChartDelegate ifChartDelegate) {
    }

    /**
     * Pending web-view resize from setDimension; null until the first call, then the latest timer.
     */
    private CountDownTimer doRefreshWebView;

}

/*
 * Builds a map view from chart JSON with a marker, an optional text label, a tooltip and a
 * hyperlink for each data point. In coordinate mode each categoryName is a "lng,lat" pair, and
 * initOverlayList draws all overlays at once and sets a zoom from the widest pairwise distance. In
 * address mode the names are geocoded one at a time: resolveSingleBaiduAddress sends a request,
 * and onGetGeoCodeResult draws that point and then sends the next. Tooltips, hyperlinks and names
 * live in parallel lists read by index when a marker is clicked, and a click runs the point's
 * hyperlink through a class loaded at run time.
 */
package com.fr.plugin;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fr.android.chart.IFBaseGisMap;
import com.fr.android.chart.IFChartAttrContents;
import com.fr.android.chart.IFOverLayManager;
import com.fr.android.chart.plot.IFConditionCollection;
import com.fr.android.chart.plot.IFMapAreaValue;
import com.fr.android.chart.plot.IFMapTitleValue;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFFormatFactory;
import com.fr.android.ifbase.IFGeneralUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFPluginUtils;
import com.fr.android.stable.IFResourceUtil;

import java.lang.reflect.Method;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class IFGisMap extends IFBaseGisMap implements OnGetGeoCoderResultListener {

    private static final int TOP_GAP = 10;
    /**
     * Candidate separators for point labels, tried in this order by getSeparator; the first one
     * present in the label wins.
     */
    private static final String[] SEPARATION = new String[]{",", ".", ":", "\n", " "};
    private static final int POINT_LABEL_ZINDEX = 111;
    private static final int IN = -47;
    private MapView mapView = null;
    private BaiduMap baiduMap = null;
    /**
     * Collects every resolved point. In address mode initOverlay builds bounds from it to centre
     * the map.
     */
    private LatLngBounds.Builder builder;
    private InfoWindow mInfoWindow;
    /**
     * Resolved coordinates. They are filled up front in coordinate mode, or one per successful
     * geocode in address mode.
     */
    private List<LatLng> addressLatLngList;
    /**
     * Marker and label options handed to the overlay manager. Labels sit next to their markers, so
     * this list can be longer than the number of points.
     */
    private List<OverlayOptions> optionsOverLayList;
    /**
     * Markers as reported by the overlay manager. A click finds its marker here and uses the same
     * index into tooltipContent.
     */
    private List<Marker> markersList;
    /**
     * Address text the geocoder returned for each success, indexed like markersList and matched
     * against addressNameList to find hyperlinks.
     */
    private List<String> markersNameList;
    private android.content.Context context;
    private boolean addressType = false;
    /**
     * Label text keyed by categoryName, so a repeated name keeps the last label written.
     */
    private HashMap<String, String> pointLabelMap = new HashMap<String, String>();
    /**
     * Holds one entry per accepted point. In address mode failed geocodes are removed so that it
     * stays aligned with the markers.
     */
    private ArrayList<String> tooltipContent = new ArrayList<String>();
    private Context jsCx;
    private Scriptable parentScope;
    private String widgetName;
    private String sessionID;

    /**
     * Index of the next address to geocode. It is incremented as soon as a request is sent, so
     * inside the callback the current request sits at currentAddressIndex - 1.
     */
    private int currentAddressIndex = 0;
    /**
     * Number of failed geocodes so far, used to shift tooltip removal past entries already
     * removed.
     */
    private int failedAddressCount = 0;
    private IFOverLayManager overLayManager;

    private List<String> addressNameList = new ArrayList<String>();
    /**
     * Hyperlink JSON per accepted point, kept in addressNameList order. Failures never remove from
     * it, so address mode reaches it through a name match.
     */
    private List<String> hyperlink;
    private int layoutWidth = 0;
    private int layoutHeight = 0;

    public IFGisMap(final android.content.Context context, final Context jsCx, final Scriptable parentScope, String sessionID, final String widgetName, final JSONObject rootJo, int layoutWidth, int layoutHeight) {
        this.jsCx = jsCx;
        this.context = context;
        this.parentScope = parentScope;
        this.widgetName = widgetName;
        this.sessionID = sessionID;
        this.layoutHeight = layoutHeight;
        this.layoutWidth = layoutWidth;
        this.builder = new LatLngBounds.Builder();
        this.addressLatLngList = new ArrayList<LatLng>();
        this.mapView = new MapView(context);
        this.mapView.setAlwaysDrawnWithCacheEnabled(true);
        this.baiduMap = mapView.getMap();
        this.baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        this.overLayManager = new IFOverLayManager(baiduMap);
        this.addressNameList.clear();
        this.addressLatLngList.clear();
        this.hyperlink = new ArrayList<String>();
        this.optionsOverLayList = new ArrayList<OverlayOptions>();
        this.markersList = new ArrayList<Marker>();
        this.markersNameList = new ArrayList<String>();
        // Runs last because initData fills the lists and uses the map created above. In address
        // mode it also sends the first geocode request, whose result arrives later through
        // onGetGeoCodeResult.
        initData(rootJo);

    }

    private void initData(final JSONObject rootJo) {
        addressNameList = new ArrayList<String>();
        // Requires chartAttr, plotGlyph and seriesList to be present, since their results are used
        // without null checks. A series with no dataPoints array is skipped.
        JSONObject chartAttr = rootJo.optJSONObject("chartAttr");
        JSONObject plotGlyph = chartAttr.optJSONObject("plotGlyph");
        this.addressType = plotGlyph.optBoolean("addressType");
        IFChartAttrContents hotTooltipStyle = new IFChartAttrContents(plotGlyph.optJSONObject("hotTooltipStyle"));
        IFConditionCollection conditionCollection = new IFConditionCollection(plotGlyph.optJSONObject("conditionCollection"));
        // Address mode keeps every point, because its location is only known after geocoding.
        if (addressType){
            JSONArray seriesList = plotGlyph.optJSONArray("seriesList");
            for(int i = 0; i < seriesList.length(); i++){
                JSONObject series = seriesList.optJSONObject(i);
                JSONArray dataPopints = series.optJSONArray("dataPoints");
                for(int j = 0; dataPopints != null && j < dataPopints.length(); j++){
                    JSONObject pointData = dataPopints.optJSONObject(j);
                    this.addressNameList.add(pointData.optString("categoryName"));
                    this.hyperlink.add(pointData.optString("hyperlink"));
                    addTooltipContent(pointData, hotTooltipStyle, this.tooltipContent);
                    if (conditionCollection != null) {
                        IFChartAttrContents seriesStyle = (IFChartAttrContents)conditionCollection.getDataSeriesCondition(new IFChartAttrContents(), pointData, null);
                        addPointLabel(pointData, seriesStyle, this.pointLabelMap);
                    }

                }
            }
        } else {
            JSONArray seriesList = plotGlyph.optJSONArray("seriesList");
        for(int i = 0; i < seriesList.length(); i++){
            JSONObject series = seriesList.optJSONObject(i);
            JSONArray dataPopints = series.optJSONArray("dataPoints");
            for(int j = 0; dataPopints != null && j < dataPopints.length(); j++){
                JSONObject pointData = dataPopints.optJSONObject(j);
                String address = pointData.optString("categoryName");
                // Example: "116.40,39.91" splits into lng 116.40 and lat 39.91, and LatLng takes
                // them as (lat, lng). Text that does not split into exactly two parts is dropped
                // along with its tooltip, hyperlink and label, which keeps the lists aligned.
                String[] locations = address.split(",");
                if (locations.length == 2) {
                    String lng = locations[0];
                    String lat = locations[1];
                    this.addressLatLngList.add(new LatLng(IFStringUtils.string2Double(lat), IFStringUtils.string2Double(lng)));
                    this.addressNameList.add(address);
                    this.hyperlink.add(pointData.optString("hyperlink"));
                    addTooltipContent(pointData, hotTooltipStyle, this.tooltipContent);
                    if (conditionCollection != null) {
                        IFChartAttrContents seriesStyle = (IFChartAttrContents)conditionCollection.getDataSeriesCondition(new IFChartAttrContents(), pointData, null);
                        addPointLabel(pointData, seriesStyle, this.pointLabelMap);
                    }
                }
            }
        }

        }

        // Address mode only starts the geocoding chain here, while coordinate mode already has
        // every position and draws them all at once.
        if (addressType) {
            resolveSingleBaiduAddress();
        } else {
            initOverlayList();
        }
    }

    private void addTooltipContent(final JSONObject pointData, IFChartAttrContents hotTooltipStyle, final ArrayList tooltips) {
        // Adds one tooltip per point. With no series label it is the plain categoryName; otherwise
        // the label template is expanded with ";" between parts, using a "#.##" format when the
        // style has none.
        hotTooltipStyle = hotTooltipStyle == null ? new IFChartAttrContents() : hotTooltipStyle;
        String seriesLabel = hotTooltipStyle.getSeriesLabel();
        if (IFStringUtils.isEmpty(seriesLabel)) {
            tooltips.add(pointData.optString("categoryName"));
        } else {
            Format format = hotTooltipStyle.getFormat();
            if (format == null) {
                format = IFFormatFactory.string2Format("#.##");
            }
            String spSymbol = ";";
            if (tooltips != null) {
                tooltips.add(getEndShowTipsString(seriesLabel, pointData, spSymbol, format));
            }
        }
    }

    /**
     * Add Point Lable
     * @param pointData
     * @param chartAttrContent
     * @param map
     */
    private void addPointLabel(final JSONObject pointData, IFChartAttrContents chartAttrContent, final HashMap<String, String> map) {
        // A label is stored only when the condition style gives a non-empty series label, and its
        // parts are joined by the separator found in that label.
        chartAttrContent = chartAttrContent == null ? new IFChartAttrContents() : chartAttrContent;
        String seriesLabel = chartAttrContent.getSeriesLabel();
        if (IFStringUtils.isNotEmpty(seriesLabel)) {
            Format format = chartAttrContent.getFormat();
            if (format == null) {
                format = IFFormatFactory.string2Format("#.##");
            }
            if (map != null) {
                map.put(pointData.optString("categoryName"), getEndShowTipsString(seriesLabel, pointData, getSeparator(seriesLabel), format));
            }

        }
    }

    /**
     * 数据点的cate,area根据模版和样式, 要求具体显示的字符串
     * @param labelStr
     * @param pointData
     * @param sepati
     * @param format
     * @return 数据点要显示的字符串
     */
    private String getEndShowTipsString(final String labelStr, final JSONObject pointData, final String sepati, final Format format) {
        // Output is built in order: categoryName for ${ADDRESS}, addressName for ${ADDRESS_NAME},
        // then one part per map area title value. Example: with
        // "${ADDRESS}${AREA_TITTLE}${VALUE}", sepati ";", categoryName X and titles a and b, the
        // result is "X;a:<value of a>;b:<value of b>".
        String retValue = "";
        if (IFStringUtils.isEmpty(labelStr)) {
            return retValue;
        }

        if (labelStr.contains("${ADDRESS}")) {
            retValue += pointData.optString("categoryName");
        }

        if (labelStr.contains("${ADDRESS_NAME}")) {
            retValue += IFStringUtils.isEmpty(retValue) ? "" : sepati;
            retValue += pointData.optString("addressName");
        }

        IFMapAreaValue titleValues = new IFMapAreaValue(pointData.optJSONObject("mapAreaValue"));
        int size = titleValues == null ? 0 : titleValues.titleValueSize();
        String dataRetValues = "";
        for (int i = 0; i < size; i++) {
            IFMapTitleValue titleValue = titleValues.getTitleValue(i);
            if (titleValue == null) {
                continue;
            }
            String key = titleValue.getTitle();
            dataRetValues += IFStringUtils.isEmpty(dataRetValues) ? "" : sepati;
            if (labelStr.contains("${AREA_TITTLE}") && labelStr.contains("${VALUE}")) {
                dataRetValues += key + ":" + getValue4Show(titleValue, format);
            } else if (!labelStr.contains("${AREA_TITTLE}") && labelStr.contains("${VALUE}")) {
                dataRetValues += getValue4Show(titleValue, format);
            } else if (labelStr.contains("${AREA_TITTLE}") && !labelStr.contains("${VALUE}")) {
                dataRetValues += key;
            }
        }
        // The separator before the area part is added only when both the name part and the area
        // part are non-empty.
        retValue += IFStringUtils.isEmpty(retValue) || IFStringUtils.isEmpty(dataRetValues) ? "" : sepati;
        retValue += dataRetValues;
        return retValue;
    }


    private String getValue4Show(final IFMapTitleValue valueContent, final Format format) {
        if (valueContent == null) {
            return "";
        }
        // A string that parses as a number is shown as getValue() run through format, or as its
        // double text when there is no format. Anything else is shown as it is, and a null value
        // gives an empty string.
        Number result = IFGeneralUtils.string2Number(valueContent.getStringValue());
        if (result != null) {
            if (format != null) {
                return format.format(valueContent.getValue());
            } else {
                return result.doubleValue() + "";
            }
        } else {
            return valueContent.getStringValue();
        }
    }

    private String getSeparator(final String seriesLabel) {
        // Example: "${ADDRESS}:${VALUE}" holds no comma or period but does hold ":", so ":" is
        // used. A label with none of the candidates gets ",".
        String separa = ",";
        for (int i = 0; i < SEPARATION.length; i++) {
            if (seriesLabel.indexOf(SEPARATION[i]) != -1) {
                separa = SEPARATION[i];
                break;
            }
        }
        return separa;
    }

    private void resolveSingleBaiduAddress() {
        // Sends one geocode request per call, using the address as both address and city, then
        // advances the index. The callback calls this again, so requests run one after another and
        // the chain ends once the index reaches the list size.
        if (currentAddressIndex < addressNameList.size()) {
            GeoCoder mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(this);
            mSearch.geocode(new GeoCodeOption()
                    .address(addressNameList.get(currentAddressIndex))
                    .city(addressNameList.get(currentAddressIndex)));
            this.currentAddressIndex++;
        }

    }


    private void initOverlayList() {

        // Coordinate mode adds every marker in one pass (through the overlay manager), so
        // markersList index i matches tooltipContent and hyperlink index i.
        for(int i = 0; i < addressLatLngList.size(); i++){
            LatLng ll = addressLatLngList.get(i);
            builder.include(ll);
            MarkerOptions overlayOptions = new MarkerOptions().position(ll)
                    .icon(BitmapDescriptorFactory.fromResource(IFResourceUtil.getDrawableId(context, "icon_gismap")));
            optionsOverLayList.add(overlayOptions);
            String labelName = addressNameList.get(i);
            // Labels are looked up by the point's categoryName, so points sharing a name share one
            // label.
            if (IFStringUtils.isNotEmpty(pointLabelMap.get(labelName))) {
                optionsOverLayList.add(new TextOptions()
                        .position(ll)
                        .fontColor(Color.WHITE)
                        .bgColor(Color.rgb(85, 148, 255))
                        .fontSize(IFHelper.pcPix2MobilePix4Chart(9.0F))
                        .typeface(Typeface.create("SimSun", Typeface.NORMAL))
                        .zIndex(POINT_LABEL_ZINDEX)
                        .text(" " + pointLabelMap.get(labelName) + " "));
            }
        }
        //添加点击时弹出的窗口
        initMarkerClick(context);
        overLayManager.setData(optionsOverLayList);
        overLayManager.addToMap();
        // Copied after addToMap, so the click listener, which reads markersList only when a click
        // happens, sees the markers the manager reports.
        markersList.addAll(overLayManager.getMarkers());
        overLayManager.zoomToSpan();
        // Runs after zoomToSpan, so the zoom level chosen from distances is the last zoom change
        // applied.
        calculateLength4BestZoomlevel();
    }

    private void calculateLength4BestZoomlevel() {
        int size = addressLatLngList == null ? 0 : addressLatLngList.size();
        // With fewer than two points there is no distance to measure, and the zoom from zoomToSpan
        // stays.
        if (size < 2) {
            return;
        }

        double maxLength = 0;
        // Checks every pair once. Example: two points 3000 apart give a maxLength of 3000, which
        // the level helper turns into 13.
        for (int i = 0; i < size; i++) {
            LatLng locI = addressLatLngList.get(i);
            for (int j = i + 1; j < size; j++) {
                LatLng locJ = addressLatLngList.get(j);
                double distance = DistanceUtil.getDistance(locI, locJ);
                maxLength = Math.max(distance, maxLength);
            }
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(IFBaiduLevelHelper.converDistanceTOLevel(maxLength)));
    }

    private void initMarkerClick(final android.content.Context context) {
        // Setting the listener replaces any earlier one, so repeated calls after each geocode
        // leave a single listener. It reads markersList and tooltipContent at click time.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {
                Button button = new Button(context);
                button.setBackgroundResource(IFResourceUtil.getDrawableId(context, "icon_gismap_popup"));

                for (int i = 0; i < markersList.size(); i++) {
                    // Markers are matched by position, so every marker at the clicked spot opens a
                    // window in turn and fires its hyperlink, and the last match's window stays
                    // shown.
                    if (IFComparatorUtils.equals(marker.getPosition(), markersList.get(i).getPosition())) {
                        button.setMaxLines(2);
                        button.setText(tooltipContent.get(i));
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                baiduMap.hideInfoWindow();
                            }
                        });
                        LatLng ll = marker.getPosition();
                        mInfoWindow = new InfoWindow(button, ll, IN);
                        baiduMap.showInfoWindow(mInfoWindow);
                        if (addressType) {
                            doAddressTypeHyperlink(i);
                        } else {
                            doHyperlink(i);
                        }
                    }
                }
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });


    }

    private void doAddressTypeHyperlink(final int i) {
        // Hyperlinks are stored in addressNameList order, which failed geocodes do not change. The
        // marker's returned address is therefore matched case-insensitively against the requested
        // names, and each matching name fires its own link.
        for (int j = 0; j < addressNameList.size(); j++) {
            if (IFComparatorUtils.equals(addressNameList.get(j).toLowerCase(), markersNameList.get(i).toLowerCase())) {
                        doHyperlink(j);
                    }
                }
    }

    private void doHyperlink(final int j) {
        // An empty string means the point has no link. The parsed array goes to doHyperlink4Gis on
        // a class loaded by name, together with the script context, scope, session and widget
        // name. Nothing happens if the class is not found, and any exception, bad JSON included,
        // is logged and swallowed.
        if(IFStringUtils.isNotEmpty(hyperlink.get(j))){
            try {
                JSONArray ja = new JSONArray(hyperlink.get(j));
                final Class clazz = IFPluginUtils.getDexClass(context, "com.fr.android.chart.IFChartGlyph");
                if (clazz != null) {
                    Method method = clazz.getMethod("doHyperlink4Gis", android.content.Context.class, Context.class, Scriptable.class, String.class, JSONArray.class, String.class);
                    method.invoke(clazz, context, jsCx, parentScope, sessionID, ja, widgetName);
                }
            } catch (Exception e) {
                IFLogger.error("Error in Gis hyperlink: " + e);
            }
        }
    }


    public void onGetGeoCodeResult(final GeoCodeResult result) {
        // A failed or missing result drops that address's tooltip so tooltipContent keeps matching
        // the markers. Example: with A, B and C where B and then C fail, B's callback sees index 2
        // and 0 failures and removes entry 1; C's sees 3 and 1 and again removes entry 1, which by
        // then is C's tooltip.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            // Earlier failures have already removed their tooltips, so the index moves back by
            // their count.
            int operateIndex = currentAddressIndex - 1 - failedAddressCount;
            if (operateIndex >= 0 && operateIndex < tooltipContent.size()) {
                tooltipContent.remove(operateIndex);
            }
            failedAddressCount++;
        } else {
            LatLng ll = result.getLocation();
            addressLatLngList.add(ll);
            builder.include(ll);
            MarkerOptions overlayOptions = new MarkerOptions().position(ll)
                    .icon(BitmapDescriptorFactory.fromResource(IFResourceUtil.getDrawableId(context, "icon_gismap")));
            markersNameList.add(result.getAddress());
            optionsOverLayList.add(overlayOptions);
            resolvePointLabels(ll, result);
            initOverlay();
        }
        // Called in both branches, so one failure does not stop the remaining addresses.
        resolveSingleBaiduAddress();
    }

    private void resolvePointLabels(final LatLng ll, final GeoCodeResult result) {
        // The label is found by the address the geocoder returned. It is drawn only when that text
        // equals a requested name exactly and the map holds non-empty text for it.
        String addressName = result.getAddress();
        if (this.addressNameList.contains(addressName)
                && this.pointLabelMap.containsKey(addressName)
                && IFStringUtils.isNotEmpty(this.pointLabelMap.get(addressName))) {
            TextOptions textOptions = new TextOptions()
                    .position(ll)
                    .fontColor(Color.WHITE)
                    .bgColor(Color.rgb(85, 148, 255))
                    .fontSize(IFHelper.pcPix2MobilePix4Chart(9.0F))
                    .typeface(Typeface.create("SimSun", Typeface.NORMAL))
                    .zIndex(POINT_LABEL_ZINDEX)
                    .text(" " + this.pointLabelMap.get(addressName) + " ");
            optionsOverLayList.add(textOptions);
        }
    }

    private void initOverlay() {
        // Centres on the bounds of every point resolved so far; zoomToSpan below then fits the
        // view to the overlays.
        LatLngBounds latLongBounds = builder.build();
        LatLng center = latLongBounds.getCenter();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
        // The manager adds only the overlays not on the map yet, so every marker is added once.
        overLayManager.setData(optionsOverLayList);
        overLayManager.addToMap();
        // Cleared first so that markers already listed by an earlier call are not appended twice.
        markersList.clear();
        markersList.addAll(overLayManager.getMarkers());
        overLayManager.zoomToSpan();
        initMarkerClick(context);
    }

    /**
     * Only forward geocoding is ever requested, so this callback has nothing to do.
     */
    public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult reverseGeoCodeResult) {

    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * The view that shows the map. In address mode, markers keep appearing on it after
     * construction as geocode results come back.
     */
    public View getMapView() {
        return mapView;
    }
}

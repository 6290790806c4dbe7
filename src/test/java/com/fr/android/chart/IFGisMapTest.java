package com.fr.android.chart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fr.android.TestSupport;
import com.fr.android.stable.IFPluginUtils;
import com.fr.plugin.IFBaiduLevelHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A GIS chart: the map plug-in built the way the chart painter builds it, on the map SDK
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IFGisMapTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static JSONObject point(String name, String value, String link) throws Exception {
        JSONObject areaValue = new JSONObject().put("titleValues",
                new JSONArray().put(new JSONObject().put("title", "Sales").put("value", value)));
        JSONObject point = new JSONObject().put("categoryName", name).put("mapAreaValue", areaValue);
        return link == null ? point : point.put("hyperlink", link);
    }

    private static JSONObject gisChart(boolean addressType, JSONObject... points) throws Exception {
        JSONArray dataPoints = new JSONArray();
        for (JSONObject p : points) {
            dataPoints.put(p);
        }
        JSONObject plot = new JSONObject().put("addressType", addressType)
                .put("hotTooltipStyle", new JSONObject().put("seriesLabel", "${ADDRESS}${VALUE}"))
                .put("conditionCollection", new JSONObject())
                .put("seriesList", new JSONArray().put(new JSONObject().put("dataPoints", dataPoints)));
        return new JSONObject().put("chartAttr", new JSONObject().put("plotType", "GisMapPlotGlyph").put("plotGlyph", plot));
    }

    private IFBaseGisMap createMap(JSONObject chart) {
        IFBaseGisMap map = IFPluginUtils.createBaseGisMapPlugin(activity, null, null, "s1", "", chart, 400, 300);
        assertNotNull(map);
        View view = map.getMapView();
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        return map;
    }

    @Test
    public void markersOncePerPointAtTheZoomOfTheirSpread() throws Exception {
        IFBaseGisMap map = createMap(gisChart(false,
                point("116.40,39.90", "12", null), point("121.47,31.23", "30", null), point("113.26,23.13", "7", null)));
        BaiduMap baiduMap = ((MapView) map.getMapView()).getMap();

        List<Marker> markers = baiduMap.getMarkersInBounds(null);
        assertEquals(3, markers.size());
        assertEquals(new LatLng(31.23, 121.47), markers.get(1).getPosition());
        double farthest = DistanceUtil.getDistance(new LatLng(39.90, 116.40), new LatLng(23.13, 113.26));
        assertEquals(IFBaiduLevelHelper.converDistanceTOLevel(farthest), baiduMap.getMapStatus().zoom, 0.001);
    }

    @Test
    public void tapOnMarkerShowsItsTooltipAndFollowsItsLink() throws Exception {
        String link = new JSONArray().put(new JSONObject().put("type", "web").put("name", "Shop").put("url", "http://127.0.0.1/shop")).toString();
        IFBaseGisMap map = createMap(gisChart(false, point("116.40,39.90", "12", null), point("116.50,39.95", "30", link)));
        MapView mapView = (MapView) map.getMapView();

        PointF p = mapView.toScreen(new LatLng(39.95, 116.50));
        long time = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));

        Button tooltip = (Button) mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("116.50,39.95;30", tooltip.getText().toString());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertTrue(opened.toUri(0).contains("shop"));
    }

    @Test
    public void addressWithNoGeocodeResultIsSkipped() throws Exception {
        IFBaseGisMap map = createMap(gisChart(true, point("Nowhere Street 1", "5", null), point("Nowhere Street 2", "6", null)));
        BaiduMap baiduMap = ((MapView) map.getMapView()).getMap();
        TestSupport.waitFor(() -> true);

        assertEquals(0, baiduMap.getMarkersInBounds(null).size());
    }
}

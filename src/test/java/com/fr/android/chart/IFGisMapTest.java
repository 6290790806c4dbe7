/*
 * Builds an IFChart cell for a served GIS chart, waits for its painter to add a MapView, and lays
 * the view out at 400 by 300 so screen projection works. The tests then read the map's markers,
 * zoom, tooltip button and started activity. shown is the shared entry point; each test passes the
 * name of the chart it needs.
 */
package com.fr.android.chart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fr.android.TestSupport;
import com.fr.android.ui.IFChart;
import com.fr.plugin.IFBaiduLevelHelper;

import org.junit.Before;
import org.junit.Rule;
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
 * A GIS chart served by the stand-in in a report chart cell: the map plug-in the chart painter
 * builds for it, on the map SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IFGisMapTest {
    @Rule
    public final ServedCharts charts = new ServedCharts();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The map of the chart on sheet name of the stand-in's chart report, in a chart cell widget
     * whose painter fetches the chart and adds the map (IFChartPainter.addGisMap), laid out.
     */
    private MapView shown(String name) throws Exception {
        // Child 0 of the IFChart is the painter, which adds the map asynchronously.
        final ViewGroup painter = (ViewGroup) new IFChart(activity, null, null, ServedCharts.chartCell(name), -1).getChildAt(0);
        TestSupport.waitFor(() -> painter.getChildCount() > 0);
        MapView view = (MapView) painter.getChildAt(0);
        // Exact measure and layout give the map a real size for toScreen and for fitting the zoom.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        return view;
    }

    @Test
    public void markersOncePerPointAtTheZoomOfTheirSpread() throws Exception {
        BaiduMap baiduMap = shown("gis").getMap();

        List<Marker> markers = baiduMap.getMarkersInBounds(null);
        // One marker per point.
        assertEquals(3, markers.size());
        assertEquals(new LatLng(31.23, 121.47), markers.get(1).getPosition());
        double farthest = DistanceUtil.getDistance(new LatLng(39.90, 116.40), new LatLng(23.13, 113.26));
        // The expected zoom comes from the same converDistanceTOLevel helper applied to the
        // distance between the two positions named farthest, so the check does not rely on a fixed
        // zoom value.
        assertEquals(IFBaiduLevelHelper.converDistanceTOLevel(farthest), baiduMap.getMapStatus().zoom, 0.001);
    }

    @Test
    public void tapOnMarkerShowsItsTooltipAndFollowsItsLink() throws Exception {
        MapView mapView = shown("gis");

        PointF p = mapView.toScreen(new LatLng(31.23, 121.47));
        long time = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same screen point make a tap on the marker.
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));

        // The tooltip is read as the last child of the map view.
        Button tooltip = (Button) mapView.getChildAt(mapView.getChildCount() - 1);
        // The text gives longitude before latitude, the reverse of the LatLng argument order.
        assertEquals("121.47,31.23;30", tooltip.getText().toString());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertTrue(opened.toUri(0).contains("shop"));
    }

    @Test
    public void addressWithNoGeocodeResultIsSkipped() throws Exception {
        BaiduMap baiduMap = shown("gisAddress").getMap();
        TestSupport.waitFor(() -> true);

        // An address with no geocode result adds no marker.
        assertEquals(0, baiduMap.getMarkersInBounds(null).size());
    }
}

/*
 * Puts map overlays built from option objects onto a Baidu map and fits the view around them.
 * setData replaces the option list, addToMap adds only options not added before, and getMarkers
 * reads back the markers among the added overlays. zoomToSpan works from the current option list,
 * not from what was added, so it can run before or after addToMap.
 */
package com.fr.android.chart;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * GIS 地图的覆盖物：把标记与文字放到地图上（每个只放一次），并把地图缩放到能看见它们全部。
 */
public class IFOverLayManager {
    private BaiduMap baiduMap;
    /**
     * The options to show; never null, because setData turns null into an empty list.
     */
    private List<OverlayOptions> data = new ArrayList<OverlayOptions>();
    /**
     * Options already handed to the map; list membership uses equals, so an equal option in new
     * data is not added twice.
     */
    private List<OverlayOptions> addedOptions = new ArrayList<OverlayOptions>();
    /**
     * Overlays returned by the map, in the order their options were added, so index i matches
     * addedOptions entry i.
     */
    private List<Overlay> overlays = new ArrayList<Overlay>();

    public IFOverLayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(List<OverlayOptions> data) {
        this.data = data == null ? new ArrayList<OverlayOptions>() : data;
    }

    /**
     * Adds the overlays of the data that this manager has not put on the map yet.
     */
    public void addToMap() {
        if (baiduMap == null) {
            return;
        }
        for (OverlayOptions options : data) {
            // Replacing the data leaves earlier overlays on the map; only new options are added.
            if (!addedOptions.contains(options)) {
                addedOptions.add(options);
                overlays.add(baiduMap.addOverlay(options));
            }
        }
    }

    /**
     * The markers on the map, in the order of their options.
     */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /**
     * Fits the map to the positions of all the data.
     */
    public void zoomToSpan() {
        if (baiduMap == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasPoint = false;
        for (OverlayOptions options : data) {
            LatLng position = null;
            if (options instanceof MarkerOptions) {
                position = ((MarkerOptions) options).getPosition();
            } else if (options instanceof TextOptions) {
                position = ((TextOptions) options).getPosition();
            }
            if (position != null) {
                builder.include(position);
                hasPoint = true;
            }
        }
        if (hasPoint) {
            // Runs only when at least one marker or text option has a position; other option types
            // add nothing to the bounds.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }
}

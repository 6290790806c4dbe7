/*
 * Stand-in for the Baidu map SDK (not served by any registry): only the members the app calls,
 * written plainly. No map tiles, no geocoding service.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final float zoom;
    public final LatLng target;

    MapStatus(float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }
}

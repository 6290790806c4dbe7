/*
 * Stand-in for the Baidu map SDK (not served by any registry): only the members the app calls,
 * written plainly. No map tiles, no geocoding service.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}

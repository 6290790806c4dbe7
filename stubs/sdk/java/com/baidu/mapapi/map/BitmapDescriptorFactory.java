/*
 * Stand-in for the Baidu map SDK (not served by any registry): only the members the app calls,
 * written plainly. No map tiles, no geocoding service.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}

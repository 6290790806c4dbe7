/*
 * Stand-in for the Baidu map SDK (not served by any registry): only the members the app calls,
 * written plainly. No map tiles, no geocoding service.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Text extends Overlay {
    final LatLng position;
    final String text;
    final int fontColor;
    final int bgColor;
    final int fontSize;

    Text(LatLng position, String text, int fontColor, int bgColor, int fontSize) {
        this.position = position;
        this.text = text;
        this.fontColor = fontColor;
        this.bgColor = bgColor;
        this.fontSize = fontSize;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}

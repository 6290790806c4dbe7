package com.fr.android.report;

import android.graphics.Rect;

import org.json.JSONObject;

/**
 * A cell whose text is HTML: its place on the page item and the markup a web view shows there.
 */
public class IFCell4WebViewCache {

    private Rect rect;
    private JSONObject cellData;

    public IFCell4WebViewCache(Rect rect, JSONObject cellData) {
        this.rect = rect;
        this.cellData = cellData;
    }

    public Rect getRect() {
        return rect;
    }

    public String getHtml() {
        return cellData == null ? "" : cellData.optString("text");
    }
}

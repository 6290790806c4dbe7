package com.fr.android.utils;

import org.json.JSONObject;

/**
 * 选项依赖: 控件的 dependence 列出它的选项所依赖的控件, 这些控件变化后它的选项要重新加载
 */
public class IFOptionsDependenceHelper extends IFDependenceHelper {

    /**
     * Registers the widget named in options under every source of its "dependence". A leading "$"
     * on a source is dropped.
     */
    @Override
    public void addDependence(JSONObject options) {
        IFValueDependenceHelper.addDependence(this, options, "dependence");
    }
}

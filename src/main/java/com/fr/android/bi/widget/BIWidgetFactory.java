/*
 * Builds a BIBaseWidget from a BI widget config, returning null instead of throwing when the
 * config is absent, incomplete or cannot be built.
 */
package com.fr.android.bi.widget;

import android.content.Context;

import com.fr.android.stable.IFLogger;

import org.json.JSONObject;

/**
 * 按 BI 组件配置创建组件的显示
 */
public final class BIWidgetFactory {

    private BIWidgetFactory() {
    }

    /**
     * 配置缺少 view 或 bounds (解析不了) 时返回 null, 调用者跳过; 树控件 (type 为 IFConstants.BI_WIDGET_TREE) 不需要
     */
    public static BIBaseWidget createBIWidget(Context context, String widgetName, JSONObject widgetConfig) {
        // && binds tighter than ||, so this rejects a null config, or a non-tree config that lacks
        // view or bounds.
        if (widgetConfig == null || !BIBaseWidget.isTreeControl(widgetConfig)
                && (widgetConfig.optJSONObject("view") == null || widgetConfig.optJSONObject("bounds") == null)) {
            IFLogger.error("BI widget " + widgetName + " has no view or bounds");
            return null;
        }
        // Any exception from the constructor, such as malformed config JSON, is logged and turned
        // into null.
        try {
            return new BIBaseWidget(context, widgetName, widgetConfig);
        } catch (Exception e) {
            IFLogger.error(e.getMessage(), e);
            return null;
        }
    }
}

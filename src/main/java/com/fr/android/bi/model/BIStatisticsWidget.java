package com.fr.android.bi.model;

import android.graphics.Rect;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BI 统计组件 (明细表等) 的模型: 由服务器的组件配置解析而来, 再转回配置发给服务器.
 * widgetBounds 的 right、bottom 存的是配置中的 w、h
 */
public abstract class BIStatisticsWidget {

    protected String name;
    protected int type;
    protected int mobileType;
    protected JSONArray xDimensionsView;
    protected JSONArray bindInfoArray;
    protected JSONArray dimensions;
    protected JSONArray drillValueArray;
    protected Rect widgetBounds;
    protected boolean initialized;
    protected BIStatisticsWidgetClient client = new BIStatisticsWidgetClient();

    public String getName() {
        return name;
    }

    public BIStatisticsWidgetClient getClient() {
        return client;
    }

    /**
     * 解析组件配置
     */
    public abstract void parseJSON(JSONObject config);

    /**
     * 发给服务器的组件配置
     */
    public abstract JSONObject toJSONObject();

    /**
     * 联动: 本组件 targetName 指标上取值 value 时, 受影响的子组件
     */
    public abstract List<BIStatisticsWidget> linkSubWidgetsByName(String targetName, JSONArray value);

    /**
     * position 处 (维度/指标区) 可选的所有字段
     */
    public abstract JSONArray getAllElements(int position, String key);

    /**
     * position 处已选的字段
     */
    public abstract JSONArray getSelectedElements(int position);

    /**
     * 是否随 widgetName 组件的 targetName 指标联动
     */
    public abstract boolean matchedWidgetLink(String widgetName, String targetName);

    /**
     * 组件统计的字段 (发给服务器的 statistics_element)
     */
    public abstract JSONArray getStatisticsElements();
}

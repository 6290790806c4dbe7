package com.fr.android.bi.model;

import org.json.JSONObject;

/**
 * 显示统计组件的界面: 组件的维度和指标 (设置界面中) 改了之后, 由它按新的配置重新取数显示
 */
public interface BIStatisticsWidgetDelegate {

    /**
     * @param config 组件新的配置, 即 fr_bi/mobile_widget_setting 的 config
     */
    void reloadWidget(JSONObject config);
}

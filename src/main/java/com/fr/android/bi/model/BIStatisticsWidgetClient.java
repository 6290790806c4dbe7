package com.fr.android.bi.model;

/**
 * 统计组件在界面一侧的状态: 明细表当前显示的页 (从 0 开始), 随配置一起发给服务器
 */
public class BIStatisticsWidgetClient {

    public int page = 0;
}

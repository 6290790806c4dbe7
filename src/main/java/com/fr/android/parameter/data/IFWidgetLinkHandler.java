package com.fr.android.parameter.data;

import java.util.List;
import java.util.Map;

/**
 * 表单控件联动的处理者: 刷新被联动的控件, 显示和点击联动提示气泡, 刷新控件所在的布局
 */
public interface IFWidgetLinkHandler {

    void doRefreshLinkedWidget(Map<String, String> paraPair, List<String> linkWidgets);

    void doMakeNotificationBubble(List<String> fromWidgets);

    void doClickBubble();

    void doRefreshLayout(String widgetName);
}

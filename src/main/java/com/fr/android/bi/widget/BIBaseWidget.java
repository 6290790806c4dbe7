package com.fr.android.bi.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.bi.contents.IFExpandableTableView;
import com.fr.android.bi.model.IFBIWidgetDataModel;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.Callback;
import com.fr.android.ui.IFChart4BI;
import com.fr.android.ui.IFWidget;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFNetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 按 BI 组件的配置 (popConfig.widgets 中的一项) 显示一个组件: 图表用 IFChart4BI (标题栏、设置、钻取),
 * 表格按 fr_bi/mobile_widget_setting 返回的表头 (column) 显示为可展开的表
 */
public class BIBaseWidget extends LinearLayout {

    private static final int WIDGET_HEIGHT = 300;

    private IFBIWidgetDataModel dataModel;
    private IFWidget widget;

    public BIBaseWidget(Context context, String widgetName, JSONObject config) {
        super(context);
        setOrientation(VERTICAL);
        int height = IFHelper.dip2px(context, WIDGET_HEIGHT);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        dataModel = new IFBIWidgetDataModel(config);
        JSONObject options = createOptions(widgetName, height);
        if (dataModel.isChart()) {
            widget = new IFChart4BI(context, null, null, options, dataModel, IFContextManager.bisessionID, -1, true);
            widget.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            addView(widget);
        } else {
            addView(createTitle(context, widgetName));
            loadTable(options);
        }
    }

    /**
     * 组件的配置 (同 IFFitLayout4Phone4BI 交给组件的), 占满整个宽度
     */
    private JSONObject createOptions(String widgetName, int height) {
        JSONObject options;
        try {
            options = new JSONObject(dataModel.toJSONObject().toString());
            if (!options.has("widgetName") || options.optString("widgetName").length() == 0) {
                options.put("widgetName", widgetName);
            }
            options.put("width", getResources().getDisplayMetrics().widthPixels);
            options.put("height", height);
            options.put("x", 0);
            options.put("y", 0);
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
            options = dataModel.toJSONObject();
        }
        return options;
    }

    private TextView createTitle(Context context, String title) {
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(12);
        titleView.setTextColor(IFUIConstants.COLOR_WIDGET_TITLE_TEXT);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 24)));
        return titleView;
    }

    private void loadTable(JSONObject options) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("config", options.toString());
        parameters.put("sessionID", IFContextManager.bisessionID);
        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), "fr_bi", "mobile_widget_setting", parameters, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                if (data != null && data.has("column")) {
                    IFExpandableTableView table = new IFExpandableTableView(getContext(), data);
                    table.setBackgroundColor(Color.WHITE);
                    table.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                    addView(table);
                }
            }

            @Override
            public void loadFail() {
            }
        });
    }

    public IFBIWidgetDataModel getDataModel() {
        return dataModel;
    }

    /**
     * 图表组件 (表格为 null), 联动时交给 IFChart4BI.initLinkage4Chart
     */
    public IFWidget getWidget() {
        return widget;
    }
}

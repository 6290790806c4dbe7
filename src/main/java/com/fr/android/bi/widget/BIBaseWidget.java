/*
 * Shows one BI widget config as a vertical layout, choosing what to build from the config. A tree
 * control gets a label and a value line; tapping it opens BITreeEditorUI, and the chosen value is
 * sent to the server. A detail table (view.type 8) is turned into options by
 * BIDetailStatisticsWidget. Other configs become an IFBIWidgetDataModel, shown by IFChart4BI if it
 * is a chart and as a server-loaded table otherwise. After a tree value is accepted, reloadOthers
 * makes every sibling BIBaseWidget in the same parent fetch its data again.
 */
package com.fr.android.bi.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.bi.contents.BITreeEditorUI;
import com.fr.android.bi.contents.IFExpandableTableView;
import com.fr.android.bi.model.BIDetailStatisticsWidget;
import com.fr.android.bi.model.BIStatisticsControl;
import com.fr.android.bi.model.IFBIWidgetDataModel;
import com.fr.android.bi.utils.FineBIHelper;
import com.fr.android.ifbase.IFConstants;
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
 * 表格按 fr_bi/mobile_widget_setting 返回的表头 (column) 显示为可展开的表, 明细表 (view.type 8) 的配置
 * 由 BIDetailStatisticsWidget 给出; 树控件显示当前值, 点击用 BITreeEditorUI 选值, 交给服务器后其他组件重新取数
 */
public class BIBaseWidget extends LinearLayout {

    /**
     * Height in dp; dip2px turns it into pixels for both the layout and the "height" option.
     */
    private static final int WIDGET_HEIGHT = 300;
    /**
     * The view.type value that marks a detail table.
     */
    private static final int DETAIL_TABLE = 8;

    /**
     * Set only for chart and ordinary table configs; stays null for tree controls and detail
     * tables.
     */
    private IFBIWidgetDataModel dataModel;
    /**
     * Non-null only in the chart branch, which is how reload tells a chart from a table.
     */
    private IFWidget widget;
    /**
     * Options sent on the last table load, kept so reload can send them again; null for charts and
     * tree controls.
     */
    private JSONObject tableOptions;
    private View table;

    public BIBaseWidget(Context context, String widgetName, JSONObject config) {
        super(context);
        setOrientation(VERTICAL);
        // Tested first because BIWidgetFactory lets tree configs through without a view object,
        // and the view lookup below would then fail on null.
        if (isTreeControl(config)) {
            initTreeControl(context, widgetName, config);
            return;
        }
        int height = IFHelper.dip2px(context, WIDGET_HEIGHT);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Non-tree configs reach here only with a view object, so optJSONObject("view") is not
        // null.
        if (config.optJSONObject("view").optInt("type") == DETAIL_TABLE) {
            BIDetailStatisticsWidget detail = new BIDetailStatisticsWidget();
            detail.parseJSON(config);
            addView(createTitle(context, widgetName));
            tableOptions = detail.toJSONObject();
            // tableOptions is assigned before the load so a later reload repeats this same
            // request.
            loadTable(tableOptions);
            return;
        }
        dataModel = new IFBIWidgetDataModel(config);
        // Must come after dataModel is built, since the options are copied from its JSON.
        JSONObject options = createOptions(widgetName, height);
        if (dataModel.isChart()) {
            // No separate title view is added here, unlike the table branch; the chart takes the
            // full fixed height.
            widget = new IFChart4BI(context, null, null, options, dataModel, IFContextManager.bisessionID, -1, true);
            widget.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            addView(widget);
        } else {
            addView(createTitle(context, widgetName));
            tableOptions = options;
            loadTable(options);
        }
    }

    /**
     * Package-private so the factory can skip its view/bounds check for tree controls.
     */
    static boolean isTreeControl(JSONObject config) {
        return IFConstants.BI_WIDGET_TREE.equals(config.optString("type"));
    }

    private void initTreeControl(final Context context, String widgetName, final JSONObject config) {
        // Wraps its content instead of taking the 300dp height used by charts and tables.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(createTitle(context, config.optString("label", widgetName)));
        // The value line starts empty. Its text is passed to the editor as the current value and
        // replaced when OK is pressed.
        final TextView valueView = createTitle(context, "");
        valueView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        addView(valueView);
        // One control per widget, reused for every submission.
        final BIStatisticsControl control = FineBIHelper.createControl(config);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选中的完整路径 ("East,Plums;West"), editValue 转成控件的树形值
                new BITreeEditorUI(context, config, IFContextManager.bisessionID, valueView.getText().toString(),
                        new BITreeEditorUI.OnOKButtonClickListener() {
                            @Override
                            public void onOkButtonClick(String value) {
                                valueView.setText(value);
                                submitTreeValue(control, value);
                            }
                        }).show();
            }
        });
    }

    /**
     * editValue must succeed before anything is sent; if it throws, the error is logged and
     * nothing goes to the server. On success of either request the other widgets reload, and a
     * failure is ignored.
     */
    private void submitTreeValue(BIStatisticsControl control, String value) {
        Callback<String> answered = new Callback<String>() {
            @Override
            public void load(String data) {
                reloadOthers();
            }

            @Override
            public void loadFail() {
            }
        };
        try {
            control.editValue(value, false);
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
            return;
        }
        // A null value after editValue means nothing is selected, so the control is deleted on the
        // server instead of submitted.
        if (control.value == null) {
            control.deleteControl(answered);
        } else {
            control.submit(answered);
        }
    }

    /**
     * 控件的值变了: 同一界面中的其他组件按同样的配置重新取数
     */
    private void reloadOthers() {
        // Only direct siblings in the same parent are reloaded; when this view has no parent the
        // loop does not run.
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != this && child instanceof BIBaseWidget) {
                ((BIBaseWidget) child).reload();
            }
        }
    }

    /**
     * A tree control has neither a chart nor tableOptions, so reloading it does nothing.
     */
    private void reload() {
        if (widget != null) {
            // 不换维度和指标, 只让图表按原来的配置重新取数
            dataModel.changeDimensionsAndTargets(new JSONObject());
        } else if (tableOptions != null) {
            loadTable(tableOptions);
        }
    }

    /**
     * 组件的配置 (同 IFFitLayout4Phone4BI 交给组件的), 占满整个宽度
     */
    private JSONObject createOptions(String widgetName, int height) {
        JSONObject options;
        try {
            // Layout keys are added to a copy parsed from text, not to the object returned by
            // dataModel.
            options = new JSONObject(dataModel.toJSONObject().toString());
            // A non-empty widgetName already in the config wins over the one passed in.
            if (!options.has("widgetName") || options.optString("widgetName").length() == 0) {
                options.put("widgetName", widgetName);
            }
            // Full screen width in pixels at position (0, 0), so the widget spans the whole width.
            options.put("width", getResources().getDisplayMetrics().widthPixels);
            options.put("height", height);
            options.put("x", 0);
            options.put("y", 0);
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
            // If copying fails, the model's own JSON is returned without the layout keys.
            options = dataModel.toJSONObject();
        }
        return options;
    }

    private TextView createTitle(Context context, String title) {
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(12);
        titleView.setTextColor(IFUIConstants.COLOR_WIDGET_TITLE_TEXT);
        // 24dp tall with 12sp text.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 24)));
        return titleView;
    }

    /**
     * Posts the options as JSON text plus the BI session ID to fr_bi/mobile_widget_setting,
     * asynchronously.
     */
    private void loadTable(JSONObject options) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("config", options.toString());
        parameters.put("sessionID", IFContextManager.bisessionID);
        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), "fr_bi", "mobile_widget_setting", parameters, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                // Only a response carrying "column" replaces the table; other responses and
                // failures leave the previous table in place.
                if (data != null && data.has("column")) {
                    // The old table is removed so that repeated reloads do not stack tables.
                    removeView(table);
                    table = new IFExpandableTableView(getContext(), data);
                    table.setBackgroundColor(Color.WHITE);
                    // Height 0 with weight 1 fills the space left under the title in the
                    // fixed-height layout.
                    table.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                    addView(table);
                }
            }

            @Override
            public void loadFail() {
            }
        });
    }

    /**
     * Null for tree controls and detail tables.
     */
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

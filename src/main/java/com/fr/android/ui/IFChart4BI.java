/*
 * A chart for BI widgets: it uses the BI painter, puts a title bar and a 2-pixel gap line above
 * the chart, and reloads when the data model reports new settings. initLinkage4Chart registers a
 * delegate. When a data point is chosen, it asks the data model which widgets are linked and
 * pushes each one its drill value through doHyperLinkDynamic. The title bar's linkage and visited
 * flags are set when another chart drives this one, and reset when this chart is chosen. chartView
 * and titleBar are dereferenced without checks, so createRenderer and initTitleLayout must have
 * run first.
 */
package com.fr.android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.bi.model.IFBIFormTitleBar;
import com.fr.android.bi.model.BIStatisticsWidgetDelegate;
import com.fr.android.bi.model.IFBIWidgetDataModel;
import com.fr.android.chart.IFChartDelegate;
import com.fr.android.chart.IFChartPainter4BI;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFUIConstants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 仅针对BI的chart
 */
public class IFChart4BI extends IFChart {

    private IFBIFormTitleBar titleBar;

    public IFChart4BI(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject jsonObject, IFBIWidgetDataModel jsonReader, String sessionID, int contentEntryInfo, boolean isAppRelayout) {
        // isAppRelayout is accepted, but false is always passed to super.
        super(context, jsCx, parentScope, jsonObject, jsonReader, sessionID, contentEntryInfo, false);
        // No reload delegate is registered when there is no data model.
        if (biDataModel != null) {
            // 设置界面改了维度和指标后, 按新的配置重新取数
            biDataModel.setWidgetDelegate(new BIStatisticsWidgetDelegate() {
                @Override
                public void reloadWidget(JSONObject config) {
                    reloadWithConfig(config);
                }
            });
        }
    }

    /**
     * The painter sends widgetOptions as its config, so the new view, targets and dimensions are
     * copied into it before the reload; the drill values in force stay.
     */
    private void reloadWithConfig(JSONObject config) {
        // Returns quietly when either the options or the painter are still missing.
        if (widgetOptions == null || chartView == null) {
            return;
        }
        try {
            widgetOptions.put("view", config.opt("view"));
            widgetOptions.put("targets", config.opt("targets"));
            widgetOptions.put("dimensions", config.opt("dimensions"));
            // If there is no "drill_target" array, an empty array ("[]") is sent, which reloads
            // with no drill.
            JSONArray drill = widgetOptions.optJSONArray("drill_target");
            chartView.reloadWidgetWith(drill == null ? new JSONArray().toString() : drill.toString());
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject jsonObject) {
        // Unlike the parent, the painter is not detached first; it is built once and then reused.
        if (chartView == null) {
            chartView = new IFChartPainter4BI(context, jsCx, parentScope, jsonObject, getSessionID(),this,entryInfoID);
        }
        return chartView;
    }

    @Override
    public void initLinkage4Chart(final List<IFWidget> widgets) {
        // Needs chartView to exist, or this throws.
        chartView.setChartDelegate(new IFChartDelegate() {
            @Override
            public void singleTap(IFDataPoint dataPoint) {

            }

            @Override
            public void onLongPress(IFDataPoint t) {

            }

            @Override
            public void oneChooseDataPoint(IFDataPoint dataPoint) {
                // A null result means the point links to nothing, and nothing happens.
                List<IFBIWidgetDataModel> widgetDataModels = biDataModel.doLinkage4Chart(dataPoint);
                if (widgetDataModels == null) {
                    return;
                }

                // Each linked model is matched by widget name. The break stops at the first widget
                // with that name, so later widgets with a duplicate name are not updated.
                for (IFBIWidgetDataModel dataModel : widgetDataModels) {
                    for (IFWidget widget : widgets) {
                        if (IFComparatorUtils.equals(widget.getWidgetName(), dataModel.getWidgetName())) {
                            widget.doHyperLinkDynamic(dataModel.getDrillValue().toString());

                            break;
                        }
                    }
                }
            }
        });
    }

    public void setChartDelegate(IFChartDelegate ifChartDelegate) {
        // Needs chartView to exist.
        chartView.setChartDelegate(ifChartDelegate);
    }

    @Override
    protected void initTitleLayout(Context context, View render, JSONObject jo) {
        // Builds a vertical stack of a title row, a 2-pixel gap line and then the chart, and adds
        // the whole stack to this widget.
        LinearLayout mainLine = new LinearLayout(context);
        mainLine.setOrientation(LinearLayout.VERTICAL);
        mainLine.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));

        LinearLayout titleLine = new LinearLayout(context);
        titleLine.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        mainLine.addView(titleLine);


        // titleBar is only assigned here, and makeChosenState and doHyperLinkDynamic dereference
        // it, so this must run before either.
        titleBar = new IFBIFormTitleBar(context, biDataModel, widgetName);
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleLine.addView(titleBar);

        LinearLayout gapLine = new LinearLayout(context);
        gapLine.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)));
        gapLine.setBackgroundColor(IFUIConstants.COLOR_GAP_LINE);
        mainLine.addView(gapLine);

        mainLine.addView(render);

        addView(mainLine);


    }

    @Override
    protected boolean shouldShowTitleLayout() {
        // Always true, so IFChart's size methods always subtract the toolbar height for this
        // chart.
        return true;
    }

    @Override
    public void makeChosenState() {
        super.makeChosenState();
        // Choosing this chart marks it visited and clears the linkage mark that another chart's
        // drill set.
        titleBar.setVisited(true);
        titleBar.setHasLinkage(false);
    }


    @Override
    public void doHyperLinkDynamic(String para) {
        try {
            // para must be JSON array text. If it is not, the exception is logged, nothing reloads
            // and the title bar is unchanged. This override does not call super, so the parent's
            // title and painter hyperlink handling are not used.
            JSONArray drillConfig = new JSONArray(para);
            chartView.reloadWidgetWith(drillConfig.toString());
            // hasLinkage first: setVisited is what shows the link mark
            titleBar.setHasLinkage(true);
            titleBar.setVisited(false);

        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }

    }
}

/*
 * Pad version of the chart painter: it builds one IFChartGlyph4Pad per chart entry and shows only
 * one of them at a time. create4Chart configures each glyph from its JSON and from painter-level
 * flags. When a painter holds several charts, it registers each glyph with IFChartPainterManager
 * under the painter ID, installs the glyph with IFChartManager, and adds to the view only the
 * glyph whose index equals defaultShowIndex. showChartGlyphByIndex later swaps which stored glyph
 * is visible and sizes it from its bounds.
 */
package com.fr.android.chart;

import android.content.Context;
import android.widget.LinearLayout;

import com.fr.android.base.IFOEMConstants;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFHelper;
import com.fr.android.ui.IFChart;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFChartPainter4Pad extends IFChartPainter {

    public IFChartPainter4Pad(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, IFChart chartWidget, int entryinfoid) {
        super(context, jsCx, parentScope, options, sessionID, chartWidget, entryinfoid);
    }

    @Override
    protected void create4Chart(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject data, int startX, int startY, int width, int height, String sessionid, String chartPainterID, int leng, int currentI) {
        IFChartGlyph chartView = new IFChartGlyph4Pad(context, jsCx, parentScope, data.optJSONObject("chartAttr"), reportScale, sessionid, widgetName);
        // Zoom is only ever switched off here; when the painter allows zoom, the glyph keeps its
        // own setting.
        if (!supportZoom) {
            chartView.setSupportZoom(false);
        }
        // Both tip flags are cleared when the painter disables data tips or when the glyph has no
        // tooltip content.
        if (!showDataTip || !chartView.hasTooltipInfo()) {
            chartView.setShowDataTip(false);
            chartView.setShowDataTipInfo(false);
        }
        chartView.setChartID(data.optString("chartID"));
        chartView.setSelectIndex(currentI);
        //将同一绘制器下的多个图表绑定到一起
        if (leng > 1) {
            chartView.setChartPainterID(chartPainterID);
            chartView.setChartCount(leng);
            // Glyphs are registered only when the painter holds more than one chart, so a single
            // chart never appears in the manager's map.
            IFChartPainterManager.addChartGlyph(chartPainterID, chartView);
        }
        chartView.initDimension(startX, startY, width, height);
        // Missing "autoRefreshTime" yields 0, which is passed on to dealAuto.
        long autoRefresh = data.optLong("autoRefreshTime");
        IFChartActionModel actionModel = IFChartActionModel.parse(data.optInt("actionModel"));
        chartView.setActionModel(actionModel);
        addChartGlyph(chartView, currentI);
        IFChartManager.chartInstall(chartView, data.optString("chartID"), sessionid);
        //只添加默认显示的图表
        if (defaultShowIndex == currentI) {
            addView(chartView);
            // With phone animation enabled, the chart's parsed action model drives the animation;
            // otherwise ANIMATE is always used.
            chartView.startAnimation(IFOEMConstants.isUsePhoneChartAnimate() ? actionModel : IFChartActionModel.ANIMATE);
        }
        chartView.dealAuto(autoRefresh);
    }

    /**
     * @description 根据index来显示图表
     */
    @Override
    public void showChartGlyphByIndex(int index) {
        // Requests for the current index, or an index outside 0..charts.size()-1 (for example 3
        // when there are 3 charts), leave the view unchanged.
        if (index == defaultShowIndex) {
            return;
        }
        if (index < 0 || index >= charts.size()) {
            return;
        }
        this.defaultShowIndex = index;
        IFChartGlyph chartGlyph = charts.get(defaultShowIndex).get();
        chartGlyph.setSelectIndex(defaultShowIndex);
        //为view设置 layoutparam
        IFChartRect rect = chartGlyph.getBounds();
        // Bounds are in PC pixels and are converted before they become layout sizes.
        int width = IFHelper.pcPix2MobilePix(getContext(), (int) rect.getWidth());
        int height = IFHelper.pcPix2MobilePix(getContext(), (int) rect.getHeight());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        chartGlyph.setLayoutParams(layoutParams);
        // All views are removed first so that exactly one glyph is on screen.
        removeAllViews();
        addView(chartGlyph);
        chartGlyph.startAnimation(chartGlyph.actionModel);
    }
}

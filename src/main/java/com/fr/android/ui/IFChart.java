/*
 * A form widget that hosts a chart painter view and passes size, chosen state, parameter values,
 * hyperlink parameters, data-tip, zoom and refresh calls on to it. createRenderer builds the
 * painter once, picking the pad or the standard painter, and every forwarding method checks
 * chartView for null, so these calls do nothing until a renderer exists. The isChosenState flag is
 * set by makeChosenState, cancelChosenState, setDimension and changeDimenInvalidate. It decides
 * whether touches reach the painter. plotType is read from the JSON once and only chooses the
 * white background.
 */
package com.fr.android.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.fr.android.bi.model.IFBIWidgetDataModel;
import com.fr.android.chart.IFChartPainter;
import com.fr.android.chart.IFChartPainter4Pad;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFChart extends IFWidget {
    protected IFChartPainter chartView;
    /**
     * Stays empty when the constructor gets no JSON, so needsWhiteBackground then returns false.
     */
    private String plotType = "";

    /**
     * While false, onTouchEvent hands no event to the painter.
     */
    private boolean isChosenState = false;

    /**
     * Runs with no script context or scope; null is passed for both.
     */
    public IFChart(Context context, JSONObject jsonObject, IFBIWidgetDataModel jsonReader, String sessionID, int entryInfoID, boolean isAppRelayout) {
        this(context, null, null, jsonObject, jsonReader, sessionID, entryInfoID, isAppRelayout);
    }


    public IFChart(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject jsonObject, int contentEntryInfo) {
        this(context, jsCx, parentScope, jsonObject, null, null, contentEntryInfo, false);
    }

    public IFChart(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject jsonObject, String sessionID, int entryInfoID, boolean isAppRelayout) {
        this(context, jsCx, parentScope, jsonObject, null, sessionID, entryInfoID, isAppRelayout);
    }

    /**
     * Every other constructor ends here.
     */
    public IFChart(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject jsonObject, IFBIWidgetDataModel jsonReader, String sessionID, int contentEntryInfo, boolean isAppRelayout) {
        super(context, jsCx, parentScope, jsonObject, jsonReader, sessionID, contentEntryInfo, isAppRelayout);
        // The minimum height is set only when a session ID is given; an empty or null ID skips it.
        if (IFStringUtils.isNotEmpty(sessionID)) {
            setMinimumHeight(IFUIHelper.getFormWidgetNoActiveHeight(getContext()));
        }
        // Hardware layering is turned on unless IFDeviceUtils.isLeTv() reports true.
        if (!IFDeviceUtils.isLeTv()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        if (null != jsonObject) {
            plotType = jsonObject.optString("plotType");
        }
    }

    @Override
    public boolean needsWhiteBackground() {
        return IFComparatorUtils.equals(plotType, "GisMapPlot");

    }

    @Override
    public boolean isBaiduGisMap(JSONObject jsonObject) {
        // Returns true as soon as any entry of "items" has a "simpleIconType" that contains "Gis"
        // anywhere; "MapGis" would match as well as "GisMap". With no "items" key the result is
        // false.
        if (jsonObject.has("items")) {
            JSONArray chartCollection = jsonObject.optJSONArray("items");
            int len = chartCollection.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = chartCollection.optJSONObject(i);
                if (item.has("simpleIconType")) {
                    String type = item.optString("simpleIconType");
                    if (type.indexOf("Gis") != -1) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject jsonObject) {
        // Detaches the painter from this widget first, so the same instance can be returned again
        // without it still being a child here.
        removeView(chartView);
        // The painter is built only once, so any jsonObject passed to a later call is ignored.
        if (chartView == null) {
            if (usePadLayoutView()) {
                chartView = new IFChartPainter4Pad(context, jsCx, parentScope, jsonObject, getSessionID(), this, entryInfoID);
            } else {
                chartView = new IFChartPainter(context, jsCx, parentScope, jsonObject, getSessionID(), this, entryInfoID);
            }
        }

        return chartView;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the chart only while it is chosen; otherwise false is returned and the
        // event is not consumed.
        if (isChosenState && null != chartView) {
            return chartView.onTouchEvent(event);
        }

        return false;
    }

    /**
     * A chart has no text: setText does nothing and getText returns null.
     */
    @Override
    public void setText(String text) {

    }

    @Override
    public String getWidgetName() {
        // Gives "" until the painter exists.
        return null == chartView ? "" : chartView.getWidgetName();
    }

    @Override
    public void setValue(String value) {
        // The value is treated as a parameter refresh for the chart.
        if (chartView != null) {
            chartView.refreshPara(value);
        }
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public void setDimension(int width, int height, boolean isChoosen, boolean isFromAppRelayout) {
        super.setDimension(width, height, isChoosen, isFromAppRelayout);
        isChosenState = isChoosen;
        if (chartView != null) {
            // The painter gets the widget height minus the toolbar (35 passed through
            // IFHelper.dip2px, or 0 with no title layout) minus two vertical gaps; for example 600
            // - 105 - 2*10 = 475.
            int toolBarHeight = shouldShowTitleLayout() ? IFHelper.dip2px(getContext(), 35) : 0; // max一个tb的高度  或者不存在
            chartView.setDimension(width, height - toolBarHeight - 2 * getvGap(), isChoosen);
        }
    }

    @Override
    public void changeDimenInvalidate(int w, int h, boolean isChoosen, boolean changeSize) {
        super.changeDimenInvalidate(w, h, isChoosen, changeSize);
        isChosenState = isChoosen;
        if (chartView != null) {
            int toolBarHeight = shouldShowTitleLayout() ? IFHelper.dip2px(getContext(), 35) : 0; // max一个tb的高度  或者不存在
            // Same subtraction as in setDimension, so both paths give the painter the same height.
            chartView.changeDimenInvalidate(w, h - toolBarHeight - 2 * getvGap(), isChoosen);
        }
    }

    @Override
    public boolean isSupportChosenState() {
        return true;
    }


    @Override
    public void cancelChosenState() {
        // The flag is cleared even when there is no painter, so touch gating stays consistent.
        isChosenState = false;
        if (chartView != null) {
            chartView.cancelChosenState();
        }
    }


    @Override
    public void makeChosenState() {
        // Set before forwarding; touches are accepted once the painter exists.
        isChosenState = true;
        if (chartView != null) {
            chartView.makeChosenState();
        }
    }

    @Override
    public boolean isChosenState() {
        return isChosenState;
    }

    public void setSupportZoom(boolean isSupport) {
        if (chartView != null) {
            chartView.setSupportZoom(isSupport);
        }
    }

    public void setShowDataTip(boolean isShow) {
        if (chartView != null) {
            chartView.setShowDataTip(isShow);
        }

    }

    @Override
    public void doHyperLinkDynamic(String para) {
        // The title handles the parameter first, then the painter gets it together with the
        // session ID.
        doHyperlinkDynamicWithTitle(para);

        if (null != chartView) {
            chartView.doHyperLinkDynamic(para, sessionID);
        }
    }

    @Override
    public void makeChartNoShowTip() {

        // Only turns off data tips on the painter.
        setShowDataTip(false);
    }

    public void setPageScale(float pageScale) {
        if (chartView != null) {
            chartView.setPageScale(pageScale);
        }
    }

    @Override
    protected boolean canHasTitle() {
        return true;
    }

    @Override
    public void dataRefresh() {
        // Does nothing until the painter exists.
        if (chartView != null) {
            chartView.autoRefresh();
        }
    }

    @Override
    public boolean isChart() {
        return true;
    }
}

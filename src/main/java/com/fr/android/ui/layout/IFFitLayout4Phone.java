/*
 * Builds a phone fit layout in which each shown item becomes a widget as wide as the display,
 * stacked in a CoreFitLayout4Phone. The constructor stores the optional BI data models and calls
 * IFJSONHelper.adjustSeq on the JSON. Only then does it call initWidgetsInLayout, which subclasses
 * override. Items are unwrapped and filtered by the helpers in IFFitLayoutAbstractPhone. The
 * shown-item count is computed before the loop so it can be written into every item as
 * "showCount".
 */
package com.fr.android.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.fr.android.bi.model.IFBIWidgetDataModel;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.core.CoreFitLayout4Phone;
import com.fr.android.ui.layout.core.CoreFitLayoutParams;
import com.fr.android.utils.IFJSONHelper;
import com.fr.android.utils.IFLinkManager;
import com.fr.android.utils.IFWidgetFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFFitLayout4Phone extends IFFitLayoutAbstractPhone {

    /**
     * Null when the eight-argument constructor is used. IFFitLayout4Phone4BI reads it by item
     * index.
     */
    protected List<IFBIWidgetDataModel> dataModels;

    public IFFitLayout4Phone(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope,
                             JSONObject info, String sessionID, int entryInfoID, int showWidth, int showHeight)
            throws JSONException {
        this(context, jsCx, scope, info, null, sessionID, entryInfoID, showWidth, showHeight);
    }

    public IFFitLayout4Phone(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope,
                             JSONObject info, List<IFBIWidgetDataModel> dataModels, String sessionID, int entryInfoID, int showWidth, int showHeight)
            throws JSONException {
        super(context, jsCx, scope, info, sessionID, entryInfoID, showWidth, showHeight);
        // Assigned before initWidgetsInLayout runs, because the BI override reads dataModels
        // during that call.
        this.dataModels = dataModels;
        IFJSONHelper.adjustSeq(info);
        initWidgetsInLayout(context, info);
    }

    protected void initWidgetsInLayout(final Context context, final JSONObject jsonObject) throws JSONException {
        JSONArray widgets = jsonObject.optJSONArray("items");
        // An empty array makes the layout transparent; the loop then does nothing, but the default
        // parameter reload still runs.
        if (widgets.length() == 0) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        String xType = "";

        // Uses the same optionsConverter and skipWidget rules as the loop below, so "showCount"
        // equals the number of items that reach the factory.
        int showCount = countShowItem(widgets);
        for (int j = 0; j < widgets.length(); j++) {
            JSONObject item = widgets.optJSONObject(j);
            item = optionsConverter(item);
            xType = item.optString("type");
            if (skipWidget(item)) {
                continue;
            }
            item.put("widget_title", optionsConverterTitle((JSONObject)widgets.optJSONObject(j)));
            // Each item is sized to the whole show area at origin 0,0 before creation. The height
            // actually given to the layout is fitHeight, worked out below.
            item.put("height", showHeight);
            item.put("width", showWidth);
            item.put("x", 0);
            item.put("y", 0);
            item.put("showCount", showCount);
            IFWidget fitWidget = IFWidgetFactory.createWidget(context, jsCx, parentScope, item,
                    getSessionID(), entryInfoID, appRelayout);
            if (fitWidget == null) {
                continue;
            }

            fitWidget.makeChartNoShowTip();
            initWidget(fitWidget, item);

            // Defaults to 300 dp converted to pixels; a widget reporting a non-zero minimum
            // initial height uses that height instead.
            int fitHeight = IFHelper.dip2px(context, 300);
            if (fitWidget.getWidgetMinimumInitHeight() != 0) {
                fitHeight = fitWidget.getWidgetMinimumInitHeight();
            }

            CoreFitLayoutParams params = new CoreFitLayoutParams(xType, showWidth, fitHeight);
            fitWidget.setLayoutParams(params);
            // 仅有一个效果的时候，图标跟随整个屏幕
            // 但是仅有一个表单参数面板的时候，不显示表单效果面板效果
            if (widgets.length() > 1 && !fitWidget.hasEditor() && !fitWidget.isPlain()) {
                fitWidget.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "corners_bg"));
                fitWidget.setGap(5, 5);
            }

            layout.addFitWidget(fitWidget);
            fitWidget.fireEvent("afterinit");
            // With a single full-screen-capable item, chosen index 0 is selected right after the
            // widget is added.
            if (widgets.length() == 1 && IFWidgetFactory.canFullScreen(xType)) {
                layout.changeChosenID(0);
            }
            // setWidgetBackground always assigns a new drawable, so it decides the widget's final
            // background.
            setWidgetBackground(fitWidget, jsonObject, item);
        }
        IFLinkManager.reloadAllWidgetWithDefaultPara(sessionID);
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject option) {
        // Built once and handed the current layoutScrollListener; later calls return the same
        // instance through the inherited CoreFitInterface field.
        if (layout == null) {
            layout = new CoreFitLayout4Phone(context, layoutScrollListener);
        }

        return (View) layout;
    }

}

/*
 * Phone fit layout for BI content that replaces item processing with a simpler loop. Every item is
 * built by IFWidgetFactory.createWidget4BI together with the data model at the same index. Once
 * all widgets exist, each is given the full list so that chart selections can drive the others.
 * The override runs from the IFFitLayout4Phone constructor after dataModels has been stored.
 */
package com.fr.android.ui.layout;

import android.content.Context;
import android.graphics.Color;

import com.fr.android.bi.model.IFBIWidgetDataModel;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.core.CoreFitLayoutParams;
import com.fr.android.utils.IFLinkManager;
import com.fr.android.utils.IFWidgetFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFFitLayout4Phone4BI extends IFFitLayout4Phone {

    public IFFitLayout4Phone4BI(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope,
                                JSONObject info, List<IFBIWidgetDataModel> dataModels, String sessionID,
                                int entryInfoID, int showWidth, int showHeight) throws JSONException {
        super(context, jsCx, scope, info, dataModels, sessionID, entryInfoID, showWidth, showHeight);
    }

    @Override
    protected void initWidgetsInLayout(final Context context, final JSONObject jsonObject) throws JSONException {
        // Items are used as given: no optionsConverter unwrapping and no skipWidget filtering. The
        // empty-array transparent background of the phone layout is not applied either.
        JSONArray items = jsonObject.optJSONArray("items");
        String xType = "";
        List<IFWidget> widgets = new ArrayList<IFWidget>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            xType = item.optString("type");
            item.put("height", showHeight);
            item.put("width", showWidth);
            item.put("x", 0);
            item.put("y", 0);
            // dataModels must be non-null and have at least as many entries as items, since entry
            // i is read for item i.
            IFWidget fitWidget = IFWidgetFactory.createWidget4BI(context, jsCx, parentScope, item, dataModels.get(i),
                    getSessionID(), entryInfoID, appRelayout);
            if (fitWidget == null) {
                continue;
            }

            fitWidget.makeChartNoShowTip();
            initWidget(fitWidget, item);

            // 300 dp in pixels unless the widget reports a non-zero minimum initial height.
            int fitHeight = IFHelper.dip2px(context, 300);
            if (fitWidget.getWidgetMinimumInitHeight() != 0) {
                fitHeight = fitWidget.getWidgetMinimumInitHeight();
            }

            CoreFitLayoutParams params = new CoreFitLayoutParams(xType, showWidth, fitHeight);
            fitWidget.setLayoutParams(params);
            // 仅有一个效果的时候，图标跟随整个屏幕
            // 但是仅有一个表单参数面板的时候，不显示表单效果面板效果
            if (items.length() > 1 && !fitWidget.hasEditor() && !fitWidget.isPlain()) {
                fitWidget.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "corners_bg"));
                fitWidget.setGap(5, 5);
                if (fitWidget.needsWhiteBackground()) {
                    fitWidget.setBackgroundColor(Color.WHITE);
                }
            } else {
                if (IFWidgetFactory.canFullScreen(xType)) {
                    layout.changeChosenID(0);
                }
                fitWidget.setBackgroundColor(Color.WHITE);
            }
            layout.addFitWidget(fitWidget);
            // Only widgets that were actually created are collected, so the linkage list matches
            // the widgets in the layout.
            widgets.add(fitWidget);
            fitWidget.fireEvent("afterinit");
        }
        // 图表选中数据点时联动本组中的其他组件
        for (IFWidget widget : widgets) {
            widget.initLinkage4Chart(widgets);
        }
        IFLinkManager.reloadAllWidgetWithDefaultPara(sessionID);
    }
}

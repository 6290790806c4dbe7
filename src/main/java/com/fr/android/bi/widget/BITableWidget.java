/*
 * Fits non-chart BI widgets into the IFWidget form framework. IFWidget is built as usual, and
 * createRenderer hands the options and widget name to BIBaseWidget, which loads and shows the
 * table itself. The text accessors do nothing, since this widget carries no text value.
 */
package com.fr.android.bi.widget;

import android.content.Context;
import android.view.View;

import com.fr.android.bi.model.IFBIWidgetDataModel;
import com.fr.android.ui.IFWidget;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 表单上不是图表的 BI 组件 (表格、明细表, IFBIWidgetDataModel.isChart() 为 false): 由 BIBaseWidget 取数并显示
 */
public class BITableWidget extends IFWidget {

    public BITableWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options,
                         IFBIWidgetDataModel dataModel, String sessionID, int entryInfoID, boolean appRelayout) {
        super(context, jsCx, parentScope, options, dataModel, sessionID, entryInfoID, appRelayout);
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject options) {
        // The options passed to IFWidget are used directly as the BI widget config.
        return new BIBaseWidget(context, getWidgetName(), options);
    }

    /**
     * Ignored; a table has no text value to set.
     */
    @Override
    public void setText(String text) {
    }

    @Override
    public String getText() {
        // Always empty for the same reason.
        return "";
    }
}

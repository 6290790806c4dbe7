package com.fr.android.parameter.ui;

import android.content.Context;

import com.fr.android.parameter.convert.IFParameter;
import com.fr.android.parameter.convert.IFParameter4BIBase;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 平板上BI的筛选界面, 列出 widgetList 中的控件(IFParameterList4BI), 值为JSON
 */
public class IFParameterUI4Pad4BI extends IFParameterUI4Pad {

    public IFParameterUI4Pad4BI(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject json, String url,
                                IFReportShowType showType, String entryID) {
        super(context, jsCx, scope, json, url, showType, entryID);
    }

    @Override
    protected IFParameterList createParameterList(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject jo) {
        return new IFParameterList4BI(context, jsCx, scope, jo, url);
    }

    /**
     * BI控件的值是JSON对象
     */
    @Override
    public JSONObject getResultObject() {
        JSONObject result = new JSONObject();
        for (IFParameter parameter : paraList.getParameters()) {
            if (parameter instanceof IFParameter4BIBase) {
                try {
                    result.put(parameter.getWidgetName(), ((IFParameter4BIBase) parameter).getJsonValue());
                } catch (Exception e) {
                    IFLogger.error(e.getMessage());
                }
            } else {
                addWidgetResultToJSON(result, parameter);
            }
        }
        return result;
    }
}

package com.fr.android.script.object;

import com.fr.android.base.IFBaseContentUI;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.parameter.ui.IFParameterUI;
import com.fr.android.report.IFReportContentUI;

/**
 * "globalObject" of the scripts: the widgets of the parameter pane and of the report, by name.
 */
public class IFJSGlobalObject {

    private IFBaseContentUI reportContentUI;
    private IFParameterUI parameterUI;

    public void setReportContentUI(IFBaseContentUI reportContentUI) {
        this.reportContentUI = reportContentUI;
    }

    public void setParameterUI(IFParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    /**
     * A parameter of the pane first, else a widget of the report.
     */
    public IFBaseWidget getWidgetByName(String name) {
        IFBaseWidget widget = parameterUI == null ? null : parameterUI.getWidgetByName(name);
        if (widget == null && reportContentUI instanceof IFReportContentUI) {
            widget = ((IFReportContentUI) reportContentUI).getWidgetByName(name);
        }
        return widget;
    }

    public String getParameterValue(String name) {
        return parameterUI == null ? "" : parameterUI.getValueByName(name);
    }

    public String getSessionID() {
        return reportContentUI == null ? "" : reportContentUI.getSessionID();
    }
}

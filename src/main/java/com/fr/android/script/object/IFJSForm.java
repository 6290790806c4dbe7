package com.fr.android.script.object;

import com.fr.android.base.IFBaseContentUI;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.form.IFForm;
import com.fr.android.parameter.ui.IFParameterUI;

/**
 * "options.form" of the scripts: the widgets of a form or of the parameter pane, and the database
 * commit of the content view.
 */
public class IFJSForm {

    private IFParameterUI parameterUI;
    private IFBaseContentUI contentUI;
    private IFForm form;

    public void setParameterUI(IFParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    public void init4DBCommit(IFBaseContentUI contentUI) {
        this.contentUI = contentUI;
    }

    public void setForm(IFForm form) {
        this.form = form;
    }

    public IFBaseWidget getWidgetByName(String name) {
        IFBaseWidget widget = form == null ? null : form.getWidgetByName(name);
        if (widget == null && parameterUI != null) {
            widget = parameterUI.getWidgetByName(name);
        }
        return widget;
    }

    /**
     * Commits to the database with the script's settings object.
     */
    public void dbCommit(Object config) {
        if (contentUI != null) {
            contentUI.dbCommit(config);
        }
    }
}

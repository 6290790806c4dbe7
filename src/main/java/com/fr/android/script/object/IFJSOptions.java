package com.fr.android.script.object;

/**
 * "options" of the scripts (this.options in a widget event): the form and, for a cell widget,
 * the cell's location and sheet.
 */
public class IFJSOptions {

    private IFJSForm form;
    private String location = "";
    private int reportIndex = 0;

    public IFJSForm getForm() {
        return form;
    }

    public void setForm(IFJSForm form) {
        this.form = form;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getReportIndex() {
        return reportIndex;
    }

    public void setReportIndex(int reportIndex) {
        this.reportIndex = reportIndex;
    }
}

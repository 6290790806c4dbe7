/*
 * Script object behind "contentPane.curLGP". Cell reads, writes and cell-widget lookups go to the
 * IFReportUI set through setGrid. A widget lookup by name falls back to the IFJSForm when the grid
 * has no match. With no grid, reads give "" or null and writes are dropped.
 */
package com.fr.android.script.object;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.report.IFColumnRow;
import com.fr.android.report.IFReportUI;

/**
 * "contentPane.curLGP" of the scripts: the grid of a writeable report page, its cells and cell
 * widgets.
 */
public class IFJSCurLGP {

    private IFJSForm form;
    private IFReportUI grid;

    public void setForm(IFJSForm form) {
        this.form = form;
    }

    public void setGrid(IFReportUI grid) {
        this.grid = grid;
    }

    public String getCellValue(String location) {
        return getCellValue(IFColumnRow.colFromString(location), IFColumnRow.rowFromString(location));
    }

    public String getCellValue(int col, int row) {
        return grid == null ? "" : grid.getCellValue(col, row);
    }

    public void setCellValue(String location, String value) {
        setCellValue(IFColumnRow.colFromString(location), IFColumnRow.rowFromString(location), value);
    }

    public void setCellValue(int col, int row, String value) {
        if (grid != null) {
            grid.setCellValue(col, row, value);
        }
    }

    public IFBaseWidget getWidgetByCell(String location) {
        // The widget sits in the cell at the column and row parsed from the location string.
        return grid == null ? null : grid.getWidgetByCell(IFColumnRow.colFromString(location), IFColumnRow.rowFromString(location));
    }

    public IFBaseWidget getWidgetByName(String name) {
        IFBaseWidget widget = grid == null ? null : grid.getWidgetByName(name);
        // The form is searched only when the grid is missing or has no widget of that name; the
        // grid wins when both have one.
        if (widget == null && form != null) {
            widget = form.getWidgetByName(name);
        }
        return widget;
    }
}

/*
 * Script object behind "contentPane". It forwards each call to the IFReportContentUI set on it or,
 * for page counts and cell values, to that content UI's IFReportUI. Every method checks for a
 * missing target first and then does nothing or returns 0, "", null or an empty array. Cell
 * addresses given as strings are split into column and row by IFColumnRow before they are passed
 * on. curLGP is a public field that scripts reach directly.
 */
package com.fr.android.script.object;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.report.IFColumnRow;
import com.fr.android.report.IFReportContentUI;
import com.fr.android.report.IFReportUI;

/**
 * "contentPane" of the scripts: turns the pages of the report, reads and sets its cells, adds and
 * removes rows, verifies and submits what was written.
 */
public class IFJSContentPane {

    /**
     * Public so scripts can read it as contentPane.curLGP; none of the methods here use it.
     */
    public IFJSCurLGP curLGP;

    private IFReportContentUI reportContentUI;

    public void setCurLGP(IFJSCurLGP curLGP) {
        this.curLGP = curLGP;
    }

    public void setReportContentUI(IFReportContentUI reportContentUI) {
        this.reportContentUI = reportContentUI;
    }

    /**
     * Looked up again on every call, so it always follows the report UI the content UI holds at
     * that moment.
     */
    private IFReportUI getReportUI() {
        return reportContentUI == null ? null : reportContentUI.getReportUI();
    }

    public int getCurrentPageIndex() {
        // 0 when no report is shown.
        return getReportUI() == null ? 0 : getReportUI().getCurPageIndex();
    }

    public int getTotalPages() {
        return getReportUI() == null ? 0 : getReportUI().getTotalPages();
    }

    public void gotoPage(int pageNum) {
        if (reportContentUI != null) {
            reportContentUI.gotoPage(pageNum);
        }
    }

    public void gotoNextPage() {
        if (reportContentUI != null) {
            reportContentUI.gotoNextPage();
        }
    }

    public void gotoPreviousPage() {
        if (reportContentUI != null) {
            // The script name and the content UI name differ: the previous page is reached through
            // reportContentUI.gotoLastPage, while the script's own gotoLastPage below jumps to the
            // final page.
            reportContentUI.gotoLastPage();
        }
    }

    public void gotoFirstPage() {
        if (reportContentUI != null) {
            reportContentUI.gotoFirstPage();
        }
    }

    /**
     * The final page of the report.
     */
    public void gotoLastPage() {
        if (reportContentUI != null && getReportUI() != null) {
            // Passes the page count as the page number: with 5 pages it calls gotoPage(5).
            reportContentUI.gotoPage(getReportUI().getTotalPages());
        }
    }

    public void reload() {
        if (reportContentUI != null) {
            reportContentUI.reload();
        }
    }

    public void refresh() {
        if (reportContentUI != null) {
            reportContentUI.doRefreshPage();
        }
    }

    public String getCellValue(String location) {
        // The location string gives both column and row; it is parsed once for each.
        return getCellValue(IFColumnRow.colFromString(location), IFColumnRow.rowFromString(location));
    }

    public String getCellValue(int col, int row) {
        // "" when no report is shown.
        return getReportUI() == null ? "" : getReportUI().getCellValue(col, row);
    }

    public void setCellValue(String location, String value) {
        setCellValue(IFColumnRow.colFromString(location), IFColumnRow.rowFromString(location), value);
    }

    public void setCellValue(int col, int row, String value) {
        if (getReportUI() != null) {
            getReportUI().setCellValue(col, row, value);
        }
    }

    public IFBaseWidget getWidgetByCell(String location) {
        return reportContentUI == null ? null : reportContentUI.getWidgetByCell(location);
    }

    public IFBaseWidget getWidgetByName(String name) {
        return reportContentUI == null ? null : reportContentUI.getWidgetByName(name);
    }

    public IFBaseWidget[] getWidgetsByName(String name) {
        // An empty array rather than null, so a script can loop over the result without checking.
        return reportContentUI == null ? new IFBaseWidget[0] : reportContentUI.getWidgetsByName(name);
    }

    /**
     * Adds count rows after the row of the cell, on the current sheet.
     */
    public void appendReportRC(int count, String location) {
        if (reportContentUI != null && getReportUI() != null) {
            // The script passes count then location; the content UI takes location, the current
            // report index, then count.
            reportContentUI.appendReportRow(location, getReportUI().getReportIndex(), count);
        }
    }

    public void deleteReportRC(String location) {
        if (reportContentUI != null && getReportUI() != null) {
            // Removes the row of the given cell on the current sheet.
            reportContentUI.deleteReportRow(location, getReportUI().getReportIndex());
        }
    }

    public void verifyReport() {
        if (reportContentUI != null) {
            reportContentUI.verifyReport();
        }
    }

    public void writeReport() {
        if (reportContentUI != null) {
            reportContentUI.writeReport();
        }
    }

    public void verifyAndWriteReport() {
        if (reportContentUI != null) {
            reportContentUI.verifyAndWrite();
        }
    }

    public void dbCommit(Object config) {
        if (reportContentUI != null) {
            // The configuration object is passed through as it is.
            reportContentUI.dbCommit(config);
        }
    }
}

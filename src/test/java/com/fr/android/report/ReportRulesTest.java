/*
 * Checks three rules of the phone report view without any server. Cell locations such as "AB12"
 * turn into zero-based column and row numbers. A page longer than one page item is split into
 * several items, and every cell stays readable and writable through getCellValue and setCellValue.
 * Editing one cell twice in write mode leaves only the last value in the XML that
 * generateReportXML builds. page() builds the JSON a report page arrives as, show() wraps it in an
 * IFReportUI4Phone on a fresh Robolectric activity, and no test shares a view with another.
 */
package com.fr.android.report;

import android.app.Activity;

import com.fr.android.stable.IFReportShowType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules the report jobs rest on: cell locations, pages longer than one page item, and the edits
 * kept for submitting.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

    @Test
    public void locationsGiveColumnAndRow() {
        assertEquals(0, IFColumnRow.colFromString("A1"));
        assertEquals(0, IFColumnRow.rowFromString("A1"));
        // Letters are read in base 26 with A counted as 1, so "AB" is (1*26 + 2) - 1 = 27. The
        // digits are one-based in the text, so 12 becomes row 11, and lowercase letters are read
        // the same way.
        assertEquals(27, IFColumnRow.colFromString("AB12"));
        assertEquals(11, IFColumnRow.rowFromString("ab12"));
        // A location with no digits has no row and gives -1.
        assertEquals(-1, IFColumnRow.rowFromString("C"));
    }

    /**
     * A page of rows x 2 columns, row 0 frozen, every cell "r<row>c<col>".
     */
    private static JSONObject page(int rows, boolean write) throws Exception {
        JSONArray gridRows = new JSONArray();
        JSONArray heights = new JSONArray();
        for (int r = 0; r < rows; r++) {
            JSONArray cells = new JSONArray();
            for (int c = 0; c < 2; c++) {
                JSONObject cell = new JSONObject().put("row", r).put("col", c).put("rowSpan", 1).put("colSpan", 1)
                        .put("text", "r" + r + "c" + c);
                // Only in write mode, each cell of column 1 below the frozen row 0 gets a number
                // widget named Q<row>; the edit test changes these cells.
                if (write && r > 0 && c == 1) {
                    cell.put("widget", new JSONObject().put("type", "number").put("widgetName", "Q" + r));
                }
                cells.put(cell);
            }
            gridRows.put(new JSONObject().put("row", r).put("cells", cells));
            heights.put(20);
        }
        // Widths and heights hold one entry per column and per row; frozenRow 1 puts row 0 into
        // the separate frozenRowGrid.
        JSONObject layout = new JSONObject().put("colWidth", new JSONArray("[60,60]")).put("rowHeight", heights)
                .put("colCount", 2).put("rowCount", rows).put("frozenRow", 1).put("frozenColumn", 0);
        JSONObject block = new JSONObject().put("x", 0).put("y", 0).put("pageLayoutInfo", layout)
                .put("cellData", new JSONObject().put("rows", gridRows));
        // Write pages also carry the same layout keys directly on the block, copied from
        // pageLayoutInfo.
        if (write) {
            for (String key : new String[]{"colWidth", "rowHeight", "colCount", "rowCount", "frozenRow", "frozenColumn"}) {
                block.put(key, layout.get(key));
            }
        }
        // A single-page report: one page in total, and the current index is 1.
        return new JSONObject().put("reportTotalPage", 1).put("currentPageIndex", 1)
                .put("pageContent", new JSONObject().put("detail", new JSONArray().put(block)));
    }

    private static IFReportUI4Phone show(JSONObject page, IFReportShowType showType) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built directly from the page JSON with session "s1", so nothing is fetched.
        return new IFReportUI4Phone(activity, null, null, "Rules", page, "s1", showType, null, -1, 300, 400);
    }

    @Test
    public void everyCellOfALongPageIsReached() throws Exception {
        IFReportUI4Phone ui = show(page(250, false), IFReportShowType.VIEW);

        // 250 rows are cut into page items of a hundred rows; cells of each item stay reachable
        assertEquals(3, ui.grid.getPageView().getAdapter().getCount());
        assertEquals("r5c1", ui.getCellValue(1, 5));
        // Row 240 lies in the third item (rows 200 to 249) but is still addressed by its absolute
        // row number.
        assertEquals("r240c0", ui.getCellValue(0, 240));
        ui.setCellValue(1, 5, "changed");
        assertEquals("changed", ui.getCellValue(1, 5));
        // Row 0 is frozen by page(), so its text is read from frozenRowGrid.
        assertEquals("r0c1", ui.frozenRowGrid.getCell(1, 0).getCellValue());
    }

    @Test
    public void laterEditOfACellReplacesTheEarlierOne() throws Exception {
        IFReportUI4Phone ui = show(page(3, true), IFReportShowType.WRITE);
        // A write page that has just been shown has no edits to send.
        assertFalse(ui.needSubmit());

        // The arguments are report index, column, row, widget type, shown value and real value; B2
        // is edited twice and B3 once.
        ui.onFragReturn(0, 1, 1, "number", "5", "5");
        ui.onFragReturn(0, 1, 1, "number", "7", "7");
        ui.onFragReturn(0, 1, 2, "number", "2.5", "2.5");

        assertTrue(ui.needSubmit());
        assertEquals("7", ui.getCellValue(1, 1));
        String xml = ui.generateReportXML();
        // Splitting on the B2 cell tag and subtracting one counts its entries, and exactly one
        // shows that 7 replaced 5 rather than being added next to it.
        assertEquals(1, xml.split("<C c=\"1\" r=\"1\">", -1).length - 1);
        // The whole number 7 is tagged t="I" and the decimal 2.5 is tagged t="D", each wrapped in
        // CDATA.
        assertTrue(xml.contains("<C c=\"1\" r=\"1\"><O t=\"I\"><![CDATA[7]]></O></C>"));
        assertTrue(xml.contains("<C c=\"1\" r=\"2\"><O t=\"D\"><![CDATA[2.5]]></O></C>"));
    }
}

/*
 * Builds the fixed top-left corner of a report whose rows and columns are both frozen, holding
 * only cells that lie wholly inside the first frozenRow rows and frozenCol columns. The base class
 * drives construction. It asks getStartRow and getEndRow for the row range and isCellNotInGrid
 * which cells to drop. saveRowColumnSizeInfo zeroes every size outside the corner, so the grid
 * measures only that area.
 */
package com.fr.android.report;

import android.content.Context;

import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFFrozenGrid extends IFAbstractGrid {


    public IFFrozenGrid(Context context, org.mozilla.javascript.Context currentContext, Scriptable parentScope,
                        JSONObject provider, String sessionID, IFReportShowType reportShowType,
                        IFHyperLinkDynamicHandler hyperLinkDynamicHandler,
                        IFReportUI reportUI, int width, int height, float zoomSize) {
        super(context, reportShowType, provider, reportUI, width, height, zoomSize, false);
        // Nothing is built unless both a row and a column are frozen.
        if (frozenRow == 0 || frozenCol == 0) {
            return;
        }
        JSONObject cellData = provider.optJSONObject("cellData");
        createPageShowViewWithJSON(context,currentContext,parentScope, cellData, sessionID, hyperLinkDynamicHandler);
    }

    protected boolean isFrozenRow() {
        return true;
    }

    protected int getStartRow() {
        return 0;
    }

    protected int getEndRow(JSONArray rs) {
        return frozenRow;
    }

    protected boolean isCellNotInGrid(JSONObject singleCellData) {
        int row = singleCellData.optInt("row");
        int rowSpan = singleCellData.optInt("rowSpan");
        int col = singleCellData.optInt("col");
        int colSpan = singleCellData.optInt("colSpan");

        // A cell whose span reaches past either frozen edge is excluded. With frozenRow 2, row 1
        // and rowSpan 2 give 3 > 2.
        return (row + rowSpan > frozenRow) || (col + colSpan > frozenCol)  ;
    }

    public boolean isCellInGrid(int column, int row) {
        return column < frozenCol && row < frozenRow;
    }

    /**
     * Returns a copy with blank text for cells that spill out of the corner and leaves the input
     * object untouched. Cells inside the corner, empty input or a failed JSON copy return the
     * original.
     */
    protected JSONObject removeFrozenText(JSONObject cellJSON) {
        if (cellJSON == null || cellJSON.length() == 0) {
            return cellJSON;
        }

        if (! isCellNotInGrid(cellJSON)) {
            return cellJSON;
        }

        try {
            JSONObject newCellJSON = new JSONObject(cellJSON.toString());
            newCellJSON.put("text", "");
            return newCellJSON;
        } catch (JSONException e) {
            IFLogger.error("Error while removing text in first cell in IFFrozenGrid.removeFrozenText(): " + e.getMessage());
        }

        return cellJSON;
    }

    protected void saveRowColumnSizeInfo(List<Integer> colWidthList, List<Integer> rHeightList) {

        // The input lists must be no longer than columnWidthList and rowHeightList, since set
        // fails on an index that does not exist.
        for (int i = 0; i < colWidthList.size(); i++) {
            columnWidthList.set(i, colWidthList.get(i));
        }

        for (int i = 0, len = rHeightList.size(); i < len; i++) {
            rowHeightList.set(i, rHeightList.get(i));
        }
        // Widths [50, 60, 70] with frozenCol 2 become [50, 60, 0] and add 110 to gridWidth, which
        // is added to rather than reset.
        for (int i = 0; i < colWidthList.size(); i++) {
            if (i < frozenCol) {
                columnWidthList.set(i, colWidthList.get(i));
            } else {
                columnWidthList.set(i, 0);
            }

            gridWidth += columnWidthList.get(i);
        }

        for (int i = 0, len = rHeightList.size(); i < len; i++) {
            if (i < frozenRow) {
                rowHeightList.set(i, rHeightList.get(i));
            } else {
                rowHeightList.set(i, 0);
            }

            gridHeight += rowHeightList.get(i);
        }
    }
}

/*
 * Builds the frozen-column strip shown below the frozen rows: rows from frozenRow to the end of
 * the row data, limited to the first frozenCol columns. Frozen rows and unfrozen columns get size
 * 0, so the strip's width and height cover only that area. Its own scroll bars are turned off.
 */
package com.fr.android.report;

import android.content.Context;

import com.fr.android.stable.IFReportShowType;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFFrozenGrid4Col extends IFAbstractGrid {

    public IFFrozenGrid4Col(Context context, org.mozilla.javascript.Context currentContext, Scriptable parentScope,
                            JSONObject provider, String sessionID, IFReportShowType reportShowType,
                            IFHyperLinkDynamicHandler hyperLinkDynamicHandler,
                            IFReportUI reportUI, int width, int height, float zoomSize) {
        super(context, reportShowType, provider, reportUI, width, height, zoomSize, false);
        // Without frozen columns there is no strip, so no view is created.
        if (frozenCol == 0) {
            return;
        }
        JSONObject cellData = provider.optJSONObject("cellData");
        createPageShowViewWithJSON(context,currentContext, parentScope,cellData, sessionID, hyperLinkDynamicHandler);
        if (pageView != null) {
            pageView.setVerticalScrollBarEnabled(false);
            pageView.setHorizontalScrollBarEnabled(false);
        }
    }

    protected boolean isCellNotInGrid(JSONObject singleCellData) {
        int row = singleCellData.optInt("row");
        int rowSpan = singleCellData.optInt("rowSpan");
        int col = singleCellData.optInt("col");
        int colSpan = singleCellData.optInt("colSpan");

        // Excludes cells that end at or above frozenRow or cross frozenCol. With frozenRow 2, row 0 and
        // rowSpan 1 give 1 <= 2, so the cell is excluded. Row 1 with rowSpan 1 gives 2, which is
        // also excluded.
        return (row + rowSpan <= frozenRow) || (col + colSpan > frozenCol) ;
    }

    public boolean isCellInGrid(int column, int row) {
        // Matches isCellNotInGrid for one position: a position belongs here when it is left of
        // frozenCol and at or below frozenRow.
        return column < frozenCol && row >= frozenRow;
    }

    protected int getStartRow() {
        return frozenRow;
    }

    protected int getEndRow(JSONArray rs) {
        // Rows run to the last entry of the row array, so this strip covers every unfrozen row.
        return rs.length();
    }

    protected void saveRowColumnSizeInfo(List<Integer> colWidthList, List<Integer> rHeightList) {

        // Widths at or past frozenCol are zeroed, and only frozen widths add to gridWidth, which
        // is added to rather than reset.
        for (int i = 0; i < colWidthList.size(); i++) {
            if (i < frozenCol) {
                columnWidthList.set(i, colWidthList.get(i));
            } else {
                columnWidthList.set(i, 0);
            }

            gridWidth += columnWidthList.get(i);
        }

        // With frozenRow 1, heights [20, 30, 40] become [0, 30, 40] and add 70 to gridHeight.
        for (int i = 0, len = rHeightList.size(); i < len; i++) {
            if (i < frozenRow) {
                rowHeightList.set(i, 0);
            } else {
                rowHeightList.set(i, rHeightList.get(i));
            }

            gridHeight += rowHeightList.get(i);
        }

    }
}

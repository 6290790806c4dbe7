package com.fr.android.report;

import android.content.Context;

import com.fr.android.stable.IFReportShowType;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * The scrolled part of a report page: the rows below the frozen rows and the columns right of the
 * frozen columns. A sheet of several blocks is shown whole by this grid alone.
 */
public class IFGrid extends IFAbstractGrid {

    private boolean multiBlock = false;

    public IFGrid(Context context, org.mozilla.javascript.Context currentContext, Scriptable parentScope,
                  JSONObject provider, String sessionID, IFReportShowType reportShowType,
                  IFHyperLinkDynamicHandler hyperLinkDynamicHandler,
                  IFReportUI reportUI, int width, int height, float zoomSize) {
        super(context, reportShowType, provider, reportUI, width, height, zoomSize, false);
        createPageShowViewWithJSON(context, currentContext, parentScope, provider.optJSONObject("cellData"), sessionID, hyperLinkDynamicHandler);
    }

    public IFGrid(Context context, org.mozilla.javascript.Context currentContext, Scriptable parentScope,
                  JSONArray blockDetails, String sessionID, IFHyperLinkDynamicHandler hyperLinkDynamicHandler,
                  IFReportUI reportUI, int width, int height, float zoomSize) {
        super(context, blockDetails, reportUI, width, height, zoomSize);
        multiBlock = true;
        createPageShowViewWithJSON(context, currentContext, parentScope, blockDetails, sessionID, hyperLinkDynamicHandler);
    }

    protected int getStartRow() {
        return frozenRow;
    }

    /**
     * Cells lying wholly in the frozen rows or the frozen columns belong to the frozen grids.
     */
    protected boolean isCellNotInGrid(JSONObject singleCellData) {
        int row = singleCellData.optInt("row");
        int rowSpan = Math.max(1, singleCellData.optInt("rowSpan"));
        int col = singleCellData.optInt("col");
        int colSpan = Math.max(1, singleCellData.optInt("colSpan"));
        return row + rowSpan <= frozenRow || col + colSpan <= frozenCol;
    }

    public boolean isCellInGrid(int column, int row) {
        return multiBlock || (column >= frozenCol && row >= frozenRow);
    }

    /**
     * Zeroes the frozen rows and columns, so the rest starts at the grid's top left corner.
     */
    protected void saveRowColumnSizeInfo(List<Integer> colWidthList, List<Integer> rHeightList) {
        for (int i = 0; i < colWidthList.size(); i++) {
            columnWidthList.set(i, i < frozenCol ? 0 : colWidthList.get(i));
            gridWidth += columnWidthList.get(i);
        }
        for (int i = 0, len = rHeightList.size(); i < len; i++) {
            rowHeightList.set(i, i < frozenRow ? 0 : rHeightList.get(i));
            gridHeight += rowHeightList.get(i);
        }
    }
}

/*
 * Builds the frozen-row strip shown to the right of the frozen columns: rows 0 up to frozenRow,
 * limited to columns at or past frozenCol. Frozen columns and unfrozen rows get size 0, so the
 * strip measures only its own cells. Its scroll bars are turned off.
 */
package com.fr.android.report;

import android.content.Context;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFFrozenGrid4Row extends IFAbstractGrid {

    public IFFrozenGrid4Row(Context context, org.mozilla.javascript.Context currentContext, Scriptable parentScope,
                            JSONObject provider, String sessionID, IFReportShowType reportShowType,
                            IFHyperLinkDynamicHandler hyperLinkDynamicHandler,
                            IFReportUI reportUI, int width, int height, float zoomSize) {
        super(context, reportShowType, provider, reportUI, width, height, zoomSize, false);
        // Only frozen rows are required. frozenCol may be 0, and then every column falls in the
        // strip.
        if (frozenRow == 0) {
            return;
        }
        JSONObject cellData = provider.optJSONObject("cellData");
        createPageShowViewWithJSON(context,currentContext, parentScope, cellData, sessionID, hyperLinkDynamicHandler);
        if (pageView != null) {
            pageView.setVerticalScrollBarEnabled(false);
            pageView.setHorizontalScrollBarEnabled(false);

        }
    }

    protected boolean isFrozenRow() {
        return true;
    }

    protected boolean isCellNotInGrid(JSONObject singleCellData) {
        int row = singleCellData.optInt("row");
        int rowSpan = singleCellData.optInt("rowSpan");
        int col = singleCellData.optInt("col");
        int colSpan = singleCellData.optInt("colSpan");

        // Excludes cells that end at or left of frozenCol or extend below frozenRow.
        return (col + colSpan <= frozenCol || (row + rowSpan > frozenRow));
    }

    public boolean isCellInGrid(int column, int row) {
        // Mirrors isCellNotInGrid for one position: right of the frozen columns and above
        // frozenRow.
        return column >= frozenCol && row < frozenRow;
    }

    protected int getStartRow() {
        return 0;
    }

    protected int getEndRow(JSONArray rs) {
        return frozenRow;
    }

    protected void saveRowColumnSizeInfo(List<Integer> colWidthList, List<Integer> rHeightList) {

        // With frozenCol 1, widths [40, 50, 60] become [0, 50, 60] and add 110 to gridWidth.
        for (int i = 0; i < colWidthList.size(); i++) {
            if (i < frozenCol) {
                columnWidthList.set(i, 0);
            } else {
                columnWidthList.set(i, colWidthList.get(i));
            }

            gridWidth += columnWidthList.get(i);
        }

        // The strip is widened by a further 2 dip beyond its column total, converted to pixels for
        // the device.
        gridWidth += IFHelper.dip2px(getContext(), 2);

        // Rows past frozenRow are zeroed, so gridHeight totals only the frozen rows.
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

/*
 * Grid built through IFAbstractGrid from a JSON option; it treats every column and row as inside
 * the grid and keeps no row or column size info.
 */
package com.fr.android.report;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public class IFWidgetGrid extends IFAbstractGrid {

    public IFWidgetGrid(Context context, JSONObject option){
        super(context, option);
    }

    @Override
    protected void saveRowColumnSizeInfo(List<Integer> colWidthList, List<Integer> rHeightList) {
    }

    @Override
    public boolean isCellInGrid(int col, final int row) {
        return true;
    }
}

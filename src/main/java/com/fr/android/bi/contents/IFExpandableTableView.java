/*
 * A full-size relative layout whose only child is the column header view, which receives the whole
 * data object and reads its column array.
 */
package com.fr.android.bi.contents;

import android.content.Context;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class IFExpandableTableView extends RelativeLayout {
    private IFExpandableTableColumnView ifExpandableTableColumnView;
    private JSONObject columnData;

    public IFExpandableTableView(Context context, JSONObject data) {
        super(context);
        initData(data);
        initLayout();
    }

    private void initData(JSONObject data){
        columnData = data;
    }

    private void initLayout(){
        ifExpandableTableColumnView = new IFExpandableTableColumnView(getContext(), columnData);
        ifExpandableTableColumnView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(ifExpandableTableColumnView);
    }
}

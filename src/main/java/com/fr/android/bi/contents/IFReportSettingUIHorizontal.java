/*
 * Lays out the same settings panel side by side instead of stacked. The preview image fills the
 * left 40 of 100 weight units at full height. A right column of 60 units holds the head view with
 * the order button, above the field list. Widget creation and the toggle's click handling come
 * from the parent class.
 */
package com.fr.android.bi.contents;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fr.android.stable.IFHelper;

import org.json.JSONObject;

public class IFReportSettingUIHorizontal extends IFReportSettingUI {
    public static final int PREVIEW_WEIGHT = 40;
    public IFReportSettingUIHorizontal(Context context, JSONObject options) {
        super(context, options);
    }

    @Override
    protected void initWidget(Context context) {
        super.initWidget(context);
        // This runs from the parent constructor. Only the preview's params are swapped, to
        // weighted LinearLayout params, because its parent is now this horizontal layout rather
        // than the head view.
        if (previewImage != null) {
            previewImage.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT,
                    PREVIEW_WEIGHT));
        }
    }

    @Override
    protected void initLayout(Context context) {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setWeightSum(100);
        setBackgroundColor(Color.WHITE);

        LinearLayout rightLayout = new LinearLayout(context);
        // The right column takes the remaining weight, 100 - 40 = 60, so preview and column split
        // the width 40:60 against the weight sum set above.
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 100 - PREVIEW_WEIGHT));
        rightLayout.setOrientation(VERTICAL);

        RelativeLayout headView = new RelativeLayout(context);
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 104)));
        int leftRight = IFHelper.dip2px(context, 13);
        int topBottom = IFHelper.dip2px(context, 8);
        headView.setPadding(leftRight, topBottom, leftRight, topBottom);

        orderButton.addView(orderIcon);
        orderButton.addView(orderingIcon);

        addView(previewImage);
        // The head view now holds only the order button, which stays aligned bottom-right by the
        // RelativeLayout params given in initWidget.
        headView.addView(orderButton);

        rightLayout.addView(headView);
        rightLayout.addView(fieldView);

        addView(rightLayout);
    }
}

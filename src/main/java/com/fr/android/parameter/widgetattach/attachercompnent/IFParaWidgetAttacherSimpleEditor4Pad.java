/*
 * Adds setSize, which swaps the parent's MATCH_PARENT layout params for a fixed pixel width and
 * height.
 */
package com.fr.android.parameter.widgetattach.attachercompnent;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 平板上的文字部件, 大小跟随表单控件
 */
public class IFParaWidgetAttacherSimpleEditor4Pad extends IFParaWidgetAttacherSimpleEditor {

    public IFParaWidgetAttacherSimpleEditor4Pad(Context context) {
        super(context);
    }

    public void setSize(int width, int height) {
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }
}

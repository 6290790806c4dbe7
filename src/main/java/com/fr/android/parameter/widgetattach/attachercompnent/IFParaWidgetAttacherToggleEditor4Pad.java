/*
 * Shows the toggle editor's options directly on a pad, sized from outside: setSize gives the
 * editor fixed LinearLayout params.
 */
package com.fr.android.parameter.widgetattach.attachercompnent;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 平板上直接列出的选项, 大小跟随表单控件
 */
public class IFParaWidgetAttacherToggleEditor4Pad extends IFParaWidgetAttacherToggleEditor {

    public IFParaWidgetAttacherToggleEditor4Pad(Context context) {
        super(context);
    }

    public void setSize(int width, int height) {
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }
}

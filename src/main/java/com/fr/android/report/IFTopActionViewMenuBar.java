/*
 * Top bar variant with a transparent background and the grey dividing line; the four-argument
 * parent constructor means it never shows a close text.
 */
package com.fr.android.report;

import android.content.Context;
import android.graphics.Color;

import com.fr.android.stable.IFUIConstants;

public class IFTopActionViewMenuBar extends IFTopActionViewBar {

    public IFTopActionViewMenuBar(Context context, String titleString) {
        super(context, titleString, Color.TRANSPARENT, IFUIConstants.DIVIDING_LINE_GREY);
    }
}

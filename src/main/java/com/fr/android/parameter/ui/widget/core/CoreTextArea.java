/*
 * A concrete text-area editor that adds only a public constructor to CoreTextAbstractEditor.
 */
package com.fr.android.parameter.ui.widget.core;

import android.content.Context;

// 文本区域控件
public class CoreTextArea extends CoreTextAbstractEditor {

    public CoreTextArea(Context context, String value, String waterMark) {
        super(context, value, waterMark);
    }
}

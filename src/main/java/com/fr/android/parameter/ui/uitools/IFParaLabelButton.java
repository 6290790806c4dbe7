/*
 * A centered white-on-dark text strip that shows a count. After setNumberMode, setNum formats the
 * count into a localized operation-count message; before that it shows the bare number, so 3 shows
 * "3".
 */
package com.fr.android.parameter.ui.uitools;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * 编辑器底部的提示条, 计数模式下显示刚做的操作数
 */
public class IFParaLabelButton extends TextView {

    private boolean numberMode;

    public IFParaLabelButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(IFUIConstants.TEXT_SIZE_SETTING_PANE_BUTTON);
        setTextColor(Color.WHITE);
        setBackgroundColor(IFUIConstants.COVER_VIEW_COLOR);
    }

    public void setNumberMode() {
        // Nothing turns number mode off again.
        this.numberMode = true;
    }

    public void setNum(int num) {
        if (numberMode) {
            setText(String.format(IFInternationalUtil.getString(getContext(), "fr_para_operation_num"), num));
        } else {
            setText(String.valueOf(num));
        }
    }
}

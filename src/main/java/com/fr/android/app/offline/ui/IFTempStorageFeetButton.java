/*
 * Full-width bottom button for the temp storage folder screen, 50 dp high, with centered size-18
 * text on white. setStatus switches it between commit-all, commit-selected and disabled, and sets
 * the text, color and clickability for each state.
 */
package com.fr.android.app.offline.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * 离线暂存文件夹界面底部的按钮
 * */
public class IFTempStorageFeetButton extends TextView {

    public enum Status {
        SUBMIT_ALL,
        SUBMIT_SELECTED,
        DISABLED
    }

    /**
     * Set by setStatus; the button shows no text until setStatus is first called.
     */
    private Status currentStatus = Status.SUBMIT_ALL;

    public IFTempStorageFeetButton(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setTextSize(18);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                IFHelper.dip2px(context, 50f)));
    }

    public void setStatus(Status status){
        // Both labels are looked up by resource name on every call, even though only one is used.
        String commitAll = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_commit_all"));
        String commitSelected = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_commit_selected"));
        currentStatus = status;
        switch (status){
            case SUBMIT_ALL:
                setText(commitAll);
                setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
                setClickable(true);
                break;
            case SUBMIT_SELECTED:
                setText(commitSelected);
                setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
                setClickable(true);
                break;
            // The disabled state changes only the color and clickability, so the previous label
            // stays on screen.
            case DISABLED:
                setTextColor(IFUIConstants.TEXT_COLOR_LIGHT);
                setClickable(false);
                break;
        }
    }
}

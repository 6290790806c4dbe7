package com.fr.android.form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

/**
 * 表单内容区: 一次只放一个界面 (表单或参数界面), 换界面时替换掉之前的.
 */
public class IFViewFlipper extends ViewFlipper {

    public IFViewFlipper(Context context) {
        super(context);
    }

    /**
     * Replaces whatever is shown with view, filling the flipper. A view still attached elsewhere
     * is detached first.
     */
    public void showView(View view) {
        if (view == null) {
            return;
        }
        removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setDisplayedChild(0);
    }
}

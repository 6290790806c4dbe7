package com.fr.android.app.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fr.android.stable.IFHelper;

/**
 * 设置界面(平板): 和手机相同的设置项, 显示在半透明背景上居中的面板中
 */
public class IFConfigActivity4Pad extends IFConfigActivity {

    private static final int PANEL_WIDTH = 540;
    private static final int PANEL_HEIGHT = 620;

    @Override
    protected View createContentView() {
        RelativeLayout background = new RelativeLayout(this);
        background.setBackgroundColor(Color.argb(100, 20, 20, 20));
        View panel = super.createContentView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(IFHelper.dip2px(this, PANEL_WIDTH), IFHelper.dip2px(this, PANEL_HEIGHT));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        background.addView(panel, params);
        background.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return background;
    }

    @Override
    protected Class<? extends Activity> getDeviceActivityClass() {
        return IFDeviceActivity4Pad.class;
    }
}

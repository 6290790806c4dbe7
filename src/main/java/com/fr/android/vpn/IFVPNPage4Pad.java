package com.fr.android.vpn;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.fr.android.stable.IFHelper;

/**
 * VPN 登录界面(平板): 同手机的表单, 显示在半透明背景上居中的面板中
 */
public class IFVPNPage4Pad extends IFVPNPage {

    private static final int PANEL_WIDTH = 540;

    @Override
    protected View createContentView() {
        RelativeLayout background = new RelativeLayout(this);
        background.setBackgroundColor(Color.argb(100, 20, 20, 20));
        View panel = super.createContentView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(IFHelper.dip2px(this, PANEL_WIDTH), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        background.addView(panel, params);
        return background;
    }
}

package com.fr.android.app.activity;

import android.content.Context;
import android.widget.RelativeLayout;

import com.fr.android.stable.IFHelper;

/**
 * Pad 的添加服务器界面: 与手机相同, 手动输入的名字和地址居中显示在一个固定宽度的面板里
 */
public class IFAddServerUI4Pad extends IFAddServerUI4Phone {

    private static final int PANEL_WIDTH = 540;

    public IFAddServerUI4Pad(Context context) {
        super(context);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getServerMsg().getLayoutParams();
        params.width = IFHelper.dip2px(context, PANEL_WIDTH);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
        getServerMsg().setLayoutParams(params);
    }
}

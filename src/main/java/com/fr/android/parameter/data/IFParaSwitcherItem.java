package com.fr.android.parameter.data;

import android.content.Context;

/**
 * 无编辑器控件(复选框开关、按钮)的参数行: 没有右侧箭头, 图标显示开关状态
 */
public class IFParaSwitcherItem extends IFParaListItem {

    public IFParaSwitcherItem(Context context) {
        super(context);
        setHasArrow(false);
    }
}

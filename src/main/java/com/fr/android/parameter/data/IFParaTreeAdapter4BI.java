package com.fr.android.parameter.data;

import android.content.Context;

/**
 * BI下拉树的适配器, 由CoreTreeEditor4BI的内部类实现选中规则(按最高的完整选中节点取值)。
 */
public abstract class IFParaTreeAdapter4BI extends IFParaTreeAdapter {

    public IFParaTreeAdapter4BI(Context context, IFParaTreeNode rootNode) {
        super(context, rootNode);
    }
}

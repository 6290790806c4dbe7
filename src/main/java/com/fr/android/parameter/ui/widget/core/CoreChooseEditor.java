/*
 * Adds two optional callbacks and a search lifecycle to CoreBaseEditor: enterSearch first, then
 * applySearch for each input change, then exitSearch.
 */
package com.fr.android.parameter.ui.widget.core;

import android.content.Context;

import com.fr.android.parameter.utils.ChooseListener;
import com.fr.android.parameter.utils.ItemClickListener;

/**
 * 选择型编辑器内核的基类: 选中、点击的回调, 以及搜索
 */
public abstract class CoreChooseEditor extends CoreBaseEditor {

    protected ChooseListener chooseListener;
    /**
     * Fired through doWhenItemClicked. CoreListEditor calls it on each multi-choice toggle and
     * uses chooseListener for a finished single choice.
     */
    protected ItemClickListener itemClickListener;

    public CoreChooseEditor(Context context) {
        super(context);
    }

    public void setChooseListener(ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    public void setItemClickedListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    protected void doWhenItemClicked() {
        if (itemClickListener != null) {
            itemClickListener.doWhenClicked();
        }
    }

    /**
     * 按输入的关键字过滤选项
     */
    public abstract void applySearch(String input);

    public abstract void enterSearch();

    public abstract void exitSearch();
}

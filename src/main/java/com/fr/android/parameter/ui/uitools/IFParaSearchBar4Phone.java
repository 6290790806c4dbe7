/*
 * Phone search bar with a 28 dp input and text two sizes above the shared constant. It hides the
 * title given by setTitle while searching and shows it again on exit.
 */
package com.fr.android.parameter.ui.uitools;

import android.content.Context;

import com.fr.android.stable.IFUIConstants;

/**
 * 手机上的搜索栏: 搜索时收起编辑器标题栏, 留出更多选项的位置
 */
public class IFParaSearchBar4Phone extends IFParaSearchBar {

    public IFParaSearchBar4Phone(Context context) {
        super(context);
    }

    @Override
    protected int getInputHeight() {
        return 28;
    }

    @Override
    protected int getTextSize() {
        return IFUIConstants.TEXT_SIZE_SEARCH_BAR + 2;
    }

    @Override
    protected void doWhenSearchStart() {
        // With no title set, nothing is hidden or shown.
        if (title != null) {
            title.setVisibility(GONE);
        }
    }

    @Override
    protected void doWhenSearchEnd() {
        if (title != null) {
            title.setVisibility(VISIBLE);
        }
    }
}

/*
 * Tablet search bar with a 34 dp input and the pad text size. It leaves the start and end hooks
 * empty, so the title bar stays visible while searching.
 */
package com.fr.android.parameter.ui.uitools;

import android.content.Context;

import com.fr.android.stable.IFUIConstants;

/**
 * 平板上的搜索栏: 标题栏一直保留
 */
public class IFParaSearchBar4Pad extends IFParaSearchBar {

    public IFParaSearchBar4Pad(Context context) {
        super(context);
    }

    @Override
    protected int getInputHeight() {
        return 34;
    }

    @Override
    protected int getTextSize() {
        return IFUIConstants.TEXT_SIZE_SEARCH_BAR_PAD;
    }
}

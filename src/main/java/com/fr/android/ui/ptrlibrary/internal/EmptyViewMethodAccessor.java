package com.fr.android.ui.ptrlibrary.internal;

import android.view.View;

/**
 * Gives access to the empty view setters of a pull-to-refresh view.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Sets the empty view internally.
     *
     * @param emptyView The Empty View to be used
     */
    public void setEmptyViewInternal(View emptyView);

    /**
     * Sets the empty view.
     *
     * @param emptyView The Empty View to be used
     */
    public void setEmptyView(View emptyView);
}

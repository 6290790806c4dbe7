/*
 * Renderer contract for fit layouts: add T widgets, refresh by name, change the chosen ID and
 * report scrolling.
 */
package com.fr.android.ui.layout.core;

import com.fr.android.ui.layout.LayoutScrollListener;

public interface CoreFitInterface<T> {

    void changeChosenID(int id);

    void setScrollListener(final LayoutScrollListener listener);

    void addFitWidget(T widget);

    void refreshDatas(String widgetName);
}

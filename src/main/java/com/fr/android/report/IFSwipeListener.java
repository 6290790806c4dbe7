package com.fr.android.report;

/**
 * Page turning by a horizontal swipe past the edge of the page.
 */
public interface IFSwipeListener {

    void gotoNextPage();

    /**
     * The page before the current one.
     */
    void gotoLastPage();

    void leave();
}

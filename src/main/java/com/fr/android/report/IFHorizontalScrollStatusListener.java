package com.fr.android.report;

/**
 * Tells whether a horizontal scroller stands at one of its edges.
 */
public interface IFHorizontalScrollStatusListener {

    boolean isScroll2End();

    boolean isScroll2Start();
}

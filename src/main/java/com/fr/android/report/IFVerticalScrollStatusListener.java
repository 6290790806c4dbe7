package com.fr.android.report;

/**
 * Tells whether a vertical scroller stands at one of its edges.
 */
public interface IFVerticalScrollStatusListener {

    boolean isScroll2End();

    boolean isScroll2Start();
}

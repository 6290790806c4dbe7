package com.fr.android.report;

import android.view.MotionEvent;

/**
 * Receives the double taps and pinch gestures of a page view.
 */
public interface IFDoubleTapListener {

    void doDoubleTap(MotionEvent e);

    /**
     * @return true while the gesture is taken as a zoom, so it does not also scroll
     */
    boolean scale(MotionEvent ev);
}

package com.fr.android.report;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.fr.android.stable.IFHelper;

/**
 * Holds the grids of a report page: frozen columns on the left, the horizontally scrolled part on
 * the right. It knows from the horizontal scroller whether the page stands at its left or right
 * edge, which a swipe needs before it turns the page.
 */
public class IFReportMainBasePage extends LinearLayout {

    // a swipe must travel this far (dp), mostly sideways
    private static final int SWIPE_DISTANCE = 80;

    private IFHorizontalScrollStatusListener horizontalScrollStatusListener;
    private IFSwipeListener swipeListener;
    private float downX;
    private float downY;
    private boolean downAtStart;
    private boolean downAtEnd;
    // the latest wish of a view below to keep the gesture, and whether it was made at the touch
    // down: a glyph of several charts asks then, the scroller only once it drags
    private boolean childKeepsGesture;
    private boolean childKeptFromDown;

    public IFReportMainBasePage(Context context) {
        super(context);
    }

    public void setHorizontalScrollStatusListener(IFHorizontalScrollStatusListener horizontalScrollStatusListener) {
        this.horizontalScrollStatusListener = horizontalScrollStatusListener;
    }

    public void setSwipeListener(IFSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * A sideways swipe that starts with the page already at its right edge turns to the next
     * page; one that starts at the left edge turns back. A swipe that a view below keeps for
     * itself turns no page.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeListener != null && ev.getPointerCount() == 1) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                downAtStart = isScroll2Start();
                downAtEnd = isScroll2End();
                childKeepsGesture = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!(childKeptFromDown && childKeepsGesture) && Math.abs(dx) > IFHelper.dip2px(getContext(), SWIPE_DISTANCE) && Math.abs(dx) > 2 * Math.abs(dy)) {
                    if (dx < 0 && downAtEnd) {
                        swipeListener.gotoNextPage();
                    } else if (dx > 0 && downAtStart) {
                        swipeListener.gotoLastPage();
                    }
                }
            }
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            childKeptFromDown = childKeepsGesture;
        }
        return handled;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        childKeepsGesture = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Without a scroller the page is always at both edges.
     */
    public boolean isScroll2Start() {
        return horizontalScrollStatusListener == null || horizontalScrollStatusListener.isScroll2Start();
    }

    public boolean isScroll2End() {
        return horizontalScrollStatusListener == null || horizontalScrollStatusListener.isScroll2End();
    }
}

/*
 * Shows report pages as a list filled by an IFPageShowAdapter, and scrolls together with a
 * nested-scrolling parent. Touches enter through dispatchTouchEvent, which records where the
 * gesture starts. onTouchEvent then turns each vertical move into three steps: an offer of the
 * drag to the parent, the list's own scroll, and a report of any leftover downward drag.
 * dispatchNestedPreScroll is overridden so the parent only gets vertical distance once the list
 * sits at its top or bottom edge. mLastY, mLastX and mNestedOffsetY carry state from one event of
 * a gesture to the next.
 */
package com.fr.android.report;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fr.android.utils.IFMotionEventHelper;

import java.util.List;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFPageShowView extends ListView implements IFVerticalScrollStatusListener, NestedScrollingChild {
    /**
     * Raw screen position of the latest first-pointer down; -1 until one arrives.
     * checkScrollEnable measures drag direction against it.
     */
    private float startY = -1f;
    private float startX = -1f;
    private boolean refreshFlag = false;
    private boolean changeFlag = false;
    private boolean downEventFlag = false;
    private IFDoubleTapListener doubleTapListener;

    private final static float REFRESH_MOVE_DISTANCE = 30f;
    private final static float MIS_DISTANCE = 50f;
    /**
     * Local coordinates of the previous event. The next move's delta is taken from them, so a
     * positive deltaY means the finger went up.
     */
    private int mLastY;
    private int mLastX;
    /**
     * Filled by the nested-scrolling helper; index 1 holds the vertical value, either the window
     * shift or the distance the parent consumed.
     */
    private int[] mScrollOffset = new int[2];
    private int[] mScrollConsumed = new int[2];
    private NestedScrollingChildHelper mNestedScrollingChildHelper;

    /**
     * Sets up a plain list look: no dividers, transparent selector, no overscroll glow. Nested
     * scrolling is switched on before the adapter is attached, and all remaining arguments go
     * straight to the adapter.
     */
    public IFPageShowView(Context context, org.mozilla.javascript.Context rhinoContext, Scriptable scope, List<IFPageItemCaches> scriptables, IFDoubleTapListener doubleTapListener) {
        super(context);
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setOverScrollMode(OVER_SCROLL_NEVER);
        setSmoothScrollbarEnabled(false);
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        this.doubleTapListener = doubleTapListener;
        mNestedScrollingChildHelper = new NestedScrollingChildHelper(this);
        mNestedScrollingChildHelper.setNestedScrollingEnabled(true);
        setAdapter(new IFPageShowAdapter(
                context,
                rhinoContext,
                scope,
                scriptables,
                doubleTapListener
        ));
    }


    /**
     * Records the down position before super dispatches it, so that onTouchEvent starts from fresh
     * anchors and a zero nested offset rather than from the previous gesture's values. The event
     * is logged before dispatch and again with the result.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction(ev);
        }
        IFMotionEventHelper.logOut(ev, "dis  page show view -- > ");
        boolean v = super.dispatchTouchEvent(ev);
        IFMotionEventHelper.logOut(ev, "dis  page show view -- > ", v);
        return v;
    }

    /**
     * getAction is compared unmasked, so only a first-pointer down resets the anchors here.
     */
    private void onUserInteraction(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startY = ev.getRawY();
            startX = ev.getRawX();
            mLastY = (int) ev.getY();
            mLastX = (int) ev.getX();
            mNestedOffsetY = 0;
        }
    }

    /**
     * Running sum of how far nested scrolling has shifted this view in its window during the
     * current gesture. It is added to each incoming event, so the list sees coordinates as if the
     * view had not moved.
     */
    private int mNestedOffsetY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rs = false;
        final int action = MotionEventCompat.getActionMasked(event);
        // The coordinates are read before the offset is applied, so the deltas below come from the
        // event as delivered, while super receives the shifted event.
        int eventY = (int) event.getY();
        int eventX = (int) event.getX();
        event.offsetLocation(0, mNestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Down is claimed here without being passed to ListView, so the rest of the
                // gesture keeps arriving at this view.
                rs = true;
                mLastY = eventY;
                mLastX = eventX;
                break;
            // Up deliberately falls through into cancel, so both end the gesture the same way:
            // super handles the event, the state is cleared and nested scrolling stops.
            case MotionEvent.ACTION_UP:
                mLastY = 0;
                mNestedOffsetY = 0;
                //当手指抬起的时候停止这个触摸事件的嵌套滚动
            case MotionEvent.ACTION_CANCEL:
                rs = super.onTouchEvent(event);
                mLastY = 0;
                mNestedOffsetY = 0;
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                /*
                    监听移动事件
                    如果父view水平滚动
                    也会有这个滚动事件,导致父view的滚动和listView的移动有冲突
                    所以我们加一个判断,当前一次移动事件,x轴的移动距离比y轴的距离大,我们不触发
                 */
                int deltaY = mLastY - eventY;
                // This is the view's own scroll offset, not the list position. It is sampled
                // before super can change it.
                int scrollY = getScrollY();

                int deltaX = mLastX - eventX;
                mLastX = eventX;
                // When a move is mostly sideways the nested steps are skipped. For example, deltaX
                // 30 against deltaY 5 only re-anchors y and lets ListView handle the event, which
                // leaves a horizontally scrolling parent alone.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    mLastY = eventY;
                    rs = super.onTouchEvent(event);
                    break;
                }

                //当手指移动时开启嵌套滚动
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                //dispatch Et of Child to Parent View for Scrolling along with it,if out of Top,return true and animation go on
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    // The part the parent took is removed from the drag. The event is shifted by
                    // how far the view moved in the window, the same way the running sum shifts
                    // later events. For example, if the view was pushed up 20 px (offset -20), the
                    // event y loses 20, so the list does not see a jump.
                    deltaY -= mScrollConsumed[1];
                    event.offsetLocation(0, mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                }
                //dispatch Et of Child by parent view,then ,child view apply check for which is move out of the border
                rs = super.onTouchEvent(event);
                //after dispatch Et of parent view,then ,the parent view is at the real-time move of the new position .
                mLastY = eventY - mScrollOffset[1];
                // Only downward drags are reported afterwards. If scrollY is 10 and deltaY is -25,
                // newScrollY is 0: -10 is reported as consumed and -15 as unconsumed for the
                // parent.
                if (deltaY < 0) {
                    int newScrollY = Math.max(0, scrollY + deltaY);
                    deltaY -= newScrollY - scrollY;

                    //send the EventInfo to Parent，and apply for continue scrolling till the border
                    if (dispatchNestedScroll(0, newScrollY - scrollY, 0, deltaY, mScrollOffset)) {
                        event.offsetLocation(0, mScrollOffset[1]);
                        mNestedOffsetY += mScrollOffset[1];
                        mLastY -= mScrollOffset[1];
                    }
                }
                //end the scrolling of this Et
                stopNestedScroll();
                break;
        }
        return rs;
    }

    /**
     * Decides from the whole drag since the down. No movement returns true, and a mostly sideways
     * drag returns false. For a vertical drag that runs against the edge it is heading to, the
     * start is re-anchored and the result is false; otherwise ListView handles the event.
     */
    private boolean checkScrollEnable(MotionEvent event) {
        if (event == null) {
            return false;
        }
        float currentX = event.getRawX();
        float currentY = event.getRawY();
        float disX = currentX - startX;
        float disY = currentY - startY;
        if (disX == 0 && disY == 0) {
            return true;
        }
        if (Math.abs(disY) > Math.abs(disX)) { // y轴方向移动
            if (currentY - startY > 0) { // 下滑
                if (isListViewReachTopEdge(this)) {//判断是否到屏幕顶部
                    onUserInteraction(event);
                    return false;
                }
                return super.onTouchEvent(event);
            } else { // 上滑
                if (isListViewReachBottomEdge(this)) {//判断是否到屏幕底部
                    onUserInteraction(event);
                    return false;
                }

                return super.onTouchEvent(event);
            }
        }
        return false;
    }

    /**
     * Adds the hidden part of the first row to the view's scroll offset only while item 0 is on
     * screen. For example, scrollY 0 with a first-row top of -40 gives 40.
     */
    private int getScrollListY() {
        int scrollViewListTop = 0;
        int listScrollY = getScrollY();
        if (getFirstVisiblePosition() == 0) {
            View view = getChildAt(0);
            scrollViewListTop = view.getTop();
        }
        listScrollY -= scrollViewListTop;
        return listScrollY;
    }

    /**
     * Clamps the target to the range from 0 to checkScrollHeight() and scrolls there. It returns
     * false whenever clamping happened, including a target of exactly 0; for example, 350 with a
     * maximum of 300 scrolls to 300 and returns false.
     */
    private boolean checkToScrollYInView(int scrollY) {
        boolean isInView = true;
        if (scrollY <= 0) {
            isInView = false;
            scrollY = 0;
        } else if (scrollY > checkScrollHeight()) {
            isInView = false;
            scrollY = checkScrollHeight();
        }
        scrollTo(getScrollX(), scrollY);
        return isInView;
    }

    /**
     * Goes negative when the summed heights are less than the list's own height.
     */
    private int checkScrollHeight() {
        return getAllHeight() - getHeight();
    }

    /**
     * Walks adapter positions but reads attached children. Indices with no attached child return
     * null and are skipped, so only laid-out rows add to the sum.
     */
    private int getAllHeight() {
        int height = 0;
        int childCount = getCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView != null) {
                height = height + childView.getHeight();
            }
        }
        return height;
    }

    /**
     * 判断ListView是否到达左边缘
     */
    public boolean isListViewReachLeftEdge(final ListView listView) {
        boolean result = false;
        if (listView.getFirstVisiblePosition() >= 0) {
            if (listView.getChildCount() > 0) {
                View leftChildView = listView.getChildAt(0);
                result = leftChildView.getLeft() == 0;
            }
        }

        return result;
    }

    /**
     * 判断ListView是否到达右边缘
     */
    public boolean isListViewReachRightEdge(final ListView listView) {
        boolean result = false;
        if (listView.getFirstVisiblePosition() >= 0) {
            if (listView.getChildCount() > 0) {
                View rightChildView = listView.getChildAt(0);
                result = listView.getWidth() >= rightChildView.getRight();
            }
        }

        return result;
    }

    /**
     * 判断ListView是否到达下边缘
     */
    public boolean isListViewReachBottomEdge(final ListView listView) {
        // The last adapter item must be visible. Its child index is its position minus the first
        // visible position, and its bottom must lie within the list height.
        boolean result = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            result = bottomChildView != null && listView.getHeight() >= bottomChildView.getBottom();
        }

        return result;
    }

    /**
     * 判断ListView是否到达上边缘
     */
    public boolean isListViewReachTopEdge(final ListView listView) {
        // Requires item 0 to be flush with the top and the view itself to have no scroll offset.
        boolean result = false;
        if (listView.getFirstVisiblePosition() == 0) {
            View topChildView = listView.getChildAt(0);
            result = topChildView != null && topChildView.getTop() == 0 && getScrollY() == 0;
        }

        return result;
    }

    /**
     * Estimates the content offset as if every row were as tall as the first visible one. For
     * example, position 2, row height 800 and a top of -150 give 1750; with no children the result
     * is 0.
     */
    public int getScrollInY() {
        View c = getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    /**
     * Forwards to the adapter set in the constructor, so the adapter must still be an
     * IFPageShowAdapter.
     */
    public void resetCurrentScale(float scale) {
        ((IFPageShowAdapter) getAdapter()).resetCurrentScale(scale);
    }


    /**
     * For the vertical scroll listener, the end is never reported as reached. The start is
     * reported only when the estimated offset from getScrollInY is 0.
     */
    @Override
    public boolean isScroll2End() {
        return false;
    }

    @Override
    public boolean isScroll2Start() {
        return getScrollInY() == 0;
    }

    /**
     * Forwards the chart JSON to the page adapter.
     */
    public void addChartInPageView(JSONObject json) {
        ((IFPageShowAdapter) getAdapter()).addChartInPageView(json);
    }


    // 嵌套滚动相关逻辑委托给NestedScrollingChildHelper

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mNestedScrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mNestedScrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    /**
     * 开始嵌套滚动
     */
    public boolean startNestedScroll(int axes) {
        return mNestedScrollingChildHelper.startNestedScroll(axes);
    }
    @Override

    /**
     * 停止嵌套滚动
     */
    public void stopNestedScroll() {
        mNestedScrollingChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mNestedScrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    /**
     * 嵌套滚动
     */
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return mNestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /**
     * 未到达边缘时 不将dy传给父View
     * 由自身滚动
     * @param dx The horizontal number of pixels to scroll by or -1
     * @param dy The vertical number of pixels to scroll by or -1
     * @param consumed An array where the view consumed the scroll distance
     * @param offsetInWindow Optional. If result is true and this parameter is
     *                       non-null, this will be filled with the distance
     *                       this view's on screen location
     */
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // Zeroes dy unless the list is at the edge in that direction, so the parent takes the drag
        // only at an edge. For example, dy 20 (finger up) away from the bottom becomes 0. A dy of
        // 0 takes the top-edge branch and stays 0, and the helper is still called so that consumed
        // and offsetInWindow get filled.
        if(dy>0){
            //手指向上滑动 检查是否到了当前的view最底部 否则不将dy传给父view
            if(!isListViewReachBottomEdge(this)){
                dy = 0;
            }

        }else{
            //手指向下滑动 检查是否到了当前view的最顶部 否则不将dy传给父view
            if(!isListViewReachTopEdge(this)){
                dy = 0;
            }
        }

        return mNestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mNestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mNestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}

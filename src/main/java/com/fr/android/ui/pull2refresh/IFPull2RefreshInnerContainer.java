/*
 * Lets the user refresh by pulling its content down, either with raw touches or with a nested
 * scrolling child. The pull scrolls this container to a negative scrollY, which opens space above
 * the content, and the State field decides which hint changeHintStatus shows. A release past 75
 * dip of scroll (150 dip of finger travel for raw touches) enters REFRESHING and calls the
 * listener's doRefresh. The caller ends the refresh with exitRefresh, which shows the result for
 * one second before ScrollToNormalRunnable animates scrollY back to 0, or with
 * exitRefreshImmediate, which scrolls back at once.
 */
package com.fr.android.ui.pull2refresh;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.fr.android.app.model.IFAppConfig;
import com.fr.android.report.IFVerticalScrollStatusListener;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFMotionEventHelper;

/**
 * Description: 真正在做事的View
 */
public class IFPull2RefreshInnerContainer extends FrameLayout implements NestedScrollingParent {
    //倒计 开始时间
    public static final int MILLIS_IN_FUTURE = 1000;
    //countDownInterval 每隔多久调用onTick()方法
    public static final int COUNT_DOWN_INTERVAL = 500;
    // 滑动距离与滚动距离之比
    public static final float TWO_F = 2.0f;
    //runnable scroll时 margin time
    public static final int DELAY_MILLIS = 16;
    //runnable 动画时长
    public static final int ANI_DALAY = 250;
    /**
     * Turns the animation's 0..1000 normalized time back into the 0..1 input that the interpolator
     * expects.
     */
    public static final float THOU_F = 1000.0f;
    private float lastMotionY;
    /**
     * Set to false once the touch pull has passed the threshold, so the content stops following
     * the finger.
     */
    private boolean canScroll = true;
    private boolean enabled = true;
    /**
     * It starts at 0 on each ACTION_DOWN and grows more negative as the finger moves down; pull
     * scrolls to half of it.
     */
    private float deltaY; // 手势滑动的距离
    private IFPull2RefreshHintLayout hintLayout;
    private ScrollToNormalRunnable scrollToNormalRunnable;
    private IFPull2RefreshListener refreshListener;
    private IFVerticalScrollStatusListener verticalScrollStatusListener;
    private NestedScrollingParentHelper mNestedScrollingParentHelper;

    public IFPull2RefreshInnerContainer(Context context) {
        super(context);
        mNestedScrollingParentHelper = new NestedScrollingParentHelper(this);
    }

    private enum State {
        REFRESHING,
        REFRESHED,
        FAILED,
        PULLING,
        NORMAL
    }

    /**
     * REFRESHING blocks touch and nested pulls; NORMAL has no hint of its own.
     */
    private State currentState = State.NORMAL;

    @Override
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void setTopHint(IFPull2RefreshHintLayout linearLayout) {
        this.hintLayout = linearLayout;
    }

    public void setRefreshListener(IFPull2RefreshListener l) {
        this.refreshListener = l;
    }


    /**
     * The REFRESHED or FAILED hint stays up for MILLIS_IN_FUTURE (1000 ms) before Timer.onFinish
     * scrolls the content back.
     */
    public void exitRefresh(boolean success) {
        if (success) {
            currentState = State.REFRESHED;
        } else {
            currentState = State.FAILED;
        }
        changeHintStatus(currentState);
        Timer timer = new Timer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        timer.start();
    }

    public void exitRefreshImmediate() {
        currentState = State.REFRESHED;
        changeHintStatus(currentState);
        smoothScrollTo(deltaY);
    }

    /**
     * NORMAL has no case here, so returning to NORMAL leaves the last hint in place.
     */
    private void changeHintStatus(State currentState) {
        if (hintLayout == null)//layout还没被初始化，别着急～
        {
            return;
        }
        switch (currentState) {
            case PULLING:
                hintLayout.setHintType(IFPull2RefreshHintLayout.HintType.NORMAL);
                break;
            case REFRESHING:
                hintLayout.setHintType(IFPull2RefreshHintLayout.HintType.WAITING);
                break;
            case REFRESHED:
                hintLayout.setHintType(IFPull2RefreshHintLayout.HintType.SUCCESS);
                break;
            case FAILED:
                hintLayout.setHintType(IFPull2RefreshHintLayout.HintType.FAILED);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        IFMotionEventHelper.logOut(ev, "dis  refreshcontainer  -- > ");
        boolean res = super.dispatchTouchEvent(ev);
        IFMotionEventHelper.logOut(ev, "dis  refreshcontainer -- > ", res);
        // Runs after the children have seen the DOWN, to reset the pull tracking for the new
        // gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction(ev);
        }
        // A MOVE comes here only when no child consumed it, so scrolling children keep their own
        // moves.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && !res) {
            return onTouchEvent(ev);
        }
        // UP always goes to onTouchEvent, whatever the children did, so a pull is always settled
        // on release.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            return onTouchEvent(ev);
        }
        return res;
    }

    private void onUserInteraction(MotionEvent ev) {
        lastMotionY = ev.getY();
        deltaY = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A rejected touch returns false, so the pull state stays as it is.
        if (!isOnTouchEnable(event)) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (currentState == State.PULLING) {
                    // Example: a finger moved 160 dip down gives deltaY of -160 dip, and -160 +
                    // 150 <= 0 starts a refresh; 140 dip would scroll back instead.
                    if (deltaY + TWO_F * IFHelper.dip2px(getContext(), 75) <= 0.0f) {
                        currentState = State.REFRESHING;
                        if (refreshListener != null) {
                            IFContextManager.setDoingRefresh(true);
                            refreshListener.doRefresh();
                        }
                        changeHintStatus(currentState);
                        // The content is held at -75 dip so that the waiting hint stays in view
                        // until exitRefresh.
                        scrollTo(0, -IFHelper.dip2px(getContext(), 75));
                        return true;
                    }
                }

                // A tap with no pull returns here without scrolling or hiding the hint.
                if (currentState == State.NORMAL) {
                    return true;
                }
                smoothScrollTo(deltaY);
                if (hintLayout != null) {
                    hintLayout.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only moves of more than 1 px downward extend the pull; upward moves do not
                // shrink deltaY. lastMotionY is still updated, so each move is measured from the
                // previous event.
                float innerDeltaY = event.getY() - lastMotionY;
                if (innerDeltaY > 1.0f) {
                    currentState = State.PULLING;
                    changeHintStatus(currentState);
                    deltaY -= innerDeltaY;
                    pull(deltaY);
                }
                // The release prompt replaces the pull prompt once the finger has travelled 150
                // dip.
                if (hintLayout != null && deltaY + TWO_F * IFHelper.dip2px(getContext(), 75) <= 0.0f) {
                    hintLayout.setHintType(IFPull2RefreshHintLayout.HintType.OK);
                }
                lastMotionY = event.getY();
                break;
        }

        IFMotionEventHelper.logOut(event, "onTouch  refreshcontainer -- > ");
        boolean flag = super.onTouchEvent(event);
        IFMotionEventHelper.logOut(event, "onTouch  refreshcontainer -- > ", flag);
        return flag;
    }

    private boolean isOnTouchEnable(MotionEvent event) {

        // Touches within 60 dip of the screen's left edge never start a pull.
        if (event.getRawX() < IFHelper.dip2px(getContext(), 60) || currentState == State.REFRESHING) {
            return false;
        }

        if (IFAppConfig.isOffLine) {
            //离线情况不需要刷新
            return false;
        }
        if (IFContextManager.isFromTempPage()) {
            //从报表块进入不需要刷新
            return false;
        }
        // The pull is allowed only while the listener reports scrolled content at its start.
        if (verticalScrollStatusListener != null && !verticalScrollStatusListener.isScroll2Start()) {
            return false;
        }
        if (!enabled) {
            return false;
        }
        return true;
    }

    private void pull(float deltaY) {
        if (canScroll) {
            // The content moves half the finger distance; for example deltaY of -100 dip scrolls
            // to -50 dip.
            int value = Math.round(deltaY / TWO_F);
            scrollTo(0, value);
        }
        // This is checked after the scroll, so the move that crosses -150 dip is still applied;
        // later moves are not, until a new gesture resets deltaY.
        canScroll = deltaY + TWO_F * IFHelper.dip2px(getContext(), 75) > 0;
    }

    /**
     * Scrolls from where the pull left the content back to 0, whether a touch or a nested scroll
     * moved it. The state becomes NORMAL at once, not when the animation ends.
     */
    private void smoothScrollTo(float deltaY) {
        // The animation starts from the current scrollY, so it works the same after a touch pull
        // or a nested pull.
        int value = getScrollY();
        scrollToNormalRunnable = new ScrollToNormalRunnable(value, 0);
        currentState = State.NORMAL;
        changeHintStatus(currentState);
        post(scrollToNormalRunnable);

    }

    /**
     * Posted on this view, it animates scrollY from current to target in about ANI_DALAY (250) ms,
     * reposting itself every DELAY_MILLIS (16) ms.
     */
    final class ScrollToNormalRunnable implements Runnable {

        private final Interpolator interpolator;
        private int target;
        private int current;
        private long startTime = -1;

        public ScrollToNormalRunnable(int current, int target) {
            this.target = target;
            this.current = current;
            this.interpolator = new DecelerateInterpolator();
        }

        @Override
        public void run() {
            // The first run only records the start time, so the motion begins on the second frame.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                long normalizedTime = 1000L * (System.currentTimeMillis() - startTime)
                        / ANI_DALAY;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000L), 0L);
                // The interpolated fraction applies to the distance still remaining. Example: at
                // -150 with 125 ms elapsed, the time is 500, the decelerated fraction is 0.75, and
                // delta is -112, so current becomes -38. At 250 ms the fraction is 1 and current
                // lands exactly on target.
                int delta = Math.round((current - target)
                        * interpolator.getInterpolation(normalizedTime / THOU_F));
                current -= delta;
                scrollTo(0, current);
            }
            if (current != target) {
                postDelayed(this, DELAY_MILLIS);
            } else {
                currentState = State.NORMAL;
            }
        }
    }

    /**
     * A one-shot delay whose ticks do nothing; onFinish scrolls the content back after
     * exitRefresh.
     */
    class Timer extends CountDownTimer {

        public Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            smoothScrollTo(deltaY);
        }
    }

    public void setVerticalScrollStatusListener(IFVerticalScrollStatusListener verticalScrollStatusListener) {
        this.verticalScrollStatusListener = verticalScrollStatusListener;
    }

    /**
     * Every nested scroll from any child is accepted, and onNestedPreScroll then decides whether
     * to take its movement.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return true;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        mNestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes);

    }

    @Override
    public void onStopNestedScroll(View target) {
        mNestedScrollingParentHelper.onStopNestedScroll(target);

        if (currentState == State.PULLING) {
            // Here the content follows dy directly, so the threshold is scrollY itself with no
            // doubling. A shorter pull scrolls back.
            if (this.getScrollY() <= -IFHelper.dip2px(getContext(), 75)) {
                currentState = State.REFRESHING;
                if (refreshListener != null) {
                    IFContextManager.setDoingRefresh(true);
                    refreshListener.doRefresh();
                }
                changeHintStatus(currentState);
            } else {
                smoothScrollTo(deltaY);
            }
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        IFLogger.error("parent on nestedscroll");
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Unless pulled already, the child scrolls itself: upward, or downward while it is not at
        // its start. The rest is consumed as a pull, clamped to -75 dip..0.
        if (currentState == State.REFRESHING || !enabled || IFAppConfig.isOffLine
                || this.getScrollY() == 0 && (dy > 0 || target.canScrollVertically(-1))) {
            return;
        }
        // Once the pull branch is reached, the whole dy is claimed, even the part lost to
        // clamping, so the child does not scroll during a pull.
        consumed[1] = dy;
        int endScroll = this.getScrollY() + dy;

        // Example: at -60 dip with dy of -30 dip, endScroll would be -90 dip and is clamped to -75
        // dip; an upward dy that would pass 0 stops at 0.
        if (endScroll < -IFHelper.dip2px(getContext(), 75)) {
            endScroll = -IFHelper.dip2px(getContext(), 75);
        }
        if (endScroll > 0) {
            endScroll = 0;
        }

        currentState = State.PULLING;
        this.scrollTo(this.getScrollX(), endScroll);

    }

    /**
     * Returning false in both fling callbacks leaves flings to the child.
     */
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        IFLogger.error("parent onNestedFling");
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        IFLogger.error("parent onNestedPreFling");
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return mNestedScrollingParentHelper.getNestedScrollAxes();
    }
}

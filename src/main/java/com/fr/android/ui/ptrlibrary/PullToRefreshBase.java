/*
 * Stacks a header above a refreshable view and hides the header with negative top padding. While
 * the refreshable view reports it is at its start, a downward drag past the touch slop is taken
 * over. Each move then scrolls this container to reveal the header at half the finger distance,
 * switching between the pull and release states at the header height. Releasing in the release
 * state enters the refreshing state, keeps the header shown and calls the listener; any other
 * release scrolls back. Touches are ignored while disabled or refreshing, until onRefreshComplete
 * resets the state.
 */
package com.fr.android.ui.ptrlibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFContextManager;

/**
 * 下拉刷新的容器: 上面是提示头, 下面是可刷新的视图
 * 可刷新的视图在顶部时向下拖动, 超过提示头的高度松手即刷新, 刷新结束后调用onRefreshComplete
 * addView添加的内容都放进可刷新的视图里
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 拖动距离与移动距离之比
     */
    private static final float FRICTION = 2.0f;

    public enum Mode {
        DISABLED,
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING
    }

    /**
     * Pulling is allowed by default; setMode(null) disables it.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;

    private T refreshableView;
    private LinearLayout headerLayout;
    private TextView headerText;
    private TextView headerHint;
    private int headerHeight;

    private int touchSlop;
    private float initialY;
    private float initialX;
    private float lastY;
    /**
     * True from the moment a pull is recognised until the finger lifts, the gesture is cancelled
     * or the refresh completes.
     */
    private boolean isBeingDragged = false;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = IFHelper.dip2px(context, IFUIConstants.REFRESH_HEIGHT);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(VERTICAL);
        headerLayout.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setTextColor(Color.GRAY);
        headerHint.setTextSize(11);
        headerHint.setGravity(Gravity.CENTER);
        headerLayout.addView(headerText);
        headerLayout.addView(headerHint);
        // super.addView is used because the overridden addView sends children into the refreshable
        // view, which does not exist yet at this point.
        super.addView(headerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

        refreshableView = createRefreshableView(context);
        super.addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 提示头藏在上方
        setPadding(0, -headerHeight, 0, 0);
        updateHeader();
    }

    protected abstract T createRefreshableView(Context context);

    /**
     * 可刷新的视图是否已经滚到了顶部
     */
    protected abstract boolean isReadyForPullStart();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * 刷新结束, 收起提示头
     */
    public void onRefreshComplete() {
        state = State.RESET;
        isBeingDragged = false;
        scrollTo(0, 0);
        updateHeader();
    }

    /**
     * 去掉可刷新视图里面的内容
     */
    public void removeRefreshView() {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).removeAllViews();
        }
    }

    @Override
    public void addView(View child) {
        addView(child, -1);
    }

    @Override
    public void addView(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Children without layout params fill the width and wrap their height.
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        addView(child, index, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every addView overload ends here. Content goes into the refreshable view whenever that
        // is a ViewGroup, otherwise below it in this layout.
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // There is no interception while disabled or refreshing, so the content keeps all touches.
        if (mode == Mode.DISABLED || state == State.REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = lastY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                float dx = event.getX() - initialX;
                // Intercept only a downward move longer than the touch slop that is more vertical
                // than horizontal. With a slop of 16, dy 30 and dx 10 starts a drag; dy 30 and dx
                // 40 does not.
                if (isReadyForPullStart() && dy > touchSlop && dy > Math.abs(dx)) {
                    lastY = event.getY();
                    isBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isBeingDragged = false;
                break;
            default:
                break;
        }
        // Once this returns true, the following events of the gesture come to onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || state == State.REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming the down event, which happens only at the start, is what lets this
                // view receive the rest of that gesture.
                if (!isReadyForPullStart()) {
                    return false;
                }
                initialX = event.getX();
                initialY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                // Here the drag starts on downward distance alone, without the horizontal check
                // used when intercepting.
                if (!isBeingDragged && lastY - initialY > touchSlop && isReadyForPullStart()) {
                    isBeingDragged = true;
                }
                if (isBeingDragged) {
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // A release in any other state only springs back through onRefreshComplete.
                    if (state == State.RELEASE_TO_REFRESH) {
                        startRefresh();
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        // Only downward distance counts, and it is halved by FRICTION. initialY 100 and lastY 300
        // give min(-200, 0) / 2 = -100, so the content moves 100 px down; moving back above
        // initialY gives 0.
        int scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        scrollTo(0, scroll);
        // With a header of 80 px, that -100 reaches the threshold and selects RELEASE_TO_REFRESH.
        // The header text is rewritten only when the state actually changes.
        State newState = Math.abs(scroll) >= headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        if (newState != state) {
            state = newState;
            updateHeader();
        }
    }

    private void startRefresh() {
        state = State.REFRESHING;
        // Scrolling to exactly -headerHeight leaves the whole header visible while refreshing.
        scrollTo(0, -headerHeight);
        updateHeader();
        if (onRefreshListener != null) {
            // The listener runs after the state is already REFRESHING, so further touches are
            // ignored until onRefreshComplete is called.
            onRefreshListener.onRefresh(this);
        }
    }

    private void updateHeader() {
        String name;
        switch (state) {
            case RELEASE_TO_REFRESH:
                name = "fr_release_refresh";
                break;
            case REFRESHING:
                name = "fr_refreshing";
                break;
            default:
                name = "fr_pull_refresh";
                break;
        }
        // The header text comes from a string resource looked up by name; an id of 0 means there
        // is no such resource and the text is left empty.
        int textId = IFResourceUtil.getStringId(getContext(), name);
        headerText.setText(textId == 0 ? "" : getContext().getString(textId));
        String hint = IFContextManager.getRefreshHint(getContext());
        headerHint.setText(hint);
        headerHint.setVisibility(IFStringUtils.isEmpty(hint) ? GONE : VISIBLE);
    }
}

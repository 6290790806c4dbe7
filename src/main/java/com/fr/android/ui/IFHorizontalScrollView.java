/*
 * A horizontal scroll view that flings three times faster, reports its scroll offset to an
 * optional listener and can let a double-tap scale listener take touches first. onTouchEvent
 * reports scrollX, and on a finger lift it starts a handler loop that keeps reporting while the
 * offset still changes. isScroll2End and isScroll2Start let callers test whether the content sits
 * at either edge.
 */
package com.fr.android.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.fr.android.report.IFDoubleTapListener;
import com.fr.android.report.IFHorizontalScrollStatusListener;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFMotionEventHelper;

public class IFHorizontalScrollView extends HorizontalScrollView implements IFHorizontalScrollStatusListener{
    private OnScrollListener onScrollListener;
    /**
     * The last offset read; the polling loop stops once a poll reads this same value again.
     */
    private int lastScrollX;
    // 所有视图容器都不能缩小的场景的双击
    private IFDoubleTapListener doubleScaleListener;

    public IFHorizontalScrollView(Context context) {

        this(context, null);
    }

    public IFHorizontalScrollView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public IFHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
    }

    @Override
    public void fling(int velocityX) {

        // Triples the velocity, e.g. 1000 px/s becomes 3000 px/s, so flings travel further than
        // the default.
        super.fling(velocityX * 3);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {

        this.onScrollListener = onScrollListener;
    }

    /**
     * Polls scrollX every 5 ms after a finger lift so the listener keeps hearing about motion. It
     * reposts while scrollX differs from lastScrollX, which each poll and onTouchEvent update. Handler()
     * binds to the looper of the thread that builds the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int scrollX = IFHorizontalScrollView.this.getScrollX();
            if(lastScrollX != scrollX) {
                lastScrollX = scrollX;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }

            // The listener also hears the final, unchanged offset before the loop stops.
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollX);
            }
        }

    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        IFMotionEventHelper.logOut(ev, "dis  horizontal -- > ");
        boolean end = super.dispatchTouchEvent(ev);
        IFMotionEventHelper.logOut(ev, "dis  horizontal -- > ", end);
        return end;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        IFMotionEventHelper.logOut(ev, "onTouch  horizontal -- > ");
        // When the scale listener claims a move, the move returns early, so the view neither
        // scrolls nor reports; other actions still fall through to normal scrolling.
        if (doubleScaleListener != null) {

            boolean isScale = doubleScaleListener.scale(ev);
            if (isScale) {
                // 双击缩放和滚动事件不能同时触发
                if(ev.getAction() == MotionEvent.ACTION_MOVE) {
                    return isScale;
                }
            }
        }
        if (onScrollListener != null) {

            lastScrollX = getScrollX();
            onScrollListener.onScroll(lastScrollX);
        }
        // 处理手指抬起，不然手指抬起的时候响应不了
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {

            // Starts the polling loop, because a fling keeps scrollX changing after the lift and
            // no more touch events arrive for it.
            handler.sendMessageDelayed(handler.obtainMessage(), 5);
        }

        boolean end = super.onTouchEvent(ev);
        IFMotionEventHelper.logOut(ev, "onTouch  horizontal -- > ", end);

        return end;
    }

    public boolean isScroll2End(){
        // With no child there is nothing to scroll, so the answer is false.
        if(getChildAt(0) == null) {
            return false;
        }
        // At the end when the child width plus 2 x 2 dp reaches the screen width plus scrollX;
        // e.g. a 2000 px child, density 2.0 and a 1080 px screen give 2008 <= 1080 + scrollX from
        // scrollX 928 on.
        if(getChildAt(0).getWidth() + 2 * IFHelper.dip2px(this.getContext(),2)
                <= IFDeviceUtils.getScreenWidth(this.getContext()) + getScrollX()){
            return true;
        } else {
            return false;
        }
    }

    public boolean isScroll2Start() {
        IFLogger.error(getScrollX() + "");
        return getScrollX() == 0;
    }

    public void registerDoubleTapListener(IFDoubleTapListener doubleScaleListener) {
        // Passing null turns off the scale check in onTouchEvent.
        this.doubleScaleListener = doubleScaleListener;
    }

    public interface OnScrollListener {

        public void onScroll(int scrollX);
    }

}

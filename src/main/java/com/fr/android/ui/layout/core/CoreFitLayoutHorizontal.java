/*
 * Pages its child widgets horizontally: children are laid side by side, one screen width each, and
 * the view scrolls between them by touch. onMeasure fixes the page size from display metrics or
 * absHeight, and onLayout places the pages and sizes the current one. During a touch, dealMove
 * drags the content; on release, dealRelease starts a Scroller animation that computeScroll drives
 * frame by frame. When the animation ends, computeScroll derives the page from the scroll offset,
 * stores it as currentPage and reports it to the listener. The default listener saves the page in
 * IFFormActivity, and the first layout that finds a saved index scrolls back to it.
 */
package com.fr.android.ui.layout.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.fr.android.form.IFFormActivity;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.IFWidget;

/**
 * 核心组件，承载模板中的所有控件，所有的控件平铺显示
 * <p/>
 * 核心控件，用于管理所有的子控件，可以进行换页。
 * 利用Scroll实现的水平滚动容器，类似Gallery的使用方式
 */
public class CoreFitLayoutHorizontal extends ViewGroup{

    //判断快滑的速度
    private static final int VELOCITY = 2500;

    //设定几个控件之间的间隔境
    private static final int GAP = 23;

    public static final int UNITS = 1000;

    //提前设定的视屏宽度
    private int screenWidth;
    /**
     * Page height: the display height, or absHeight when that is positive; set in onMeasure.
     */
    private int screenHeight;

    //用于动画动作的Scroller，类似其他视图的Animation
    private Scroller mScroller;

    //标示移动的开始出
    private int mScrollStart;
    /**
     * Scroll offsets at touch down and at release; their difference is the drag distance judged in
     * dealRelease.
     */
    private int mScrollEnd;

    //移动中的位置坐标
    private int mLastX;

    /**
     * The velocity for the touch event
     */
    private VelocityTracker mVelocityTracker;

    //当前的页面
    private int currentPage = 0;
    private OnPageChangeListener mOnPageChangeListener;

    /**
     * True from a release until computeScroll finds the Scroller finished; while it is set,
     * onTouchEvent does no paging.
     */
    private boolean isScrolling;

    /**
     * Stays true until a layout pass finds a saved index of 0 or more and jumps to it, so the jump
     * happens once.
     */
    private boolean needSetIndex = true;

    public interface OnPageChangeListener {
        void onPageChange(int currentPage);
    }

    /**
     * 带类型的布局参数
     */
    public static final class LayoutParams extends ViewGroup.LayoutParams {

        private String type;

        public LayoutParams(String type, int w, int h) {
            super(w, h);
            this.type = type;
        }
    }

    public CoreFitLayoutHorizontal(Context c) {
        super(c);
        mScroller = new Scroller(c);
        needSetIndex = true;
        setClickable(true);
        // The default listener saves each new page through IFFormActivity.setIndex, which onLayout
        // reads back through getIndex to restore the page.
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageChange(int currentPage) {
                IFFormActivity.setIndex(currentPage);
            }
        });
    }

    /**
     * Height override set through setAbsHeight; a value of 0 or less leaves the display height in
     * use.
     */
    private int absHeight = 0;
    /**
     * 设定子控件和自己的宽度
     * 这个必须要，如果不设置，layout中的控件会无法计算大小，导致不显示
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设定父容器的高宽
        if(this.getContext() != null){
            // Pages take the full display width; for example, with a 1080 x 1920 display and
            // absHeight 1500, every page is 1080 x 1500.
            DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
            if(absHeight > 0){
                screenHeight = absHeight;
            }
        }

        //遍历设定子控件的宽度和高度
        int chidcount = getChildCount();
        for(int i = 0; i < chidcount; i++){
            IFWidget widget = (IFWidget) getChildAt(i);
            if(widget != null){
                //按屏幕宽高测量子控件
                measureChild(widget, screenWidth, screenHeight);
            }
        }

        // The view reports one page's size as its measured size, while onLayout widens its layout
        // params to cover all pages.
        setMeasuredDimension(screenWidth, screenHeight);
    }

    /**
     * 水平依次布置子控件，并设置当前页控件的尺寸
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // The parent must supply MarginLayoutParams here, or the cast fails.
        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        // The width covers all pages side by side, e.g. 3 pages on a 1080 px screen give 3240;
        // setLayoutParams is called only when the width differs, since it requests another layout.
        if (lp.width != screenWidth * childCount) {
            lp.width = screenWidth * childCount;
            setLayoutParams(lp);
        }
        for(int i = 0; i < getChildCount(); i++){
            IFWidget widget = (IFWidget) getChildAt(i);
            if(widget != null){
                //重新设置layout的位置
                if(widget.concretHeight()){
                    // A widget whose concretHeight is true gets a fixed 40 dip strip; others take
                    // the full height given to this view.
                    widget.layout(i * screenWidth, 0, (i + 1) * screenWidth, IFHelper.dip2px(this.getContext(), 40));
                } else {
                    widget.layout(i * screenWidth, 0, (i + 1) * screenWidth, b - t);
                }
                //设置当前页控件的尺寸
                if(currentPage == i){
                    // Only the current page is resized, with its height reduced by GAP (23 dip),
                    // and only when that height changes: resizing asks for another layout.
                    int useHeight = screenHeight - IFHelper.dip2px(this.getContext(), GAP);
                    if(useHeight != widget.getDimenHeight()){
                        widget.setDimension(screenWidth, useHeight, true, false);
                    }
                }
            }
        }

        // changePage only moves the scroll offset; currentPage is updated from the new offset in
        // computeScroll.
        if(needSetIndex){
            int index = IFFormActivity.getIndex();
            if(index >= 0){
                changePage(index);
                needSetIndex = false;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A move goes to the children first and drives paging only when none of them consumes it;
        // the move is always reported as handled.
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            if (!super.dispatchTouchEvent(event)) {
                this.onTouchEvent(event);
            }
            return true;
        } else {
            // Any other action reaches this view's paging logic before the normal dispatch to
            // children, so every down and release is seen here.
            this.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 处理Touch事件，处理滑动
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While an animation runs, touches skip velocity tracking and paging.
        if(isScrolling){
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        int x = (int) event.getX();
        // Every event is added to the velocity tracker, which is created on the first event after
        // a release.
        this.obtainVelocity(event);
        // Any action other than down and move, such as up or cancel, ends the gesture through
        // dealRelease.
        switch (action){
            case MotionEvent.ACTION_DOWN:
                //记录开始的坐标
                mScrollStart = getScrollX();
                mLastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                this.dealMove(x);
                break;
            default:
                //处理释放事件
                this.dealRelease();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Both branches animate from the current offset, either to the next or previous page when the
     * gesture qualifies or back to mScrollStart. Example on a 1080 px screen: start 1080, release
     * at 1700, dScrollX 620. Paging forward scrolls by 1080 - 620 = 460 to reach 2160, and
     * snapping back scrolls by -620 to return to 1080.
     */
    private void dealRelease(){
        mScrollEnd = getScrollX();
        int dScrollX = mScrollEnd - mScrollStart;
        if(this.wantScrollToNext()){
            //如果达到划动半个屏幕的宽度，则滑动到下一屏幕，否则回到当前页
            if(this.shouldScrollToNext()){
                mScroller.startScroll(this.getScrollX(), 0 , screenWidth - dScrollX, 0);
            }else{
                mScroller.startScroll(this.getScrollX(), 0 , -dScrollX, 0);
            }
        }
        if(this.wantScrollToPre()){
            //如果达到划动半个屏幕的宽度，则滑动到前一屏幕，否则回到当前页
            if(this.shouldScrollToPre()){
                mScroller.startScroll(this.getScrollX(), 0, -screenWidth - dScrollX, 0);
                IFLogger.error(getScrollX() + "");
            }else{
                mScroller.startScroll(this.getScrollX(), 0 , -dScrollX, 0);
            }
        }
        // Set even when nothing moved; computeScroll then finds the Scroller idle and clears it.
        isScrolling = true;
        this.postInvalidate();

        // The tracker is released only after the checks above have read its velocity.
        recycleVelocity();
    }

    /**
     * Scrolling stays within 0 and the start of the last page (0 without pages). With 3 pages on a
     * 1080 px screen the range is 0..2160.
     */
    private void dealMove(int x){
        // A drag stops any running snap animation so the finger takes over.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // dx is positive when the finger moves left, which scrolls toward later pages.
        int dx = mLastX - x;
        int scrollX = getScrollX();
        int lastPageX = Math.max(getChildCount() - 1, 0) * screenWidth;
        //边界处理
        if (dx < 0 && scrollX + dx < 0) dx = -scrollX;
        // Example: at scrollX 2100 with a last page at 2160, a dx of 200 is cut to 60.
        if (dx > 0 && scrollX + dx > lastPageX) dx = lastPageX - scrollX;

        //滑动控制在这里，简单粗暴
        this.scrollBy(dx, 0);
        mLastX = x;
    }

    //判断是够应该滚到下一个view
    private boolean shouldScrollToNext() {
        // Velocity is in pixels per second; below 1250 the page never changes, however far it was
        // dragged. At 1250 or more the page changes when the drag exceeds half a screen or the
        // speed exceeds 2500. On a 1080 px screen, 600 px at 1500 px/s pages, 300 px at 1500 px/s
        // snaps back, and 300 px at 3000 px/s pages.
        if(Math.abs(this.getVelocity()) < (VELOCITY / 2)){
            return false;
        }
        return mScrollEnd - mScrollStart > screenWidth / 2 || Math.abs(this.getVelocity()) > VELOCITY;
    }

    //从右向做滑动，两个view之间距离大于0
    private boolean wantScrollToNext() {
        // The scroll offset grew, meaning the finger moved left toward a later page; equal offsets
        // select neither direction.
        return mScrollEnd > mScrollStart;
    }

    //判断是够应该滚到前一个view
    private boolean shouldScrollToPre() {
        // Same thresholds as shouldScrollToNext, with the drag measured the other way; only the
        // size of the speed counts, not its sign.
        if(Math.abs(this.getVelocity()) < (VELOCITY / 2)){
            return false;
        }
        return -mScrollEnd + mScrollStart > screenWidth / 2 || Math.abs(this.getVelocity()) > VELOCITY;
    }

    //从左到右滑动，距离小于0
    private boolean wantScrollToPre() {
        return mScrollEnd < mScrollStart;
    }

    /**
     * 封装的刷新页面的实现，当需要执行动画是，会进入到这里
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame applies the Scroller's position and posts another redraw until the animation
        // ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }else{
            //每次获取的值，处于0，屏幕宽度  *  整体的个数之间
            int pos = getScrollX() / screenWidth;
            // Integer division maps the offset to a page, e.g. 2160 / 1080 = 2; currentPage
            // changes only when a listener is set.
            if (pos != currentPage) {
                if(mOnPageChangeListener != null){
                    currentPage = pos;
                    mOnPageChangeListener.onPageChange(currentPage);
                    //设置控件的尺寸
                    for(int i = 0; i < getChildCount(); i++){
                        IFWidget widget = (IFWidget) getChildAt(i);
                        // Only the new current page is resized, with the same GAP-reduced height
                        // used in onLayout.
                        if(widget != null && currentPage == i){
                            int useHeight = screenHeight - IFHelper.dip2px(this.getContext(), GAP);
                            if(useHeight != widget.getDimenHeight()){
                                widget.setDimension(screenWidth, useHeight, true, false);
                            }
                        }
                    }
                }
            }
            // Cleared on every idle pass, which re-enables touch paging.
            isScrolling = false;
        }
    }

    /**
     * get the velocity of swipe event
     */
    private int getVelocity(){
        // computeCurrentVelocity(1000) gives pixels per second; the tracker must exist, which
        // onTouchEvent ensures before dealRelease calls this.
        mVelocityTracker.computeCurrentVelocity(1000);
        IFLogger.error("V" + mVelocityTracker.getXVelocity());
        return (int)mVelocityTracker.getXVelocity();
    }

    /**
     * recycle VelocityTracker
     */
    private void recycleVelocity() {
        if(mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * get VelocityTracker
     */
    private void obtainVelocity(MotionEvent event) {
        if(mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 设置页面跳转的监听
     */
    public void setOnPageChangeListener(OnPageChangeListener l) {
        this.mOnPageChangeListener = l;
    }

    /**
     * Jumps without animation to page * screenWidth; a negative page is ignored.
     */
    public void changePage(int page){
        if (page < 0 ){
            return;
        }
        scrollTo(page * screenWidth, 0);
    }

    /**
     * Takes effect at the next onMeasure.
     */
    public void setAbsHeight(int absHeight) {
        this.absHeight = absHeight;
    }

}

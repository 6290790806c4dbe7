/*
 * Draws a row or column of dots, one per page, and highlights the current page with a different
 * drawable. The constructors set the page count and orientation, build every dot, then select the
 * starting page through setCurrent. The gotoNext, gotoPrevious and gotoPage methods select a page,
 * restart the hide countdown and fade the indicator back in if it had faded out. Once the view is
 * attached, a countdown fades it out after autoHideTime milliseconds with no page change.
 */
package com.fr.android.ui.layout.crosslayout;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class IFIndicator extends LinearLayout {

    private int total;

    private boolean isVertical;

    /**
     * 1-based index of the highlighted dot, where 0 means no dot is highlighted; it stays 0 if the
     * constructor's starting page is out of range.
     */
    private int current;

    private Animation hideAnimation;

    private Animation showAnimaiton;

    private List<ImageView> dotList;

    /**
     * Milliseconds without a page change before the fade-out starts; it is DEFAULT_HIDE_TIME
     * unless the five-argument constructor is used.
     */
    private long autoHideTime;

    private final static long DEFAULT_HIDE_TIME = 5000;

    private final static int ANIMATION_DURATION_MILLIS = 600;

    private final static int DOT_SIZE = 10;

    private CountDownTimer timer;

    public IFIndicator(Context context, int total){
        this(context, total, 1);
    }

    public IFIndicator(Context context, int total, int current){
        this(context, total, current, true);
    }

    public IFIndicator(Context context, int total, int current, boolean isVertical){
        this(context, total, current, DEFAULT_HIDE_TIME, isVertical);
    }

    public IFIndicator(Context context, int total, int current,
                       long autoHideTime, boolean isVertical){
        super(context);
        this.total = total;
        this.isVertical = isVertical;
        this.autoHideTime = autoHideTime;
        // dotList must exist before createRenderer fills it, and setCurrent must come last because
        // it indexes into the dots already built.
        dotList = new ArrayList<ImageView>();
        initLayout();
        createRenderer();
        setCurrent(current);
    }

    private void initLayout(){
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setClickable(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        if(isVertical){
            this.setOrientation(LinearLayout.VERTICAL);
        }
        this.setGravity(Gravity.CENTER);
    }

    private void createRenderer(){
        if(total > 0){
            for(int i=0; i<total; i++){
                addDot();
            }
        }
    }

    private void addDot(){
        int size = IFHelper.dip2px(getContext(), DOT_SIZE);
        ImageView dot = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(size, size);
        // Both dots are 10 dip, so half-size margins on the stacking axis leave 10 dip between
        // neighbours, and full-size margins on the cross axis add 10 dip on each side.
        if(isVertical){
            layoutParams.setMargins(
                    size, size/2, size, size/2);
        }
        else{
            layoutParams.setMargins(
                    size/2, size, size/2, size);
        }
        // Every dot starts with the plain drawable. setCurrent only resets the dot that was
        // current before.
        dot.setImageResource(IFResourceUtil.getDrawableId(getContext(), "fr_dot_light"));
        dot.setLayoutParams(layoutParams);
        addView(dot);
        dotList.add(dot);
    }

    public void setCurrent(int current){
        // Out-of-range pages are ignored, so gotoPrevious on page 1 asks for 0 and gotoNext on the
        // last page asks for total+1, and neither changes the highlight.
        if(current<=0 || current>total){
            return;
        }
        //old dot
        if(this.current > 0){
            ImageView oldCur = dotList.get(this.current-1);
            if(oldCur != null) {
                oldCur.setImageResource(IFResourceUtil.getDrawableId(getContext(), "fr_dot_light"));
            }
        }
        //new dot
        ImageView newCur = dotList.get(current-1);
        if(newCur != null) {
            newCur.setImageResource(IFResourceUtil.getDrawableId(getContext(), "fr_dot_blue"));
        }
        this.current = current;
    }

    public int getCurrent() { return current; }

    public void gotoNext(){
        setCurrent(current + 1);
        refreshTimer();
        // Only a faded-out indicator is shown again; the hide animation's end listener is what
        // sets INVISIBLE.
        if(getVisibility() == INVISIBLE){
            smoothShowView();
        }
    }

    public void gotoPrevious(){
        setCurrent(current - 1);
        refreshTimer();
        if(getVisibility() == INVISIBLE){
            smoothShowView();
        }
    }

    public void gotoPage(int pageIndex){
        setCurrent(pageIndex);
        refreshTimer();
        if(getVisibility() == INVISIBLE){
            smoothShowView();
        }
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animations are rebuilt on every attach, but the countdown is created only once and
        // survives reattachment.
        initAnimation();

        if(timer == null) {
            // The interval equals the total time, so no tick does any work and onFinish starts the
            // fade-out after autoHideTime.
            timer = new CountDownTimer(autoHideTime, autoHideTime) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    smoothHideView();
                }
            }.start();
        }
    }

    /**
     * Cancelling before start makes the countdown begin again from the full autoHideTime,
     * including after it has already finished. Before the first attach, timer is null and nothing
     * is restarted.
     */
    private void refreshTimer(){
        if(timer != null){
            timer.cancel();
            timer.start();
        }
    }

    private void initAnimation(){
        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideAnimation.setDuration(ANIMATION_DURATION_MILLIS);
        showAnimaiton = new AlphaAnimation(0, 1);
        showAnimaiton.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showAnimaiton.setDuration(ANIMATION_DURATION_MILLIS);
    }

    private void smoothHideView(){
        this.startAnimation(hideAnimation);
    }

    private void smoothShowView(){
        this.startAnimation(showAnimaiton);
    }
}

/*
 * Wraps one widget in a rounded-background box whose size is set from outside through layout
 * params. Every params change is passed on to the widget. On layout, the widget is inset 5 pixels
 * at left, top and bottom and 30 at the right, then given its size and whether the box is chosen.
 * revert restores the size given at construction.
 */
package com.fr.android.ui.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.IFWidget;

public class IFBoxView extends ViewGroup {
    private IFWidget widget;
    private int widthOnStart;
    private int heightOnStart;
    private boolean onChosenState;
    private ValueAnimator animator;
    private int index;
    /**
     * Gap kept between the widget's right edge and the box's right edge.
     */
    private static final int WIDTH_GAP = 30;
    /**
     * Gap kept at the left, top and bottom edges.
     */
    private static final int HEIGHT_GAP = 5;

    public IFBoxView(Context context, IFWidget widget, int width, int height) {
        super(context);
        this.widthOnStart = width;
        this.heightOnStart = height;
        setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "corners_bg"));
        // With a null widget the box stays empty, and every widget access below checks for that.
        if (widget != null) {
            this.widget = widget;
            widget.setBackgroundColor(Color.GREEN);
            addView(widget, new LayoutParams(width, height));
        }
    }

    public int getHeightOnStart() {
        return heightOnStart;
    }

    public boolean isOnChosenState() {
        return onChosenState;
    }

    public void setOnChosenState(boolean onChosenState) {
        this.onChosenState = onChosenState;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setAnimator(ValueAnimator animator) {
        this.animator = animator;
    }

    public ValueAnimator getAnimator() {
        return animator;
    }

    /**
     * Clears the chosen state and snaps back to the construction size without animation.
     */
    public void revert() {
        setOnChosenState(false);
        LayoutParams params = new LayoutParams(widthOnStart, heightOnStart);
        setLayoutParams(params);
    }

    @Override
    public void setLayoutParams(LayoutParams params) {
        // Forwarding the same params keeps the widget tracking the box size during animation and
        // revert.
        super.setLayoutParams(params);
        if (widget != null) {
            widget.setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes from the specs whatever their mode, so the box is exactly as large as
        // its parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (widget != null) {
            LayoutParams layoutParams = widget.getLayoutParams();
            // Example: params of 1080 by 200 place the widget from (5,5) to (1050,195) and report
            // 1050 by 195 along with the chosen flag.
            widget.layout(HEIGHT_GAP, HEIGHT_GAP, layoutParams.width - WIDTH_GAP, layoutParams.height - HEIGHT_GAP);
            widget.setDimension(layoutParams.width - WIDTH_GAP, layoutParams.height - HEIGHT_GAP, onChosenState, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
}

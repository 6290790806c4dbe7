/*
 * Stacks children vertically at their layout params' sizes, with vgap between and around rows and
 * hgap at the sides. Taps on unchosen IFBoxView children become doActive calls on the
 * IFAutoLayout4Phone container, which setContainer has to supply first. heights keeps each child's
 * height as added. realHeights holds values changed through setHeightAt and is used in hit testing
 * only for a box in chosen state.
 */
package com.fr.android.ui.layout.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.ui.layout.IFAutoLayout4Phone;
import com.fr.android.ui.layout.IFBoxView;

import java.util.ArrayList;
import java.util.List;

public class CoreAutoLayout extends ViewGroup {


    private int hgap;
    private int vgap;
    private List<Integer> realHeights;
    private List<Integer> heights;
    private IFAutoLayout4Phone container;


    public CoreAutoLayout(Context context) {
        this(context, 0, 0);
    }


    public CoreAutoLayout(Context context, int hgap, int vgap) {
        super(context);
        this.heights = new ArrayList<Integer>();
        this.realHeights = new ArrayList<Integer>();
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void setContainer(IFAutoLayout4Phone layout) {
        container = layout;
    }


    /**
     * Children need to come in through this overload, since it is what appends to both height
     * lists and keeps them index-aligned with getChildAt.
     */
    public void addView(final View child, final ViewGroup.LayoutParams params) {
        super.addView(child, params);
        heights.add(params.height);
        realHeights.add(params.height);
    }


    public void setHeightAt(final int position, final int height) {
        realHeights.set(position, height);
    }

    /**
     * Sums height plus vgap over all earlier children, then subtracts 100. For example, heights
     * 200 and 300 with vgap 10 give 520 for position 2, and 420 is returned.
     */
    public int getScrollY(final int position) {
        if (position == 0) {
            return 0;
        }

        int sum = 0;
        for (int i = 0; i < position; i++) {
            sum += vgap + heights.get(i);
        }
        return sum - 100;
    }

    /**
     * Every child is cast to IFBoxView, so only boxes may be added. The method returns the first
     * child whose running bottom passes yPosition, or null below the last one.
     */
    private IFBoxView findBoxViewByPosition(final float yPosition) {
        int sum = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            IFBoxView boxView = (IFBoxView) getChildAt(i);
            if (boxView.isOnChosenState()) {
                sum += realHeights.get(i) + vgap;
            } else {
                sum += heights.get(i) + vgap;
            }
            if (sum > yPosition) {
                return (IFBoxView) getChildAt(i);
            }
        }
        return null;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int childCount = getChildCount();
        int heightSize = 0;
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            LayoutParams layoutParams = view.getLayoutParams();
            // Each child is measured at the size onLayout gives it.
            view.measure(MeasureSpec.makeMeasureSpec(layoutParams.width - 2 * hgap, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY));
            // For example, heights 100 and 200 with vgap 10 add up to 100+10+200+10, plus the
            // trailing 10 below, giving 330.
            heightSize += layoutParams.height + vgap;
        }
        heightSize += vgap;

        setMeasuredDimension(widthMeasureSpec, heightSize);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        int childCount = getChildCount();
        int totalHeight = 0;

        for (int i = 0; i < childCount; i++) {

            final View view = getChildAt(i);
            LayoutParams layoutParams = view.getLayoutParams();

            int cleft = hgap;
            // Each child starts one vgap below the previous bottom. With vgap 10 the first child
            // spans 10 to 110 for height 100, and the second starts at 120.
            int ctop = totalHeight + vgap;
            int cright = layoutParams.width - hgap;
            int cbottom = ctop + layoutParams.height;

            view.layout(cleft, ctop, cright, cbottom);

            totalHeight += layoutParams.height + vgap;
        }

    }


    private int mLastY;
    private int downY;

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getY();
        int y = (int) ev.getY();
        IFBoxView boxView = findBoxViewByPosition(y);
        if (boxView != null && boxView.isOnChosenState()) {
            return super.dispatchTouchEvent(ev);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN :
                // The down is consumed without reaching any child, so an unchosen box never sees
                // the gesture itself.
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP :
                // Only a downward drag beyond 70px is swallowed. For example, with a down at 300,
                // an up at 400 does nothing, while an up at 320 activates the box under the
                // finger.
                if (y - mLastY > 70) {
                    return true;
                } else {
                    if (boxView != null && !boxView.isOnChosenState()) {
                        container.doActive(boxView);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_SCROLL :
                return super.dispatchTouchEvent(ev);
            default :
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


}

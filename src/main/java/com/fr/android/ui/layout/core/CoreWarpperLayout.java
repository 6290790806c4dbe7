/*
 * Measures and places its children inside an inner area inset by hGap on the left and right and by
 * vGap on the top and bottom. onMeasure sizes every visible child against the parent space minus
 * both gaps and takes the largest child plus the gaps as its own size. onLayout then pins each
 * child at the inner top-left corner, cut down to the inner area. setGap stores the gaps in pixels
 * and requests a new layout.
 */
package com.fr.android.ui.layout.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 控件与布局的外壳: 子控件叠放在自身范围内, 四周留出 hGap/vGap 的间隙.
 * A child with an exact size keeps it (within the gaps); MATCH_PARENT fills the space inside the
 * gaps and WRAP_CONTENT takes what it needs.
 */
public class CoreWarpperLayout extends ViewGroup {

    private int hGap = 0;
    private int vGap = 0;

    public CoreWarpperLayout(Context context) {
        super(context);
    }

    /**
     * 设置四周的间隙, 单位 dp
     *
     * @param hGap 左右间隙
     * @param vGap 上下间隙
     */
    public void setGap(int hGap, int vGap) {
        float density = getResources().getDisplayMetrics().density;
        // dp to px, rounding half up: 3 dp at density 2.75 is 8.25 + 0.5, truncated to 8 px.
        this.hGap = (int) (hGap * density + 0.5f);
        this.vGap = (int) (vGap * density + 0.5f);
        requestLayout();
    }

    public int gethGap() {
        return hGap;
    }

    public int getvGap() {
        return vGap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The doubled gaps are passed as used space, so a MATCH_PARENT child is measured to
            // the inner size.
            measureChildWithMargins(child, widthMeasureSpec, 2 * hGap, heightMeasureSpec, 2 * vGap);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        maxWidth = Math.max(maxWidth + 2 * hGap, getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight + 2 * vGap, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerWidth = r - l - 2 * hGap;
        int innerHeight = b - t - 2 * vGap;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Sizes are clamped to the inner area, and a negative inner size (gaps wider than the
            // view) becomes 0. Margins count in measuring but not in the position.
            int width = Math.min(child.getMeasuredWidth(), Math.max(innerWidth, 0));
            int height = Math.min(child.getMeasuredHeight(), Math.max(innerHeight, 0));
            child.layout(hGap, vGap, hGap + width, vGap + height);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(android.util.AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Only MarginLayoutParams are accepted, since measureChildWithMargins reads margins from
        // them.
        return p instanceof MarginLayoutParams;
    }
}

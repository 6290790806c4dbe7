/*
 * Lays out widgets at absolute positions taken from their CoreFitLayoutParams. Both measuring and
 * layout compute each widget's y through getShiftedY, which adds the changeHeight of every widget
 * that starts higher up. checkLayoutParams and the generate methods give children
 * CoreFitLayoutParams, and any child without them is skipped.
 */
package com.fr.android.ui.layout.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.ui.IFWidget;

import org.json.JSONObject;

/**
 * 平板自适应布局的核心: 每个控件按 CoreFitLayoutParams 的位置和大小摆放 (已按显示区缩放).
 * A report block whose real height differs from its designed height (changeHeight) moves every
 * widget below it by the difference.
 */
public class CoreFitLayout4Pad extends ViewGroup {

    private int showWidth;
    private int showHeight;

    /**
     * showWidth and showHeight are the minimum size that onMeasure asks for.
     */
    public CoreFitLayout4Pad(Context context, JSONObject option, int showWidth, int showHeight) {
        super(context);
        this.showWidth = showWidth;
        this.showHeight = showHeight;
    }

    /**
     * 控件加入时按它的大小设定显示尺寸
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof IFWidget && child.getLayoutParams() instanceof CoreFitLayoutParams) {
            LayoutParams params = child.getLayoutParams();
            ((IFWidget) child).setDimension(params.width, params.height, false, getChildCount() == 1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int bottom = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CoreFitLayoutParams params = getFitParams(child);
            if (params == null || child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured exactly at its stored size, with a negative size clamped to
            // 0.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(params.width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(params.height, 0), MeasureSpec.EXACTLY));
            bottom = Math.max(bottom, getShiftedY(params) + params.height);
        }
        int width = resolveSize(showWidth, widthMeasureSpec);
        // Example: showHeight 800, a widget at y 700 with height 150, and one widget above it with
        // changeHeight 40. That gives shifted y 740 and bottom 890, so 890 is requested, and
        // resolveSize still caps it under an AT_MOST or EXACTLY spec.
        int height = resolveSize(Math.max(showHeight, bottom), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CoreFitLayoutParams params = getFitParams(child);
            if (params == null || child.getVisibility() == GONE) {
                continue;
            }
            int y = getShiftedY(params);
            // Coordinates are relative to this view, so l and t are not added.
            child.layout(params.getX(), y, params.getX() + params.width, y + params.height);
        }
    }

    /**
     * The designed y plus the height changes of every widget that starts above it.
     */
    private int getShiftedY(CoreFitLayoutParams params) {
        int shift = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            CoreFitLayoutParams other = getFitParams(getChildAt(i));
            // Only widgets that start strictly higher count, so widgets on the same row never
            // shift each other. The loop visits every child, GONE ones included.
            if (other != null && other != params && other.getY() < params.getY()) {
                shift += other.getChangeHeight();
            }
        }
        return params.getY() + shift;
    }

    private CoreFitLayoutParams getFitParams(View child) {
        LayoutParams params = child.getLayoutParams();
        return params instanceof CoreFitLayoutParams ? (CoreFitLayoutParams) params : null;
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof CoreFitLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default params have an empty first argument and zero width and height.
        return new CoreFitLayoutParams("", 0, 0);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Foreign params are replaced, and only their width and height are kept.
        return new CoreFitLayoutParams("", p.width, p.height);
    }
}

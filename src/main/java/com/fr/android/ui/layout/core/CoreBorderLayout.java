/*
 * Arranges children in north, south, west, east and center regions, each child tagged through the
 * nested LayoutParams. onMeasure takes the size the parent offers. onLayout first reads the edge
 * sizes from the tagged children, then places each child in its region, and the center gets what
 * remains.
 */
package com.fr.android.ui.layout.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 *
 * 显示时布局逻辑主要在这里。
 *
 */
public class CoreBorderLayout extends ViewGroup {


    public CoreBorderLayout(final Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children are measured with the parent's own specs, but onLayout then sets their bounds
        // from the region sizes regardless.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }


    /**
     * 按北、南、东、西、中五个区域摆放子控件。
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the height of north and south children and the width of west and east children
        // count. If two children share a region, the later child's size wins.
        int topHeight = 0;
        int bottomHeight = 0;
        int leftWidth = 0;
        int rightWidth = 0;

        int childCount = getChildCount();
        View widget;
        LayoutParams layoutParams;
        String regionItem;
        for (int i = 0; i < childCount; i++) {
            widget = getChildAt(i);
            if (widget == null) {
                return;
            }

            // Params are cast to the nested LayoutParams, so every child needs that type. A null
            // child or missing params ends the whole pass and leaves the rest unplaced.
            layoutParams = (LayoutParams) widget.getLayoutParams();
            if (layoutParams == null) {
                return;
            }

            regionItem = layoutParams.getRegion();
            if (LayoutParams.NORTH.equals(regionItem)) {
                topHeight = layoutParams.height;
            } else if (LayoutParams.SOUTH.equals(regionItem)) {
                bottomHeight = layoutParams.height;
            } else if (LayoutParams.WEST.equals(regionItem)) {
                leftWidth = layoutParams.width;
            } else if (LayoutParams.EAST.equals(regionItem)) {
                rightWidth = layoutParams.width;
            }
        }
        // Bounds are converted to this view's own coordinates, with the origin at 0,0.
        r -= l;
        b -= t;
        l = 0;
        t = 0;
        for (int i = 0; i < childCount; i++) {
            widget = getChildAt(i);
            if (widget == null) {
                return;
            }

            layoutParams = (LayoutParams) widget.getLayoutParams();
            if (layoutParams == null) {
                return;
            }

            regionItem = layoutParams.getRegion();

            if (LayoutParams.NORTH.equals(regionItem)) {
                widget.layout(l, t, r, t + topHeight);
            } else if (LayoutParams.SOUTH.equals(regionItem)) {
                widget.layout(l, b - bottomHeight, r, b);
            } else if (LayoutParams.WEST.equals(regionItem)) {
                widget.layout(l, t + topHeight, l + leftWidth, b - bottomHeight);
            } else if (LayoutParams.EAST.equals(regionItem)) {
                widget.layout(r - rightWidth, t + topHeight, r, b - bottomHeight);
            } else {
                // Any other region, including center or null, takes the middle. For example, at
                // 1080x1920 with north 200, south 150, west 100 and east 100, it spans 100,200 to
                // 980,1770.
                widget.layout(l + leftWidth, t + topHeight, r - rightWidth, b - bottomHeight);
            }

            System.out.println("width=" + widget.getWidth() + ";" + "height=" + widget.getHeight());
        }
    }

    /**
     * 使用region来作为区别表现位置的依据。
     */
    public static final class LayoutParams extends ViewGroup.LayoutParams {
        public final static String NORTH = "north";
        public final static String SOUTH = "south";
        public final static String WEST = "west";
        public final static String EAST = "east";
        public final static String CENETR = "center";
        //北，中，南，东，西。

        private String region;


        /**
         * region is compared against the constants above; any other value is laid out as center.
         */
        public LayoutParams(String region, int width, int height) {
            super(width, height);
            this.region = region;
        }


        public String getRegion() {
            return region;
        }

    }

}

/*
 * Turns a list of page items into list views that paint their cells under one shared zoom and host
 * each item's charts and HTML cells as positioned children. resetCurrentScale sets that zoom from
 * a page scale and the first item's initial scale. addChartInPageView adds a chart to the first
 * item and bumps a version, so that views built before it are made anew. Single taps are
 * hit-tested against the unscaled cell positions; double taps and multi-finger touches go to the
 * double-tap listener.
 */
package com.fr.android.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;

import com.fr.android.ui.IFChart;

import java.util.List;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * Makes the views of a page list: each item paints its cells at the current zoom and carries the
 * charts and HTML cells of its rows as children. Taps go to the cell under the finger, double
 * taps and pinches to the double-tap listener.
 */
public class IFPageShowAdapter extends BaseAdapter {

    private Context context;
    private org.mozilla.javascript.Context jsCx;
    private Scriptable scope;
    /**
     * May be null: the count is then 0 and neither the scale nor the chart method touches it.
     */
    private List<IFPageItemCaches> items;
    private IFDoubleTapListener doubleTapListener;
    // zoom of the page against the scale its cells were laid out at
    private float zoom = 1;
    // counts the charts added since the adapter was made
    private int chartVersion;

    public IFPageShowAdapter(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope,
                             List<IFPageItemCaches> items, IFDoubleTapListener doubleTapListener) {
        this.context = context;
        this.jsCx = jsCx;
        this.scope = scope;
        this.items = items;
        this.doubleTapListener = doubleTapListener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IFPageItemCaches item = items.get(position);
        PageItemView view;
        // Children are created only in the constructor, so a view built before a chart was added
        // would lack it. The version check makes such a view be built again.
        if (convertView instanceof PageItemView && ((PageItemView) convertView).item == item
                && ((PageItemView) convertView).builtVersion == chartVersion) {
            view = (PageItemView) convertView;
        } else {
            view = new PageItemView(context, item);
        }
        // Reused and new views alike get the current zoom.
        view.applyZoom(zoom);
        return view;
    }

    /**
     * @param scale the new page scale; the cells were laid out at their item's initial scale
     */
    public void resetCurrentScale(float scale) {
        // Example: an initial scale of 0.5 and a new scale of 1.5 give a zoom of 3. With no items
        // or a non-positive initial scale the old zoom stays, though the list still refreshes.
        if (items != null && !items.isEmpty() && items.get(0).getInitScale() > 0) {
            zoom = scale / items.get(0).getInitScale();
        }
        notifyDataSetChanged();
    }

    public void addChartInPageView(JSONObject chartOption) {
        if (items != null && !items.isEmpty()) {
            // The chart goes to the first item, so its startX and startY are read in that item's
            // coordinates.
            items.get(0).addChartOption(chartOption);
            chartVersion++;
            notifyDataSetChanged();
        }
    }

    private class PageItemView extends AbsoluteLayout {
        private IFPageItemCaches item;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float viewZoom = 1;
        private GestureDetector gestureDetector;
        /**
         * Taken at creation and compared in getView against the adapter's current count.
         */
        private int builtVersion = chartVersion;

        PageItemView(Context context, IFPageItemCaches item) {
            super(context);
            this.item = item;
            // A ViewGroup skips onDraw by default, and the cells are painted there.
            setWillNotDraw(false);
            // Starts at the unzoomed size; applyZoom resizes it.
            setLayoutParams(new AbsListView.LayoutParams(item.getItemWidth(), item.getItemHeight()));
            initChildren(context);
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming the down event is what lets the detector see the rest of the tap.
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Returns false when no cell lies under the tap.
                    return clickCell(e.getX(), e.getY());
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (doubleTapListener != null) {
                        doubleTapListener.doDoubleTap(e);
                    }
                    return true;
                }
            });
        }

        private void initChildren(Context context) {
            for (JSONObject option : item.getChartOptions()) {
                // a report cell's chart is hosted by an IFChart, as form charts are
                IFChart painter = new IFChart(context, jsCx, scope, option, item.getEntryinfoid());
                // Placed in the unzoomed layout space by option keys; a missing key gives 0.
                addView(painter, new AbsoluteLayout.LayoutParams(option.optInt("chartWidth"), option.optInt("chartHeight"),
                        option.optInt("startX"), option.optInt("startY")));
            }
            for (IFCell4WebViewCache htmlCell : item.getHtmlCells()) {
                WebView webView = new WebView(context);
                // Transparent, so the cells painted beneath show through.
                webView.setBackgroundColor(0);
                webView.loadDataWithBaseURL(null, htmlCell.getHtml(), "text/html", "UTF-8", null);
                Rect rect = htmlCell.getRect();
                addView(webView, new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top));
            }
        }

        /**
         * Sizes the item and its children for the zoom; the cells are scaled when painted.
         */
        void applyZoom(float zoom) {
            int width = (int) (item.getItemWidth() * zoom);
            int height = (int) (item.getItemHeight() * zoom);
            ViewGroup.LayoutParams lp = getLayoutParams();
            // set only on a change: the list asks for its views while it lays out
            if (lp == null || lp.width != width || lp.height != height) {
                setLayoutParams(new AbsListView.LayoutParams(width, height));
            }
            // Children need new transforms only when the zoom changes; the size check above runs
            // every time.
            if (viewZoom == zoom) {
                return;
            }
            viewZoom = zoom;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Scaling from the top left and shifting by x*(zoom-1) puts each child at its
                // layout position times the zoom. For example, a chart at x 100 with zoom 2 lands
                // at 100 + 100 = 200, twice as wide.
                child.setPivotX(0);
                child.setPivotY(0);
                child.setScaleX(zoom);
                child.setScaleY(zoom);
                AbsoluteLayout.LayoutParams childLp = (AbsoluteLayout.LayoutParams) child.getLayoutParams();
                child.setTranslationX(childLp.x * (zoom - 1));
                child.setTranslationY(childLp.y * (zoom - 1));
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.save();
            // Cells keep their layout-scale coordinates, and scaling the canvas draws them at the
            // zoom. restore takes the scale off again before the children, which carry their own
            // transforms, are drawn.
            canvas.scale(viewZoom, viewZoom);
            for (IFCell cell : item.getCells()) {
                cell.draw(canvas, paint);
            }
            canvas.restore();
        }

        private boolean clickCell(float x, float y) {
            // Touches arrive in zoomed view pixels; dividing by the zoom maps them back to cell
            // coordinates, so a tap at 300 with zoom 1.5 tests 200.
            float cellX = x / viewZoom;
            float cellY = y / viewZoom;
            // Later cells are drawn over earlier ones, so the last match is the one seen.
            List<IFCell> cells = item.getCells();
            for (int i = cells.size() - 1; i >= 0; i--) {
                IFCell cell = cells.get(i);
                if (cell.isContains(cellX, cellY)) {
                    cell.doClick();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Two or more fingers count as a pinch. The parent list is told not to steal the
            // gesture, and the gesture detector never sees these events.
            if (event.getPointerCount() > 1 && doubleTapListener != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
                doubleTapListener.scale(event);
                return true;
            }
            return gestureDetector.onTouchEvent(event);
        }
    }
}

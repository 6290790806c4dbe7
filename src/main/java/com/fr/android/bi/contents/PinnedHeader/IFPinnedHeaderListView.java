/*
 * Draws a header container pinned over the top of a list and a footer container pinned over its
 * bottom, each holding one child view per nesting level. onMeasure sizes both containers, and
 * onLayout places them and then calls configureHeaderView and configureFooterView with the first
 * and last visible positions. Those passes ask the adapter for a state at the current level and
 * show, hide or shift the container child at that level index. The visibility flags they set
 * decide whether dispatchDraw paints each container over the rows, and the shared level field
 * drives both passes.
 */
package com.fr.android.bi.contents.PinnedHeader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class IFPinnedHeaderListView extends ListView {

    private LinearLayout        headerViewContainer;
    private LinearLayout        footerViewContainer;
    /**
     * Set by the on-pinned callbacks; one flag covers the whole container, so a GONE state at any
     * level stops the entire header from being drawn until a visible or pushed-up state sets it
     * back to true.
     */
    private boolean                mHeaderViewVisible;
    private boolean mFooterViewVisible;


    private int                    mHeaderViewWidth;
    private int                    mHeaderViewHeight;
    private int mFooterViewWidth;
    private int mFooterViewHeight;

    private IFPinnedHeaderAdapter    mAdapter;
    /**
     * Deepest active nesting level; -1 makes the position shift zero and skips the pushed-up
     * handling.
     */
    private int level = -1;

    public IFPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IFPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IFPinnedHeaderListView(Context context) {
        super(context);
    }


    /**
     * A non-null container turns off the list's fading edge so pinned rows sit over unfaded
     * content; requestLayout makes onMeasure and onLayout size and place the new container.
     * Passing null turns off header handling in the later methods.
     */
    public void setPinnedHeaderView(LinearLayout view) {
        headerViewContainer = view;
        if (headerViewContainer != null)
            setFadingEdgeLength(0);
        requestLayout();
    }

    public void setPinnedFooterView(LinearLayout view) {
        footerViewContainer = view;
        if (footerViewContainer != null)
            setFadingEdgeLength(0);
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {

        super.setAdapter(adapter);
        // The cast throws ClassCastException for adapters that don't implement
        // IFPinnedHeaderAdapter; the configure passes call mAdapter whenever a container is set,
        // so an adapter is needed before the first layout.
        mAdapter = (IFPinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Containers are measured with the list's own specs after the list itself, so their sizes
        // are ready for onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (footerViewContainer != null) {
            measureChild(footerViewContainer, widthMeasureSpec, heightMeasureSpec);
            mFooterViewWidth = footerViewContainer.getMeasuredWidth();
            mFooterViewHeight = footerViewContainer.getMeasuredHeight();
        }
        if (headerViewContainer != null) {
            measureChild(headerViewContainer, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = headerViewContainer.getMeasuredWidth();
            mHeaderViewHeight = headerViewContainer.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerViewContainer != null) {
            // Header starts at the list's top-left at its measured size; the pass then matches it
            // to the first visible row.
            headerViewContainer.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
        if (footerViewContainer != null) {
            final int height = this.getHeight();
            // Footer's bottom edge sits on the list's bottom: a 600-pixel list with a 48-pixel
            // footer places it from 552 to 600.
            footerViewContainer.layout(0, height - mFooterViewHeight, mFooterViewWidth, height);
            configureFooterView(getLastVisiblePosition());
        }
    }

    public void setLevel(final int level){
        this.level = level;

    }

    /**
     * Level is captured once; the adapter and callbacks work on that value, and the check after
     * the switch handles any change. realPosition shifts by level plus one, so level 1 and
     * position 10 ask the adapter about 12.
     */
    public void configureHeaderView(int position) {
        int deep = level;
        int realPosition = position + deep + 1;
        if (headerViewContainer == null) {
            return;
        }

        int state = mAdapter.getPinnedHeaderState(realPosition, deep);
        switch (state) {
            case IFPinnedHeaderAdapter.PINNED_HEADER_GONE: {
                onPinnedHeaderGone(deep,realPosition);
                break;
            }

            case IFPinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
                onPinnedHeaderVisible(deep,realPosition);
                break;
            }

            case IFPinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
                if (deep < 0)
                    break;
                onPinnedHeaderPushUp(deep,realPosition);
                break;
            }
        }

        // the level may have changed while configuring, so handle the new level again
        if (deep < level) {
            // Level rose during the pass: rerun at the same list position so the new level gets
            // its own state.
            configureHeaderView(position);
        } else if (deep > level) {
            // When the level drops, e.g. from 2 to 0, children 1 and 2 are hidden and the pass
            // reruns with position + 1, so the adapter is then asked about position + 2 instead of
            // position + 3.
            for(int i = level + 1; i <= deep; i++) {
                View sessionView = headerViewContainer.getChildAt(i);
                if (sessionView != null) {
                    sessionView.setVisibility(View.GONE);
                }
            }
            configureHeaderView(position + deep - level - 1);
        }
    }

    public void configureFooterView(int position){
        int deep = level;
        // Footer positions count back from the last visible row: level 1 and last position 20 ask
        // the adapter about 18.
        int realPosition = position - deep - 1;
        if (footerViewContainer == null) {
            return;
        }

        int state = mAdapter.getPinnedFooterState(realPosition, deep);
        switch (state) {
            case IFPinnedHeaderAdapter.PINNED_FOOTER_GONE: {
                onPinnedFooterGone(deep,realPosition);
                break;
            }

            case IFPinnedHeaderAdapter.PINNED_FOOTER_VISIBLE: {
                onPinnedFooterVisible(deep,realPosition);
                break;
            }

            case IFPinnedHeaderAdapter.PINNED_FOOTER_PUSHED_UP: {
                if (deep < 0)
                    break;
                onPinnedFooterPushDown(deep,realPosition);
                break;
            }
        }

        // the level may have changed while configuring, so handle the new level again
        if (deep < level) {
            configureFooterView(position);
        } else if (deep > level) {
            for(int i = level + 1; i <= deep; i++) {
                View sessionView = footerViewContainer.getChildAt(i);
                if (sessionView != null) {
                    sessionView.setVisibility(View.GONE);
                }
            }
            // Mirrors the header case with the shift reversed: a level drop from 2 to 0 reruns
            // with position - 1.
            configureFooterView(position - (deep - level - 1));
        }
    }

    /**
     * Hides only the child at this level, yet clears the container-wide draw flag.
     */
    protected void onPinnedHeaderGone(int deep, int position){
        mHeaderViewVisible = false;
        View sessionView = headerViewContainer.getChildAt(deep);
        if (sessionView != null) {
            sessionView.setVisibility(View.GONE);
        }
    }

    protected void onPinnedFooterGone(int deep, int position){
        mFooterViewVisible = false;
        View sessionView = footerViewContainer.getChildAt(deep);
        if (sessionView != null) {
            sessionView.setVisibility(View.GONE);
        }
    }

    protected void onPinnedHeaderVisible(int deep, int position){
        mAdapter.configurePinnedHeader(headerViewContainer, position, deep);
        // Pins this level at zero offset, undoing any earlier push.
        mAdapter.setHeaderOffset(headerViewContainer, 0, 0, deep);
        mHeaderViewVisible = true;
    }

    protected void onPinnedFooterVisible(int deep, int position) {
        mAdapter.configurePinnedFooter(footerViewContainer, position, deep);
        // The list's own bottom is passed as the vertical coordinate for the footer offset.
        mAdapter.setFooterOffset(footerViewContainer, 0, getBottom(), deep);
        mFooterViewVisible = true;
    }

    protected void onPinnedHeaderPushUp(int deep, int position){
        if (deep < 0)
            return;

        // The row at index deep among the list's attached children is compared with the header
        // child of the same level.
        View firstVisibleView = getChildAt(deep);

        if (firstVisibleView == null) {
            return;
        }

        int bottom = firstVisibleView.getBottom();
        View sectionView = headerViewContainer.getChildAt(deep);
        if (sectionView == null) {
            return;
        }

        // Where the header child would end at its initial top; height 40 and initial top 40 give
        // 80.
        int sectionViewBottom = sectionView.getHeight() + mAdapter.getHeaderInitialTop(deep);
        int offset = 0;
        if (bottom < sectionViewBottom) {
            // A row bottom of 60 against 80 gives -20, pulling the header child up so its top
            // becomes 20; a row ending at or below 80 keeps offset 0.
            offset = bottom - sectionViewBottom;
        }

        mAdapter.configurePinnedHeader(headerViewContainer, position, deep);
        int top = mAdapter.getHeaderInitialTop(deep) + offset;
        // The offset is only applied when the child isn't already at the target top, avoiding
        // repeated updates while scrolling.
        if (sectionView.getTop() != top)
            mAdapter.setHeaderOffset(headerViewContainer, offset, 0, deep);
        mHeaderViewVisible = true;
    }

    protected void onPinnedFooterPushDown(int deep, int position){
        if (deep < 0)
            return;
        // List rows are counted from the end: the deep-th list row from the bottom is matched
        // with the footer row of the same level.
        View lastVisibleView = getChildAt(getChildCount() - deep - 1);

        if (lastVisibleView == null) {
            return;
        }

        int lastVisibleViewBottom = lastVisibleView.getBottom();
        View sectionView = footerViewContainer.getChildAt(deep);
        if (sectionView == null) {
            return;
        }

        int sectionViewBottom = mAdapter.getFooterInitialBottom(deep, getHeight());
        int offset = 0;
        // The footer is pushed by how far the row extends past its initial bottom: row bottom 530
        // against 500 gives 30.
        if (lastVisibleViewBottom > sectionViewBottom) {
            offset = lastVisibleViewBottom - sectionViewBottom;
        }

        mAdapter.configurePinnedFooter(footerViewContainer, position, deep);
        int bottom = mAdapter.getFooterInitialBottom(deep, getHeight()) + offset;
        // Same skip-when-unchanged check as the header, on the child's bottom edge.
        if (sectionView.getBottom() != bottom)
            mAdapter.setFooterOffset(footerViewContainer, offset, sectionViewBottom, deep);
        mFooterViewVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Containers are painted after the rows so they cover them.
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            drawChild(canvas, headerViewContainer, getDrawingTime());
        }

        if (mFooterViewVisible) {
            drawChild(canvas, footerViewContainer, getDrawingTime());
        }
    }
}

/*
 * Lays phone widgets out as one vertical column inside a scrolling view. addFitWidget appends each
 * widget to the inner column and then hands the widget its own width and height, along with
 * whether it is the first one. changeChosenID moves the chosen state to the widget at an index and
 * scrolls to it, and vertical scroll changes are reported to the listener as up or down.
 */
package com.fr.android.ui.layout.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.LayoutScrollListener;

/**
 * 手机自适应布局的核心: 控件从上到下排列, 整体上下滚动. The chosen widget (a linked or jumped-to
 * one) takes its chosen state and is scrolled into view.
 */
public class CoreFitLayout4Phone extends ScrollView implements CoreFitInterface<IFWidget> {

    private LinearLayout container;
    private LayoutScrollListener scrollListener;
    private IFWidget chosenWidget;

    public CoreFitLayout4Phone(Context context, LayoutScrollListener scrollListener) {
        super(context);
        this.scrollListener = scrollListener;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The column wraps its content in height so it can grow past the screen and be scrolled.
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addFitWidget(IFWidget widget) {
        container.addView(widget);
        ViewGroup.LayoutParams params = widget.getLayoutParams();
        // A child count of 1 right after the add means this widget is the first in the column.
        widget.setDimension(params.width, params.height, false, container.getChildCount() == 1);
    }

    @Override
    public void changeChosenID(int id) {
        // Ids outside 0..childCount-1 are ignored, which includes every id while the column is
        // empty.
        if (id < 0 || id >= container.getChildCount()) {
            return;
        }
        View child = container.getChildAt(id);
        // Choosing the widget that is already chosen does not cancel its state first.
        if (chosenWidget != null && chosenWidget != child) {
            chosenWidget.cancelChosenState();
        }
        if (child instanceof IFWidget && ((IFWidget) child).isSupportChosenState()) {
            chosenWidget = (IFWidget) child;
            chosenWidget.makeChosenState();
        }
        smoothScrollTo(0, child.getTop());
    }

    @Override
    public void setScrollListener(LayoutScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void refreshDatas(String widgetName) {
        container.requestLayout();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null || t == oldt) {
            return;
        }
        // A growing scroll offset (t above oldt, content moving up) reports onScrollUp; equal
        // offsets were already skipped above.
        if (t > oldt) {
            scrollListener.onScrollUp();
        } else {
            scrollListener.onScrollDown();
        }
    }
}

/*
 * Shows adaptive phone widgets as rows of a list whose items are built from JSON descriptions held
 * by CoreFitLayoutAdapter. addFitWidget appends a description and refreshes the list. A tap on a
 * widget that supports the chosen state goes through changeChosenID, which asks the adapter to
 * cancel the previous choice and choose the new one, then jumps the list to it. Changes of the
 * first visible row are reported to the scroll listener as up or down, and touch handling declines
 * downward drags at the very top.
 */
package com.fr.android.ui.layout.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fr.android.stable.IFHelper;
import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.IFWidgetTouchListener;
import com.fr.android.ui.layout.LayoutScrollListener;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 手机自适应布局的核心: 用 ListView 承载控件, 控件在滚动到时才创建 (CoreFitLayoutAdapter).
 * At the top of the list a downward drag is left to the pull-to-refresh container around the form.
 */
public class CoreFitLayoutListView extends ListView implements CoreFitInterface<JSONObject> {

    /**
     * In dp; converted once and used both as the list padding on all four sides and as the gap
     * between rows.
     */
    private static final int PADDING = 5;

    private CoreFitLayoutAdapter adapter;
    private LayoutScrollListener scrollListener;
    private String chosenWidgetName;
    private float lastMotionY;

    public CoreFitLayoutListView(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String sessionID,
                                 int entryInfoID, int showWidth, int showHeight, IFWidgetTouchListener touchListener) {
        super(context);
        int padding = IFHelper.dip2px(context, PADDING);
        setPadding(padding, padding, padding, padding);
        // Rows may draw into the padding while scrolling, so the padding only shows as empty space
        // at the ends of the list.
        setClipToPadding(false);
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(padding);
        // A transparent selector and cache hint keep a pressed or scrolled row from being tinted.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setCacheColorHint(Color.TRANSPARENT);
        adapter = new CoreFitLayoutAdapter(context, jsCx, parentScope, sessionID, entryInfoID, showWidth, showHeight, touchListener);
        setAdapter(adapter);
        // a tapped chart or report block is chosen: it grows and takes the touches from then on
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof IFWidget && ((IFWidget) view).isSupportChosenState()) {
                    changeChosenID(position);
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            // Scroll direction is read only from changes in the first visible position, so
            // scrolling within one tall row reports nothing until another row becomes first.
            private int lastFirstItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener == null || firstVisibleItem == lastFirstItem) {
                    return;
                }
                if (firstVisibleItem > lastFirstItem) {
                    scrollListener.onScrollUp();
                } else {
                    scrollListener.onScrollDown();
                }
                lastFirstItem = firstVisibleItem;
            }
        });
    }

    @Override
    public void addFitWidget(JSONObject widget) {
        adapter.addItemJSON(widget);
        adapter.notifyDataSetChanged();
    }

    /**
     * 选中第 id 个控件: 之前选中的恢复, 它进入选中状态并滚动到它
     */
    @Override
    public void changeChosenID(int id) {
        if (id < 0 || id >= adapter.getCount()) {
            return;
        }
        String widgetName = adapter.getWidgetName4Index(id);
        if (chosenWidgetName != null && !chosenWidgetName.equals(widgetName)) {
            // The previous widget is cancelled only when its name differs; choose is still called
            // again for the same name.
            adapter.cancelChoose(getContext(), chosenWidgetName, adapter.getWidget(chosenWidgetName), this);
        }
        adapter.choose(getContext(), widgetName, this);
        chosenWidgetName = widgetName;
        // setSelection jumps to the row without animation.
        setSelection(id);
    }

    @Override
    public void setScrollListener(LayoutScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void refreshDatas(String widgetName) {
        adapter.notifyDataSetChanged();
    }

    /**
     * 列表在顶部时向下拖动不由列表处理, 交给外层的下拉刷新
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastMotionY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The direction is taken against the previous event, not the down point, so any
            // downward step while at the top is declined.
            boolean pullDown = ev.getY() > lastMotionY;
            lastMotionY = ev.getY();
            if (pullDown && isScroll2Start()) {
                // Returning false means the list neither scrolls nor consumes this move.
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isScroll2Start() {
        if (getChildCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        // The list is at its start when position 0 is the first visible row and its top has not
        // moved above paddingTop (the 5 dp padding); an empty list also counts as at the start.
        return getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
    }
}

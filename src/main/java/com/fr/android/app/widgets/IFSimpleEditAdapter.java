/*
 * Shows a phone list of servers backed by a caller-owned list of maps, one IFListItem4Phone row
 * per map with its "name" value as the label. A tap on a row and a leftward swipe across it both
 * end in onClickView with that row's position. Subclasses override onClickView and
 * isTouchEventForbidden to act on them. deleteItem edits the same shared list and refreshes the
 * view.
 */
package com.fr.android.app.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.fr.android.app.activity.IFListItem4Phone;
import com.fr.android.stable.IFHelper;

import java.util.List;
import java.util.Map;

/**
 * 手机服务器列表: 每行一个服务器名("name"), 点一下或向左划都打开这个服务器(onClickView),
 * isTouchEventForbidden 的行不响应划动
 */
public class IFSimpleEditAdapter extends BaseAdapter {

    private static final int ROW_HEIGHT = 56;
    /**
     * A swipe counts only when the finger lifts more than this many dp left of where it went down;
     * at density 2 that is about 40 px.
     */
    private static final int SWIPE_DISTANCE = 20;

    protected List<Map<String, Object>> data;
    private Context context;

    public IFSimpleEditAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    protected void onClickView(int position) {
    }

    protected boolean isTouchEventForbidden(int position) {
        return false;
    }

    public void deleteItem(int position) {
        // Out-of-range positions are ignored rather than thrown, so a stale position does nothing.
        if (position >= 0 && position < data.size()) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        IFListItem4Phone listItem;
        // Only a recycled view of the row type is reused; anything else gets a new row with a
        // fixed 56 dp height.
        if (convertView instanceof IFListItem4Phone) {
            listItem = (IFListItem4Phone) convertView;
        } else {
            listItem = new IFListItem4Phone(context);
            listItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, ROW_HEIGHT)));
        }
        // The cast assumes "name" holds a String; any other type throws ClassCastException here.
        listItem.getServerName().setText((String) data.get(position).get("name"));
        // Listeners are set again on every bind so a reused row reports its current position, not
        // the one it was first built for.
        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickView(position);
            }
        });
        listItem.setOnTouchListener(new View.OnTouchListener() {
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // downX lives in this row's listener and carries from the down event to the up
                    // event.
                    downX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && downX - event.getX() > IFHelper.dip2px(context, SWIPE_DISTANCE)) {
                    // A forbidden row still consumes the swipe but does not open; because the up
                    // event is consumed, the click listener does not fire for that gesture either.
                    if (!isTouchEventForbidden(position)) {
                        onClickView(position);
                    }
                    return true;
                }
                // Returning false for down, move and short moves lets the view's own handling run,
                // so plain taps still reach the click listener.
                return false;
            }
        });
        return listItem;
    }
}

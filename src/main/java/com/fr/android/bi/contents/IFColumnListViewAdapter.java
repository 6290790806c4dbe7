/*
 * Drives a collapsible tree of column headers in an IFPinnedHeaderListView, with a stacked pinned
 * header that shows the ancestors of the top row. The JSON tree is flattened once, depth first,
 * into a list of nodes that carry their depth. Each list position is then mapped to a node by
 * walking that list again and skipping the descendants of nodes whose isCollapse is false.
 * Clicking a row flips that flag and refreshes the list. While scrolling, getPinnedHeaderState
 * tracks direction and one-shot positions where the header level changes, and
 * configurePinnedHeader and setHeaderOffset fill and place the header rows. These call setLevel on
 * the view given to setListView, so that view must be set before scrolling.
 */
package com.fr.android.bi.contents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.bi.contents.PinnedHeader.IFPinnedHeaderAdapter;
import com.fr.android.bi.contents.PinnedHeader.IFPinnedHeaderListView;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFColumnListViewAdapter extends BaseAdapter implements IFPinnedHeaderAdapter, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * One flattened node: its display text, its depth (0 at the top level) and a flag that, when
     * true, lets its descendants show. Every parsed node starts true, so the whole tree is visible
     * at first.
     */
    private class NodeInfo{
        public String text;
        public int level;
        public boolean isCollapse;
    }

    private Context context;

    /**
     * Deepest level seen while parsing. The pinned header gets this many rows, one per level above
     * the leaf level. Example: a tree with levels 0 and 1 gives one header row.
     */
    private int maxLevel = 0;
    /**
     * Nodes in depth-first order, each parent directly followed by its whole subtree. List
     * positions count only the visible subset of this list.
     */
    private List<NodeInfo> data;

    private IFPinnedHeaderListView listView;

    private static final int WIDTH_FLOOR = 200;
    private static final int HEIGHT_FLOOR = 50;

    /**
     * One-shot positions. When getPinnedHeaderState reaches one of them, it shifts the header
     * level by one and resets the marker to -1, which means unset.
     */
    private int decreasePoint = -1;
    private int increasePoint = -1;
    private static final int POSITION_INTERVAL = 2;
    /**
     * Scroll direction, decided by comparing each call's computed top position with prePosition.
     */
    private boolean isDownward = true;
    private int prePosition;

    public IFColumnListViewAdapter(Context context, JSONArray data){
        this.context = context;
        this.data = parseJSON(data, 0);
    }

    /**
     * Recursion at level+1 appends each child subtree right after its parent. A missing text key
     * gives a single space. An array entry that is not an object still adds a node with null text,
     * level 0, a false flag and no children.
     */
    private List<NodeInfo> parseJSON(JSONArray data, int level){
        if(data == null){
            return null;
        }
        List<NodeInfo> nodeInfoList = new ArrayList<NodeInfo>();
        int length = data.length();
        for(int i = 0; i < length; i++){
            JSONObject jo = data.optJSONObject(i);
            NodeInfo nodeInfo = new NodeInfo();
            List<NodeInfo> children = null;
            if(jo != null){
                nodeInfo.text = jo.has("text") ? jo.optString("text") : " ";
                nodeInfo.level = level;
                if(maxLevel < level){
                    maxLevel = level;
                }
                nodeInfo.isCollapse = true;
                if(jo.has("children")) {
                    children = parseJSON(jo.optJSONArray("children"), level + 1);
                }
            }
            nodeInfoList.add(nodeInfo);
            if(children != null){
                nodeInfoList.addAll(children);
            }
        }
        return nodeInfoList;
    }

    public void setListView(IFPinnedHeaderListView listView){
        this.listView = listView;
    }


    /**
     * A node is counted when it is no deeper than the last counted node, or when it is deeper and
     * that node's flag is true. After a counted node with a false flag, every deeper node is
     * skipped until a node at its level or above appears. Example: A(0,false), A1(1), B(0) counts
     * 2.
     */
    private int getVisibleCellCount(List<NodeInfo> data){
        if(data == null){
            return 0;
        }
        int count = 0, preLevel = -1;
        boolean isCollapse = true;
        for(NodeInfo nodeInfo : data){
            if(nodeInfo.level > preLevel){
                if(isCollapse){
                    preLevel = nodeInfo.level;
                    isCollapse = nodeInfo.isCollapse;
                    count++;
                }
            }else {
                preLevel = nodeInfo.level;
                isCollapse = nodeInfo.isCollapse;
                count++;
            }
        }
        return count;
    }

    /**
     * Builds one gray row per header level, each HEIGHT_FLOOR high and tagged with its level.
     * configurePinnedHeader and setHeaderOffset find rows by child index, which equals the level.
     */
    public LinearLayout getPinnedHeadView(){
        LinearLayout headView = new PinnedHearView(context);
        headView.setLayoutParams(new AbsListView.LayoutParams(WIDTH_FLOOR, ViewGroup.LayoutParams.WRAP_CONTENT));
        headView.setOrientation(LinearLayout.VERTICAL);
        for(int i = 0; i < maxLevel; i++){
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT_FLOOR));
            textView.setTag(i);
            textView.setBackgroundColor(Color.GRAY);
            headView.addView(textView);
        }
        return headView;
    }

    /**
     * Uses the same walk as getVisibleCellCount but counts down from index and returns the node
     * where the count reaches -1, which is the index-th visible node counting from 0. It returns
     * null past the end, and also for -1, because the first node already takes the count to -2.
     * The scroll helpers rely on these nulls at the first and last rows.
     */
    private NodeInfo getVisibleCellInfo(List<NodeInfo> data, int index){
        if(data == null){
            return null;
        }
        int count = index, preLevel = -1;
        boolean isCollapse = true;
        for(NodeInfo nodeInfo : data){
            if(nodeInfo.level > preLevel){
                if(isCollapse){
                    preLevel = nodeInfo.level;
                    isCollapse = nodeInfo.isCollapse;
                    count--;
                }
            }else {
                preLevel = nodeInfo.level;
                isCollapse = nodeInfo.isCollapse;
                count--;
            }
            if(count == -1){
                return nodeInfo;
            }
        }
        return null;
    }

    private void setNodeCollapse(int index, boolean collapse){
        if(index == -1){
            return ;
        }
        data.get(index).isCollapse = collapse;
    }

    /**
     * Uses the same walk but returns the node's index in data rather than the node. Example: with
     * A(0,false), A1(1), B(0), position 1 skips A1 and returns 2. Returns -1 when no node matches.
     */
    private int map2DataIndex(int position){
        if(data == null){
            return -1;
        }
        int count = position, preLevel = -1, index = -1;
        boolean isCollapse = true;
        for(NodeInfo nodeInfo : data){
            if(nodeInfo.level > preLevel){
                if(isCollapse){
                    preLevel = nodeInfo.level;
                    isCollapse = nodeInfo.isCollapse;
                    count--;
                }
            }else {
                preLevel = nodeInfo.level;
                isCollapse = nodeInfo.isCollapse;
                count--;
            }
            index++;
            if(count == -1){
                return index;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return getVisibleCellCount(data);
    }

    @Override
    public NodeInfo getItem(int position) {
        return getVisibleCellInfo(data, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a fresh fixed-size gray TextView for every row. A null node shows a single space.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        NodeInfo nodeInfo = getItem(position);
        textView.setText(nodeInfo == null ? " " : nodeInfo.text);
        textView.setLayoutParams(new AbsListView.LayoutParams(WIDTH_FLOOR, HEIGHT_FLOOR));
        textView.setBackgroundColor(Color.GRAY);
        return textView;
    }

    public View getNodeView(NodeInfo nodeInfo){
        return null;
    }

    /**
     * After the normal drawing pass, redraws each non-GONE child again from last to first.
     * Shallower rows are therefore painted over deeper ones where setHeaderOffset makes them
     * overlap.
     */
    private class PinnedHearView extends LinearLayout{

        public PinnedHearView(Context context) {
            super(context);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            int childCount = getChildCount();
            for(int i = childCount - 1; i >=0; i--){
                View child = getChildAt(i);
                if(child.getVisibility() == View.GONE){
                    continue;
                }
                drawChild(canvas, getChildAt(i), getDrawingTime());
            }
        }
    }

    /**
     * Returns 0, 1 or 2 to the list view and may change its header level. A pending decreasePoint
     * or increasePoint at this position takes priority over the direction helpers and is then
     * cleared.
     */
    @Override
    public int getPinnedHeaderState(int position, int level) {
        if(position < 0 || data == null){
            return 0;
        }
        // Example: position 5 at level 2 gives topPosition 2. If prePosition was 1, the scroll
        // counts as downward.
        int topPosition = position - level - 1;
        IFLogger.info("topPosition: " + topPosition);
        if(prePosition != topPosition){
            isDownward = prePosition < topPosition;
            prePosition = topPosition;
        }
        NodeInfo nextNode = getItem(position + 1);
        NodeInfo currentNode = getItem(position);
        NodeInfo preNode = getItem(position - 1);
        if(position == decreasePoint){
            listView.setLevel(level - 1);
            decreasePoint = -1;
            return 0;
        }else if(position == increasePoint){
            listView.setLevel(level + 1);
            increasePoint = -1;
            return 1;

        }else {
            if(!isDownward){
                return getHeadStatusOnScrollUp(preNode, currentNode, nextNode, position, level);
            }else {
                return getHeadStatusOnScrollDown(preNode, currentNode, nextNode, position, level);
            }
        }
    }
    @Override
    public int getPinnedFooterState(int position, int level) {
        return 0;
    }

    /**
     * Position 0 has no previous row and returns 1. A decrease is scheduled when the header level
     * equals the current row's depth, or when the previous row is deeper and the level is at least
     * the current depth. An increase is scheduled here when the level is more than one below the
     * current depth.
     */
    private int getHeadStatusOnScrollUp(NodeInfo preNode, NodeInfo currentNode, NodeInfo nextNode, int position, int level){
        if(preNode == null){
            return 1;
        }
        if(preNode.level <= currentNode.level) {
            if (level == currentNode.level) {
                decreasePoint = position;
                return 0;
            }
            if (level < currentNode.level - 1) {
                increasePoint = position;
                return 1;
            }
        }
        if(preNode.level > currentNode.level){
            if (level < currentNode.level - 1) {
                increasePoint = position;
                return 1;
            }
            if (level >= currentNode.level) {
                decreasePoint = position + 1;
                return 2;
            }
        }
        return 1;
    }

    /**
     * Compares the current row with the next one. Entering children with a header already as deep
     * as the current row schedules a decrease at the next position; otherwise the level is set to
     * the current depth at once. Leaving a subtree with a shallower header schedules a decrease
     * two rows on. Between siblings, a header as deep as the row drops to one level above it.
     */
    private int getHeadStatusOnScrollDown(NodeInfo preNode, NodeInfo currentNode, NodeInfo nextNode, int position, int level){
        // The last row has no next row, so this returns 1 without changing the level.
        if(nextNode == null){
            return 1;
        }
        if(nextNode.level > currentNode.level){
            if (level >= currentNode.level) {

                decreasePoint = position + 1;
                return 2;
            }
            listView.setLevel(currentNode.level);
            return 1;
        }
        if(nextNode.level < currentNode.level) {
            if (level >= currentNode.level) {
                return 2;
            }
            decreasePoint = position + 2;
            return 1;
        }
        if(level >= currentNode.level){
            listView.setLevel(currentNode.level - 1);
            return 0;
        }
        return 1;

    }

    /**
     * Fills the header row for the given level with the text of the nearest earlier node at that
     * level; for a deeper top row, that node is its ancestor. Nothing changes when the position
     * maps to no node, the level has no header row, or no earlier node at that level exists.
     */
    @Override
    public void configurePinnedHeader(View header, int position, int level) {
        int index = map2DataIndex(position);
        if(index < 0 || level < 0){
            return;
        }
        TextView sessionView = (TextView)(((LinearLayout)header).getChildAt(level));
        if(sessionView == null){
            return ;
        }
        sessionView.setVisibility(TextView.VISIBLE);
        NodeInfo nodeInfo = data.get(index);
        for(int deep = nodeInfo.level, i = index - 1; i >=0; i--){
            nodeInfo = data.get(i);
            if(nodeInfo.level == level){
                sessionView.setText(nodeInfo.text);
                return;
            }
        }
    }

    @Override
    public void configurePinnedFooter(View footerContainer, int position, int level) {
        return ;
    }

    @Override
    public void setHeaderOffset(View headerContainer, int topOffset, int initialTop, int level) {
        View sectionView = ((LinearLayout) headerContainer).getChildAt(level);
        if(sectionView == null){
            return ;
        }
        // Rows stack 50 pixels apart, the same spacing getHeaderInitialTop gives, shifted by the
        // list's offset. Each row is 50 high and WIDTH_FLOOR wide. Example: level 1 with offset
        // -10 lays out from 40 to 90.
        topOffset = level * 50 + topOffset;
        int bottomOffset = topOffset + 50;
        sectionView.layout(0, topOffset, WIDTH_FLOOR, bottomOffset);
        sectionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setFooterOffset(View footerContainer, int bottomOffset, int initialBottom, int level) {
        return ;
    }

    @Override
    public int getHeaderInitialTop(int level) {
        return level *HEIGHT_FLOOR;
    }

    @Override
    public int getFooterInitialBottom(int level, int listViewHeight) {
        return 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Refreshes the pinned header for the new top row on every scroll event.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(view instanceof IFPinnedHeaderListView){
            ((IFPinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /**
     * Toggles the clicked node's flag, hiding or showing its descendants. notifyDataSetChanged
     * makes getCount and getView walk the list again.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = map2DataIndex(position);
        setNodeCollapse(index, !data.get(index).isCollapse);
        notifyDataSetChanged();
    }
}

/*
 * Shows a list of fields grouped into sections and lets the user reorder and select them, working
 * from a JSONArray. parseJSON copies each field into a new JSONObject, and updateSectionPosition
 * records where the section-head rows sit in headerPosition. The pinned header and footer methods
 * use that index to turn a list position into a section. Dragging works on a copy: copyList fills
 * mCopyList, exchangeable and exchangeCopy move items inside it, and pastList writes it back to
 * data. While onDrag is true, the pinned views read mCopyList instead of data.
 */
package com.fr.android.parameter.ui.uitools;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.bi.contents.PinnedHeader.IFPinnedHeaderAdapter;
import com.fr.android.bi.contents.PinnedHeader.IFPinnedHeaderListView;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFDragSortListViewAdapter extends BaseAdapter implements IFPinnedHeaderAdapter, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Used to build every row, icon and pinned view in code.
     */
    private Context context;
    /**
     * Rows shown by the list; getCount, getView, getItem and onItemClick all index into this list,
     * which parseJSON fills.
     */
    private List<JSONObject> data;

    //positon tag
    public static final int TAG_ICON_DROP = 0;
    /**
     * Tags are autoboxed Integers matched by findViewWithTag through equals. TAG_TEXT_VIEW is
     * shared by field rows, section-head rows and the pinned header/footer view.
     */
    public static final int TAG_TEXT_VIEW = 1;
    private static final int TAG_ICON_SELECTOR = 2;
    private static final int TAG_ICON_SORT_A2Z = 3;
    private static final int TAG_ICON_SORT_Z2A = 4;

    /**
     * Entry taken from data by setInvisiblePosition; exchangeable only allows moves whose target
     * shares this entry's isDimension flag.
     */
    private JSONObject draggedItem;
    /**
     * True while a drag is under way; it blocks the sort toggle, and while it is set the pinned
     * header/footer read mCopyList.
     */
    private boolean onDrag = false;
    /**
     * Chooses which button a field row shows: the drag handle when true, the A-Z sort icon when
     * false.
     */
    private boolean dragMode = false;

    /**
     * Ascending indices of section-head rows in whichever list was last passed to
     * updateSectionPosition, either data or mCopyList.
     */
    private int[] headerPosition;

    /**
     * Row in data whose content getView hides; -1 means no row is hidden.
     */
    private int invisiblePosition = -1;

    /**
     * Starts true and is only ever set to true, so the hiding step in getView runs on every bind.
     */
    private boolean isChanged = true;
    /**
     * When true, getView keeps the row at invisiblePosition visible even while it is the dragged
     * row.
     */
    private boolean ShowItem = false;

    public IFDragSortListViewAdapter(Context mContext, JSONArray fields) {
        context = mContext;
        parseJSON(fields);
    }

    /**
     * 监听notify刷新时是否显示itemview
     */
    public void showDropItem(boolean show) {
        ShowItem = show;
    }

    /**
     * Any value other than -1 also sets draggedItem from data. Setting -1 stops the hiding but
     * keeps the previous draggedItem.
     */
    public void setInvisiblePosition(int position) {
        invisiblePosition = position;
        if(invisiblePosition != -1) {
            draggedItem = data.get(invisiblePosition);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null entry falls back to an empty object, so optString gives "" and optBoolean gives
        // false for it.
        JSONObject jo = data.get(position);
        if (jo == null) {
            jo = new JSONObject();
        }
        // Returns a freshly built row or the recycled convertView, depending on needRefresh.
        convertView = getItemView(convertView, jo);
        TextView textView = (TextView) convertView.findViewWithTag(TAG_TEXT_VIEW);
        textView.setText(jo.optString("name"));

        // Section-head rows have no selector or buttons, so these steps only run for fields.
        if(!jo.optBoolean("isSectionHead")) {
            // set icon_check
            if (jo.optBoolean("selected")) {
                // INVISIBLE rather than GONE keeps the 24dp slot, so names stay aligned whether or
                // not a field is selected.
                convertView.findViewWithTag(TAG_ICON_SELECTOR).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewWithTag(TAG_ICON_SELECTOR).setVisibility(View.INVISIBLE);
            }
            // The mode is reapplied on every bind, so a recycled row matches the current dragMode.
            // Any Z-A toggle on that row returns to A-Z.
            if (dragMode) {
                setSortButtonMode(convertView, TAG_ICON_DROP);
            } else {
                setSortButtonMode(convertView, TAG_ICON_SORT_A2Z);
            }
        }

        // Only direct children are reset: the left container and button group of a field row, or
        // the text of a section head.
        if (convertView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) convertView).getChildCount(); i ++) {
                View child = ((ViewGroup) convertView).getChildAt(i);
                //防止复用上个ItemView的隐藏状态
                child.setVisibility(View.VISIBLE);
            }
        }

        //拖动时被拖动的项不可见
        if (isChanged) {
            // Hides the content of the dragged row unless showDropItem(true) was called. INVISIBLE
            // keeps the row's height, so a gap stays where the item was.
            if (position == invisiblePosition && !ShowItem) {
                convertView.findViewWithTag(TAG_ICON_SELECTOR).setVisibility(View.INVISIBLE);
                convertView.findViewWithTag(TAG_TEXT_VIEW).setVisibility(View.INVISIBLE);
                convertView.findViewWithTag(TAG_ICON_DROP).setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Builds a new row when no view is recycled or the entry has needRefresh set; otherwise it
     * returns convertView unchanged. parseJSON sets needRefresh on every entry, and exchangeCopy
     * sets it on the moved entry.
     */
    private View getItemView(View convertView, JSONObject itemDate) {
        if (itemDate.optBoolean("needRefresh") || convertView == null) {
        } else {
            return convertView;
        }
        LinearLayout convertView2 = new LinearLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        convertView2.setOrientation(LinearLayout.HORIZONTAL);
        convertView2.setLayoutParams(params);
        convertView2.setGravity(Gravity.TOP);

        // The final row comes from one of the two builders, chosen by isSectionHead.
        if (itemDate.optBoolean("isSectionHead")) {
            convertView2 = (LinearLayout) getItemView4SectionHeader(itemDate);
        } else {
            convertView2 = (LinearLayout) getItemView4Field(itemDate);
        }

        return convertView2;
    }

    /**
     * A section head is a single 24dp-high name with a 20dp left margin. Its background colour
     * depends on isDimension, as in configurePinnedHeader.
     */
    private View getItemView4SectionHeader(JSONObject itemDate) {
        LinearLayout convertView2 = new LinearLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        convertView2.setOrientation(LinearLayout.HORIZONTAL);
        convertView2.setLayoutParams(params);
        convertView2.setGravity(Gravity.TOP);

        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 24));
        lp.setMargins(IFHelper.dip2px(context, 20), 0, 0, 0);
        text.setLayoutParams(lp);
        text.setTextSize(12);
        text.setTag(TAG_TEXT_VIEW);
        text.setText(itemDate.optString("name"));
        convertView2.addView(text);

        if (itemDate.optBoolean("isDimension")) {
            convertView2.setBackgroundColor(IFUIConstants.BACKGROUND_COLOR_FIELD_DIMENSION);
        } else {
            convertView2.setBackgroundColor(IFUIConstants.BACKGROUND_COLOR_FIELD_TARGET);
        }
        return convertView2;
    }

    /**
     * A field row has a left container (selector icon then name) and a button group. The left part
     * has weight 1 and the group weight 0, so the buttons keep their own width at the right edge.
     */
    private View getItemView4Field(JSONObject itemDate) {
        LinearLayout convertView2 = new LinearLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        convertView2.setOrientation(LinearLayout.HORIZONTAL);
        convertView2.setLayoutParams(params);
        convertView2.setGravity(Gravity.TOP);

        LinearLayout left = new LinearLayout(context);
        left.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 24));
        leftParams.weight = 1;
        left.setLayoutParams(leftParams);

        ImageView selector = new ImageView(context);
        LinearLayout.LayoutParams selectorParams = new LinearLayout.LayoutParams(IFHelper.dip2px(context, 24), IFHelper.dip2px(context, 24));
        selectorParams.setMargins(IFHelper.dip2px(context, 14), 0, 0, 0);
        selector.setLayoutParams(selectorParams);
        selector.setImageResource(IFResourceUtil.getDrawableId(context, "fr_icon_selected"));
        // The literal 2 equals TAG_ICON_SELECTOR, which getView and onItemClick look up.
        selector.setTag(2);
        if (itemDate.optBoolean("selected")) {
            selector.setVisibility(View.VISIBLE);
        } else {
            selector.setVisibility(View.INVISIBLE);
        }

        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        text.setLayoutParams(lp);
        text.setTextSize(12);
        text.setTag(TAG_TEXT_VIEW);
        text.setText(itemDate.optString("name"));

        left.addView(selector);
        left.addView(text);
        convertView2.addView(left);

        LinearLayout buttonGroup = initButtonGroup();
        convertView2.addView(buttonGroup);
        if (dragMode) {
            setSortButtonMode(buttonGroup, TAG_ICON_DROP);
        } else {
            setSortButtonMode(buttonGroup, TAG_ICON_SORT_A2Z);
        }
        return convertView2;
    }

    /**
     * Holds three 24dp icons with a 16dp right margin. setSortButtonMode makes exactly one of them
     * visible.
     */
    private LinearLayout initButtonGroup() {
        LinearLayout buttonGroup = new LinearLayout(context);
        buttonGroup.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 0;
        lp.setMargins(0, 0, IFHelper.dip2px(context, 16), 0);
        buttonGroup.setLayoutParams(lp);

        ImageView sortButtonA2z = new ImageView(context);
        LinearLayout.LayoutParams sortButtonParams = new LinearLayout.LayoutParams(IFHelper.dip2px(context, 24), IFHelper.dip2px(context, 24));
        sortButtonA2z.setLayoutParams(sortButtonParams);
        sortButtonA2z.setImageResource(IFResourceUtil.getDrawableId(context, "fr_icon_order_a2z"));
        sortButtonA2z.setTag(TAG_ICON_SORT_A2Z);
        ImageView sortButtonZ2a = new ImageView(context);
        sortButtonParams = new LinearLayout.LayoutParams(IFHelper.dip2px(context, 24), IFHelper.dip2px(context, 24));
        sortButtonZ2a.setLayoutParams(sortButtonParams);
        sortButtonZ2a.setImageResource(IFResourceUtil.getDrawableId(context, "fr_icon_order_z2a"));
        sortButtonZ2a.setTag(TAG_ICON_SORT_Z2A);

        ImageView dragButton = new ImageView(context);
        sortButtonParams = new LinearLayout.LayoutParams(IFHelper.dip2px(context, 24), IFHelper.dip2px(context, 24));
        dragButton.setLayoutParams(sortButtonParams);
        dragButton.setImageResource(IFResourceUtil.getDrawableId(context, "fr_icon_reorder"));
        dragButton.setTag(TAG_ICON_DROP);

        buttonGroup.addView(sortButtonA2z);
        buttonGroup.addView(sortButtonZ2a);
        buttonGroup.addView(dragButton);

        // Toggles between A-Z and Z-A icons. It does nothing in drag mode or while a drag is in progress.
        buttonGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only visibility changes here; nothing is written to the row's JSONObject, so the
                // next bind shows A-Z again.
                if (!onDrag && !dragMode) {
                    View buttonA2z = buttonGroup.findViewWithTag(TAG_ICON_SORT_A2Z);
                    View buttonZ2z = buttonGroup.findViewWithTag(TAG_ICON_SORT_Z2A);
                    if (buttonA2z.getVisibility() == View.VISIBLE) {
                        buttonA2z.setVisibility(View.GONE);
                        buttonZ2z.setVisibility(View.VISIBLE);
                    } else {
                        buttonA2z.setVisibility(View.VISIBLE);
                        buttonZ2z.setVisibility(View.GONE);
                    }
                }
            }
        });

        return buttonGroup;
    }

    /**
     * animateType names the icon to show; the other two become GONE and take no space. Rows
     * missing any of the three icons, such as section heads, are left alone, and any other value
     * changes nothing.
     */
    private void setSortButtonMode(View convertView, int animateType) {
        View dragButton = convertView.findViewWithTag(TAG_ICON_DROP);
        View sortButtonA2z = convertView.findViewWithTag(TAG_ICON_SORT_A2Z);
        View sortButtonZ2a = convertView.findViewWithTag(TAG_ICON_SORT_Z2A);
        if(dragButton == null || sortButtonA2z == null || sortButtonZ2a == null) {
            return;
        }
        switch (animateType) {
            case TAG_ICON_DROP:
                dragButton.setVisibility(View.VISIBLE);
                sortButtonA2z.setVisibility(View.GONE);
                sortButtonZ2a.setVisibility(View.GONE);
                break;
            case TAG_ICON_SORT_A2Z:
                dragButton.setVisibility(View.GONE);
                sortButtonA2z.setVisibility(View.VISIBLE);
                sortButtonZ2a.setVisibility(View.GONE);
                break;
            case TAG_ICON_SORT_Z2A:
                dragButton.setVisibility(View.GONE);
                sortButtonA2z.setVisibility(View.GONE);
                sortButtonZ2a.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Moves, rather than swaps, the item at startIndex to endIndex in mCopyList; copyList must
     * have run first. Example [H,a,b,c] with 1→3: adding at 4 gives [H,a,b,c,a], then removing 1
     * gives [H,b,c,a]. With 3→1: adding at 1 gives [H,c,a,b,c], then removing 4 gives [H,c,a,b].
     */
    public void exchangeCopy(int startIndex, int endIndex) {
        JSONObject startJo = getCopyItem(startIndex);
        try {
            // 记录被交换项也需要更新
            startJo.put("needRefresh", true);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        // Must run before the list changes, because it reads both items by their current indices.
        exchangeSection(startIndex, endIndex);
        if (startIndex < endIndex) {
            mCopyList.add(endIndex + 1, startJo);
            mCopyList.remove(startIndex);
        } else {
            mCopyList.add(endIndex, startJo);
            mCopyList.remove(startIndex + 1);
        }
        // The section index now follows mCopyList, so the pinned views match the order shown
        // during the drag.
        updateSectionPosition(mCopyList);
        isChanged = true;
    }

    /**
     * Rewrites sectionName so the moved item belongs to the section it lands in. Moving down onto
     * a head, it takes that head's name. Moving up onto a head at end > 0, it takes the name of
     * the row above that head. Otherwise the two names are swapped.
     */
    private void exchangeSection(int start, int end) {
        JSONObject startJo = getCopyItem(start);
        JSONObject endJo = getCopyItem(end);
        String sectionName = "sectionName";

        try {
            if (end > start) {
                //向下移动item
                if (endJo.optBoolean("isSectionHead")) {
                    startJo.put(sectionName, endJo.optString(sectionName));
                } else {
                    String tmp = endJo.optString(sectionName);
                    endJo.put(sectionName, startJo.optString(sectionName));
                    startJo.put(sectionName, tmp);
                }
            } else {
                if (endJo.optBoolean("isSectionHead") && end > 0) {
                    JSONObject pre = getCopyItem(end - 1);
                    startJo.put(sectionName, pre.optString(sectionName));
                } else {
                    //向上移动item
                    String tmp = endJo.optString(sectionName);
                    endJo.put(sectionName, startJo.optString(sectionName));
                    startJo.put(sectionName, tmp);
                }
            }
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
    }

    /**
     * Both indices address mCopyList and must be below its size. The start item, end item and
     * draggedItem must share isDimension, and so must the row above end; end 0 is refused. Example
     * [Dhead0, d1, d2, Thead3, t4]: moving t4 to 3 fails because row 2 is a dimension. Moving d1
     * to 2 passes.
     */
    public boolean exchangeable(int start, int end) {
        if(start < 0 || end < 0) {
            return false;
        }
        JSONObject startJo = getCopyItem(start);
        JSONObject endJo = getCopyItem(end);

        if(!isItemsInTheSameSection(startJo, endJo) || !isItemsInTheSameSection(endJo, draggedItem)) {
            return false;
        } else {
            if(end == 0) {
                return false;
            }
            JSONObject preJo = getCopyItem(end - 1);
            if(!isItemsInTheSameSection(preJo, endJo)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Only isDimension is compared, not sectionName. A null item, such as draggedItem before
     * setInvisiblePosition, makes the answer false.
     */
    private boolean isItemsInTheSameSection(JSONObject item1, JSONObject item2) {
        if(item1 == null || item2 == null) {
            return false;
        }
        if(item1.optBoolean("isDimension") ^ item2.optBoolean("isDimension")) {
            return false;
        }
        return true;
    }

    public JSONObject getCopyItem(int position) {
        return mCopyList.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }

    public void setDragMode(boolean isDrag) {
        // The XOR is true only when the mode actually changes, so repeated calls with the same
        // value cause no refresh.
        if (dragMode ^ isDrag) {
            notifyDataSetChanged();
        }
        dragMode = isDrag;
    }

    public boolean isInDragMode() {
        return dragMode;
    }

    public void setOnDrag(boolean onDrag) {
        this.onDrag = onDrag;
    }

    public boolean isOnDrag() {
        return onDrag;
    }

    /**
     * Working list for a drag. addAll copies references, so it holds the same JSONObject instances
     * as data, and sectionName or needRefresh edits made through it show in data at once.
     */
    private List<JSONObject> mCopyList = new ArrayList<JSONObject>();

    /**
     * Call before a drag starts, so exchangeable and exchangeCopy have a list to work on.
     */
    public void copyList() {
        mCopyList.clear();
        mCopyList.addAll(data);
    }

    /**
     * Commits the dragged order: data takes the copy's order, and headerPosition is rebuilt from
     * data.
     */
    public void pastList() {
        data.clear();
        data.addAll(mCopyList);
        updateSectionPosition(data);
    }

    /**
     * Moves the view from where it is to the absolute offset (x, y) in 100 ms and keeps it there
     * through fillAfter. The second setInterpolator replaces the first, so the accelerating one is
     * used.
     */
    public Animation getFromSelfAnimation(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }

    /**
     * Reads data, not the copy; section heads cannot be dragged.
     */
    public boolean isItemDraggable(int position) {
        JSONObject jo = data.get(position);
        return !jo.optBoolean("isSectionHead");
    }

    /**
     * Always starts a new data list. A null array leaves it empty, and entries that are not
     * objects are skipped. Missing keys become "" or false, and needRefresh and expand start as
     * true.
     */
    private void parseJSON(JSONArray fields) {
        data = new ArrayList<JSONObject>();

        if (fields == null) {
            return;
        }

        JSONObject jo;
        for (int i = 0; i < fields.length(); i ++) {
            jo = fields.optJSONObject(i);
            if (jo == null) {
                continue;
            }
            JSONObject tmpMap = new JSONObject();
            try {
                tmpMap.put("name", jo.optString("name"));
                tmpMap.put("sectionName", jo.optString("sectionName"));
                tmpMap.put("isSectionHead", jo.optBoolean("isSectionHead"));
                tmpMap.put("isDimension", jo.optBoolean("isDimension"));
                tmpMap.put("selected", jo.optBoolean("selected"));
                tmpMap.put("needRefresh", true);
                tmpMap.put("expand", true);
                data.add(tmpMap);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
        updateSectionPosition(data);
    }

    /**
     * position is shifted down by one before lookup, and position 0 returns 3. With heads at
     * [0,4], position 4 gives row 3, which is just before the next head, so the result is 2.
     * Position 3 gives row 2 and returns 1.
     */
    @Override
    public int getPinnedHeaderState(int position, int level) {
        int realPosition = position - 1;
        if (realPosition < 0) {
            return 3;
        }
        if (onDrag && mCopyList == null) {
            return 0;
        }
        if (!onDrag && data == null) {
            return 0;
        }
        int sectionHeaderPosition = getSectionIndex4Position(realPosition);
        int nextHeaderPosition = getPosition4SectionIndex(sectionHeaderPosition + 1);
        if (nextHeaderPosition != -1 && realPosition == nextHeaderPosition - 1) {
            return 2;
        }
        return 1;
    }

    /**
     * position is shifted up by one. With heads at [0,4,8], position 4 gives row 5, the row right
     * after head 4, and returns 5; position 5 returns 4. Any row past the last head, other than
     * the head itself, returns 3.
     */
    @Override
    public int getPinnedFooterState(int position, int level) {
        if (position < 0) {
            return 3;
        }
        if (onDrag && mCopyList == null) {
            return 3;
        }
        if (!onDrag && data == null) {
            return 3;
        }
        int realPosition = position + 1;
        int sectionFooterPosition = getSectionIndex4Position(realPosition);
        if (realPosition != getPosition4SectionIndex(sectionFooterPosition) && getPosition4SectionIndex(sectionFooterPosition + 1) == -1) {
            return 3;
        }
        if (sectionFooterPosition != -1 && realPosition == getPosition4SectionIndex(sectionFooterPosition) + 1) {
            return 5;
        }
        return 4;
    }

    /**
     * Expects the view shape from getPinnedHeaderFooterView, a container as first child. It shows
     * the name and colour of the head of the section holding position - 1, read from mCopyList
     * during a drag.
     */
    @Override
    public void configurePinnedHeader(View header, int position, int level) {
        int realPosition = position - 1;
        if (realPosition < 0) {
            return;
        }
        if (((LinearLayout)header).getChildCount() > 0) {
            LinearLayout container = (LinearLayout) ((LinearLayout) header).getChildAt(0);
            TextView textView = (TextView) container.findViewWithTag(TAG_TEXT_VIEW);
            int headerIndex = getSectionIndex4Position(realPosition);
            int headerPosition = getPosition4SectionIndex(headerIndex);
            JSONObject item;
            if(onDrag) {
                item = mCopyList.get(headerPosition);
            } else {
                item = data.get(headerPosition);
            }
            textView.setText(item.optString("name"));
            if (item.optBoolean("isDimension")) {
                container.setBackgroundColor(IFUIConstants.BACKGROUND_COLOR_FIELD_DIMENSION);
            } else {
                container.setBackgroundColor(IFUIConstants.BACKGROUND_COLOR_FIELD_TARGET);
            }
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the header, position is not shifted, and the footer shows the name of the next
     * section's head. Nothing changes when there is no next section, and the background is left as
     * it is.
     */
    @Override
    public void configurePinnedFooter(View footer, int position, int level) {
        if (position < 0) {
            return;
        }
        if (((LinearLayout)footer).getChildCount() > 0) {
            LinearLayout container = (LinearLayout) ((LinearLayout) footer).getChildAt(0);
            TextView textView = (TextView) container.findViewWithTag(TAG_TEXT_VIEW);
            int headerIndex = getSectionIndex4Position(position);
            int headerPosition = getPosition4SectionIndex(headerIndex + 1);
            if(headerPosition < 0) {
                return;
            }
            JSONObject item;
            if(onDrag) {
                item = mCopyList.get(headerPosition);
            } else {
                item = data.get(headerPosition);
            }
            textView.setText(item.optString("name"));
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getHeaderInitialTop(int level) {
        return 0;
    }

    @Override
    public int getFooterInitialBottom(int level, int mHeightMeasured) {
        return mHeightMeasured;
    }

    @Override
    public void setHeaderOffset(View headerView, int top, int mHeaderInitialTop, int level) {
        // Keeps the header's height and places its top at the given offset.
        headerView.layout(0, top, headerView.getWidth(), headerView.getHeight() + top);
    }

    @Override
    public void setFooterOffset(View footerView, int bottom, int mFooterInitialBottom, int level) {
        // Example: an initial bottom of 800 with offset -30 puts the bottom at 770 and the top at
        // 770 minus the footer's height.
        bottom = mFooterInitialBottom + bottom;
        footerView.layout(0, bottom - footerView.getHeight(), footerView.getWidth(), bottom);
    }

    /**
     * Returns -1 when there are no heads or the position is before the first head, and the last
     * index at or after the last head. Otherwise it scans linearly. With [0,4,8], 5 gives 1 and 9
     * gives 2.
     */
    private int getSectionIndex4Position(int position) {
        if ((position < -1) || (headerPosition == null) || (headerPosition.length == 0)) {
            return -1;
        }
        if (position < headerPosition[0]) {
            return -1;
        }
        if (position >= headerPosition[headerPosition.length - 1]) {
            return headerPosition.length - 1;
        }
        // Hope there aren't a lot of sections...
        for (int i = 0; i < headerPosition.length - 1; i ++) {
            if (position >= headerPosition[i] && position < headerPosition[i + 1]) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns -1 for any section outside headerPosition; callers use that as "no such section".
     */
    private int getPosition4SectionIndex(int section) {
        if ((section < 0) || (section >= headerPosition.length)) {
            return -1;
        }
        return headerPosition[section];
    }

    /**
     * Outer 24dp vertical layout with one horizontal container holding the tagged text. The
     * configure methods read getChildAt(0) and that tag, so this shape must stay.
     */
    public LinearLayout getPinnedHeaderFooterView() {
        LinearLayout header = new LinearLayout(context);
        header.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 24)));
        header.setOrientation(LinearLayout.VERTICAL);

        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(IFHelper.dip2px(context, 20), 0, 0, 0);
        text.setLayoutParams(lp);
        text.setTextSize(12);
        text.setTag(TAG_TEXT_VIEW);

        item.addView(text);
        header.addView(item);

        return header;
    }

    /**
     * Two passes: one counts heads to size the array, the next fills it in ascending order.
     * [H,a,b,H,c] gives [0,3].
     */
    private void updateSectionPosition(List<JSONObject> dataList) {
        if (dataList == null) {
            return;
        }
        int count = 0;
        for (JSONObject f : dataList) {
            if (f.optBoolean("isSectionHead")) {
                count++;
            }
        }
        headerPosition = new int[count];
        int cursor = 0;
        for (int i = 0; i < dataList.size(); i ++) {
            JSONObject f = dataList.get(i);
            if (f.optBoolean("isSectionHead")) {
                headerPosition[cursor ++] = i;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header follows the first visible row. The footer follows the last visible row when
        // the list is longer than what fits, or when the last child reaches the list's bottom.
        if (view instanceof IFPinnedHeaderListView) {
            ((IFPinnedHeaderListView)view).configureHeaderView(firstVisibleItem);

            if (totalItemCount > visibleItemCount) {
                ((IFPinnedHeaderListView)view).configureFooterView(firstVisibleItem + visibleItemCount - 1);
            } else if (visibleItemCount > 0) {
                View lastVisibleChild = view.getChildAt(visibleItemCount - 1);
                if (lastVisibleChild.getBottom() >= view.getBottom()) {
                    ((IFPinnedHeaderListView)view).configureFooterView(firstVisibleItem + visibleItemCount - 1);
                }
            }
        }
    }

    /**
     * position indexes data directly. Selection is toggled on both the entry and the selector icon
     * without notifyDataSetChanged, and section heads are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject itemDate = data.get(position);
        if (itemDate.optBoolean("isSectionHead")) {
            return;
        }
        try {
            View selector = view.findViewWithTag(TAG_ICON_SELECTOR);
            if (itemDate.optBoolean("selected")) {
                selector.setVisibility(View.INVISIBLE);
                itemDate.put("selected", false);
            } else {
                selector.setVisibility(View.VISIBLE);
                itemDate.put("selected", true);
            }
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
    }
}

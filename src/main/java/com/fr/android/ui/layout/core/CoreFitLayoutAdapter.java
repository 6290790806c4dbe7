/*
 * Turns JSON item descriptions, appended through addItemJSON, into list rows that are widgets.
 * getWidget builds each widget lazily through IFWidgetFactory, then initializes it, sizes it from
 * the item's width and height, and caches it by name. getView uses that cache, so each name is
 * built at most once and reused afterwards. choose and cancelChoose move a cached widget into and
 * out of its chosen state and resize it to the view width less 5 dip on each side. How many items
 * are present when a widget is built affects its background and whether choosing resizes it.
 */
package com.fr.android.ui.layout.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fr.android.form.IFFormUIBackgroundPane;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.IFWidgetTouchListener;
import com.fr.android.utils.IFLinkManager;
import com.fr.android.utils.IFWidgetFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * Adapter基础类，主要用于提供ListView中的每个item内容
 * 维护item对应的Widget的缓存
 * <p/>
 * 提供的方法
 * getCount         获取item的个数
 * getItem          获取第i个item的JSONObject
 * GetItemId        获取第i个item的在adapter中的Id，这里统一设置为0
 * getWidgetName4Index  获取第i个item的对应的Widget的名字，可以通过这个字段，在adapter中找到对应的Widget的设定说明
 * getWidgetIndex4String    根据widget的名字，来获取item的序号
 * getView          获取第i个item对应的View视图
 */

public class CoreFitLayoutAdapter extends BaseAdapter {
    private Context context;
    private org.mozilla.javascript.Context jsCx;
    private Scriptable parentScope;
    private String sessionID;
    private int entryInfoID;
    /**
     * Widgets already built, keyed by the exact name passed to getWidget; entries are never
     * removed, so a widget is created once per name and returned on every later request.
     */
    private Map<String, IFWidget> caches = new HashMap<String, IFWidget>();
    /**
     * Item descriptions in adapter order; position i in getView, getItem and getWidgetName4Index
     * indexes this list.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * Receives clickEvent for short taps on enabled widgets that have an editor; when it is null,
     * taps are ignored.
     */
    private IFWidgetTouchListener onTouchListener;

    /**
     * Width available to the list; choose and cancelChoose subtract 5 dip of padding from each
     * side of it.
     */
    private int showWidth;
    private int showHeight;

    public CoreFitLayoutAdapter(Context c, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String sessionID, int entryinfoid, int width, int height, IFWidgetTouchListener onTouchListener){
        this.context = c;
        this.jsCx = jsCx;
        this.parentScope = parentScope;
        this.sessionID = sessionID;
        this.entryInfoID = entryinfoid;
        this.showWidth = width;
        this.showHeight = height;
        this.onTouchListener = onTouchListener;
        this.items.clear();
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public JSONObject getItem(int position) {
        if(position < 0 || position >= this.items.size()){
            return null;
        }
        return this.items.get(position);
    }

    /**
     * Returns the first item whose widgetName matches by IFComparatorUtils.equalsNoCap, or null if
     * none does; with duplicate names the later items are never found.
     */
    private JSONObject getItem(String widgetName) {
        for(int i = 0; i < this.getCount(); i++){
            JSONObject json = this.getItem(i);
            if(json != null && IFComparatorUtils.equalsNoCap(widgetName, json.optString("widgetName"))){
                return json;
            }
        }
        return null;
    }

    /**
     * Every position reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns an empty string when the index is out of range or the item has no widgetName.
     */
    public String getWidgetName4Index(int index) {
        JSONObject json = this.getItem(index);
        if(json != null){
            return json.optString("widgetName");
        }
        return "";
    }
    
    /**
     * Returns 0 when no item matches, which cannot be told apart from a match at the first item.
     */
    private int getWidgetIndex4String(String wn) {
        for(int i = 0; i< this.getCount(); i++){
            JSONObject json = this.getItem(i);
            if(json != null && IFComparatorUtils.equalsNoCap(wn, json.optString("widgetName"))){
                return i;
            }
        }
        return 0;
    }

    /**
     * A recycled convertView is kept only when its widget name equals this position's item name;
     * otherwise the cached or newly built widget for the position replaces it, so a row never
     * shows another item's widget.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Widgets register with the link manager as they are built, paired by index with the names
        // registered up front, so every earlier item is built first.
        for (int i = 0; i < position; i++) {
            this.getWidget(this.getWidgetName4Index(i));
        }
        IFWidget widget = null;
        if (convertView == null) {
            widget = this.getWidget(this.getWidgetName4Index(position));
            convertView = widget;
        } else {
            widget = (IFWidget) convertView;
            if(!IFComparatorUtils.equals(widget.getWidgetName(), this.getItem(position).optString("widgetName"))){
                widget = this.getWidget(this.getWidgetName4Index(position));
                convertView = widget;
            }
        }
        return convertView;
    }

    /**
     * Returns only a widget that getWidget has already built, and null for an item not yet built.
     */
    public View getCacheView(int position) {
        return this.caches.get(this.getWidgetName4Index(position));
    }

    /**
     * A cache hit returns at once. On a miss the item is looked up by name, then the widget is
     * built, initialized, sized, cached and given a tap listener. A null from the factory is not
     * cached, so the next call tries again.
     */
    public IFWidget getWidget(String widgetName) {
        if (this.caches.containsKey(widgetName)) {
            return this.caches.get(widgetName);
        }
        final JSONObject json = this.getItem(widgetName);
        final IFWidget widget = IFWidgetFactory.createWidget(this.context, jsCx, parentScope, json, this.sessionID, this.entryInfoID, true);
        if (widget != null) {
            this.initWidget(widget, json);

            // optInt yields 0 when width or height is missing, so such an item gets a zero-size
            // layout.
            int width = json.optInt("width");
            int height = json.optInt("height");
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, height);
            widget.setLayoutParams(layoutParams);
            this.caches.put(widgetName, widget);

            // Disabled items and widgets without an editor get no tap listener.
            if (!json.optBoolean("disabled") && widget.hasEditor()) {
                widget.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Consuming ACTION_DOWN makes the widget receive the rest of the gesture,
                        // including ACTION_UP.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < 200) {
                            // Only an ACTION_UP within 200 ms of its ACTION_DOWN counts as a
                            // click: a press held 150 ms fires clickEvent, and one held 300 ms
                            // does not.
                            if (CoreFitLayoutAdapter.this.onTouchListener != null) {
                                CoreFitLayoutAdapter.this.onTouchListener.clickEvent(widget, json);
                            }
                        }
                        // Every event after the down is left unconsumed, so other handling still
                        // sees it.
                        return false;
                    }
                });
            }
        }
        return widget;
    }

    public void choose(Context context, String widgetName, ListView listview) {

        IFWidget widget = this.getWidget(widgetName);
        if (widget != null && widget.isSupportChosenState()) {
            widget.makeChosenState();
            // With a single item the widget enters its chosen state but keeps its size.
            if(this.getCount() == 1){
                return;
            }
            //加上padding和边框宽度
            int width = showWidth - IFHelper.dip2px(context, 5) * 2;
            // Example: with showWidth 1080 px and 5 dip converting to 15 px, the width is 1080 -
            // 30 = 1050; the height comes from IFUIHelper.getActiveShowHeight.
            int height = IFUIHelper.getActiveShowHeight(context);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(width,height);
            widget.setLayoutParams(param);
            widget.changeDimenInvalidate(width, height, true, false);
        }
    }

    public void cancelChoose(Context context, String widgetName, IFWidget widget, ListView listview) {

        // For a null widget, a single-item list or a widget without chosen-state support nothing
        // happens, not even cancelChosenState.
        if (widget != null && this.getCount() != 1 && widget.isSupportChosenState()) {
            widget.cancelChosenState();
            //加上padding和边框宽度
            int width = showWidth - IFHelper.dip2px(context, 5) * 2;
            // The height returns to the widget's own non-active height, while the width matches
            // the one used in choose.
            int height = widget.getNoActiveHeight();
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, height);
            widget.setLayoutParams(param);
            widget.changeDimenInvalidate(width, height, false, false);
        }
    }

    /**
     * getItem(String) and setWidgetBackground read the list as it stands when a widget is built,
     * so items added later do not change widgets already cached.
     */
    public void addItemJSON(JSONObject json) {
        this.items.add(json);
    }

    /**
     * Registers the widget with IFLinkManager under the session before anything else, then applies
     * the background, fires afterinit and finally loads default parameter values.
     */
    private void initWidget(IFWidget widget, JSONObject json) {
        IFLinkManager.addWidget(widget, this.sessionID);
        widget.makeChartNoShowTip();
        this.setWidgetBackground(widget, json, json);
        widget.fireEvent("afterinit");
        widget.loadWithDefaultParaInWidget();
    }

    /**
     * widgetInfo's widgetBackground wins over json's. With neither, the widget gets the corners_bg
     * drawable only when the adapter holds more than one item and the widget has no editor and is
     * not plain; otherwise its background is left as it is.
     */
    protected void setWidgetBackground(IFWidget widget, JSONObject json, JSONObject widgetInfo){
        JSONObject widgetBackground = json.optJSONObject("widgetBackground");
        JSONObject WidgetBack = widgetInfo.optJSONObject("widgetBackground");
        if(WidgetBack != null){
            widget.setBackgroundDrawable(new IFFormUIBackgroundPane(WidgetBack));
        } else if(widgetBackground != null){
            widget.setBackgroundDrawable(new IFFormUIBackgroundPane(widgetBackground));
        } else{
            if (this.getCount() > 1 && !widget.hasEditor() && !widget.isPlain()) {
                widget.setBackgroundDrawable(IFResourceUtil.getDrawableById(this.context,"corners_bg"));
            }
        }
    }
}

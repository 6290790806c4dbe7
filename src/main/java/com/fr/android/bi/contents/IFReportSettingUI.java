/*
 * Builds a settings panel for a report widget: a preview image with an order toggle button on top,
 * and below it a drag-sortable list of the widget's dimension and target fields grouped into
 * titled sections. The constructor picks a per-type title map from the widget's "type", then
 * creates the views, lays them out and wires the toggle, in that order. prepareFieldInfo turns the
 * options' "fieldInfo" into flat section-head and field nodes for the list adapter. getFieldInfo
 * reads the adapter back into per-section arrays of selected field names.
 */
package com.fr.android.bi.contents;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.parameter.ui.uitools.IFDragSortListView;
import com.fr.android.parameter.ui.uitools.IFDragSortListViewAdapter;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFReportSettingUI extends LinearLayout {
    protected LinearLayout orderButton;
    protected ImageView orderIcon;
    protected ImageView orderingIcon;
    protected ImageView previewImage;
    protected IFDragSortListView fieldView;
    protected IFDragSortListViewAdapter fieldAdapter;
    protected JSONObject options;
    /**
     * Title map for this instance's widget type. Its keys are section names used as list sections,
     * plus "preview_image", whose value is a drawable resource name rather than display text.
     */
    protected Map<String, String> fieldTitleMap = new HashMap<String, String>();
    /**
     * Shared by all instances and filled once in the static block, keyed by the integer widget
     * type read from options; a type with no entry gets no panel content.
     */
    protected static Map<Integer, Map<String, String>> fieldTitleMaps = new HashMap<Integer, Map<String, String>>();

    static {
        // 0:表格
        Map<String, String> fieldTitleMap = new HashMap<String, String>();
        // Titles are fetched once when the class loads and stored as plain strings, so every later
        // panel reuses those same strings.
        fieldTitleMap.put("xDimension", IFInternationalUtil.getString("fr_bi_row_header"));
        fieldTitleMap.put("yDimension", IFInternationalUtil.getString("fr_bi_column_header"));
        fieldTitleMap.put("xTargets", IFInternationalUtil.getString("fr_bi_target"));
        fieldTitleMap.put("preview_image", "fr_preview_table");
        fieldTitleMaps.put(0, fieldTitleMap);

        // 6:柱状图
        fieldTitleMap = new HashMap<String, String>();
        fieldTitleMap.put("xDimension", IFInternationalUtil.getString("fr_bi_category"));
        fieldTitleMap.put("yDimension", IFInternationalUtil.getString("fr_bi_series"));
        fieldTitleMap.put("xTargets", IFInternationalUtil.getString("fr_bi_left_value_axis"));
        fieldTitleMap.put("yTargets", IFInternationalUtil.getString("fr_bi_right_value_axis"));
        fieldTitleMap.put("preview_image", "fr_preview_column_bar");
        fieldTitleMaps.put(6, fieldTitleMap);
        // 2:条形图
        fieldTitleMap = new HashMap<String, String>();
        fieldTitleMap.put("xDimension", IFInternationalUtil.getString("fr_bi_category"));
        fieldTitleMap.put("yDimension", IFInternationalUtil.getString("fr_bi_series"));
        fieldTitleMap.put("xTargets", IFInternationalUtil.getString("fr_bi_target"));
        fieldTitleMap.put("preview_image", "fr_preview_bar");
        fieldTitleMaps.put(2, fieldTitleMap);
        // 3:堆积柱形图
        fieldTitleMap = new HashMap<String, String>();
        fieldTitleMap.put("xDimension", IFInternationalUtil.getString("fr_bi_category"));
        fieldTitleMap.put("yDimension", IFInternationalUtil.getString("fr_bi_series"));
        fieldTitleMap.put("xTargets", IFInternationalUtil.getString("fr_bi_target"));
        fieldTitleMap.put("preview_image", "fr_preview_stacked_bar");
        fieldTitleMaps.put(3, fieldTitleMap);
        // 9:环形图
        fieldTitleMap = new HashMap<String, String>();
        fieldTitleMap.put("xDimension", IFInternationalUtil.getString("fr_bi_category"));
        fieldTitleMap.put("yDimension", IFInternationalUtil.getString("fr_bi_series"));
        fieldTitleMap.put("xTargets", IFInternationalUtil.getString("fr_bi_target"));
        fieldTitleMap.put("preview_image", "fr_preview_donut");
        fieldTitleMaps.put(9, fieldTitleMap);
        // 12:雷达图
        fieldTitleMap = new HashMap<String, String>();
        fieldTitleMap.put("xDimension", IFInternationalUtil.getString("fr_bi_category"));
        fieldTitleMap.put("yDimension", IFInternationalUtil.getString("fr_bi_series"));
        fieldTitleMap.put("xTargets", IFInternationalUtil.getString("fr_bi_target"));
        fieldTitleMap.put("preview_image", "fr_preview_radar");
        fieldTitleMaps.put(12, fieldTitleMap);
        // 4:饼图
        fieldTitleMap = new HashMap<String, String>();
        // Types with no "yDimension" or "yTargets" key, like this one, get no such section,
        // because prepareFieldInfo only builds sections whose key is present in the map.
        fieldTitleMap.put("xDimension", IFInternationalUtil.getString("fr_bi_category"));
        fieldTitleMap.put("xTargets", IFInternationalUtil.getString("fr_bi_target"));
        fieldTitleMap.put("preview_image", "fr_preview_pie");
        fieldTitleMaps.put(4, fieldTitleMap);
        // 5:仪表盘
        fieldTitleMap = new HashMap<String, String>();
        fieldTitleMap.put("xDimension", IFInternationalUtil.getString("fr_bi_category"));
        fieldTitleMap.put("xTargets", IFInternationalUtil.getString("fr_bi_target"));
        fieldTitleMap.put("preview_image", "fr_preview_meter");
        fieldTitleMaps.put(5, fieldTitleMap);
        // 7:地图
        fieldTitleMap = new HashMap<String, String>();
        fieldTitleMap.put("xDimension", IFInternationalUtil.getString("fr_bi_region_name"));
        fieldTitleMap.put("xTargets", IFInternationalUtil.getString("fr_bi_target"));
        fieldTitleMap.put("preview_image", "fr_preview_map");
        fieldTitleMaps.put(7, fieldTitleMap);
        // 10:气泡图
        fieldTitleMap = new HashMap<String, String>();
        // Bubble is the only type with "zTargets", which gives it a third target section after the
        // x and y ones. The put order here does not matter: sections are always built in the fixed
        // order used by prepareFieldInfo.
        fieldTitleMap.put("xDimension", IFInternationalUtil.getString("fr_bi_category"));
        fieldTitleMap.put("yTargets", IFInternationalUtil.getString("fr_bi_y_value"));
        fieldTitleMap.put("xTargets", IFInternationalUtil.getString("fr_bi_x_value"));
        fieldTitleMap.put("zTargets", IFInternationalUtil.getString("fr_bi_bubble_size"));
        fieldTitleMap.put("preview_image", "fr_preview_bubble");
        fieldTitleMaps.put(10, fieldTitleMap);
        // 11:散点图
        fieldTitleMap = new HashMap<String, String>();
        fieldTitleMap.put("xDimension", IFInternationalUtil.getString("fr_bi_category"));
        fieldTitleMap.put("yTargets", IFInternationalUtil.getString("fr_bi_y_value"));
        fieldTitleMap.put("xTargets", IFInternationalUtil.getString("fr_bi_x_value"));
        fieldTitleMap.put("preview_image", "fr_preview_xy_scatter");
        fieldTitleMaps.put(11, fieldTitleMap);
    }

    public IFReportSettingUI(Context context, JSONObject options) {
        super(context);
        // With null options, or with a type that has no map, the constructor returns before any
        // child view exists. The layout stays empty, the view fields stay null, and getFieldInfo
        // returns an empty object because fieldAdapter is null.
        if (options == null) {
            return;
        }
        this.options = options;
        int widgetType = options.optInt("type");
        fieldTitleMap = fieldTitleMaps.get(widgetType);
        if (fieldTitleMap == null) {
            return;
        }
        // Order matters: initLayout adds orderButton, previewImage and fieldView, which initWidget
        // creates, and initClickListener attaches to orderButton.
        initWidget(context);
        initLayout(context);
        initClickListener();
    }

    protected void initWidget(Context context) {
        previewImage = new ImageView(context);
        previewImage.setBackgroundColor(Color.WHITE);
        // RelativeLayout params because previewImage sits inside the RelativeLayout head view;
        // subclasses may replace them to suit a different parent.
        previewImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        previewImage.setImageResource(IFResourceUtil.getDrawableId(getContext(), fieldTitleMap.get("preview_image")));
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);

        orderButton = new LinearLayout(context);
        orderButton.setOrientation(VERTICAL);
        // Pins the button to the bottom-right corner of the head view, drawn over the preview
        // because it is added after it.
        RelativeLayout.LayoutParams orderButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        orderButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        orderButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        orderButton.setLayoutParams(orderButtonLayoutParams);

        orderIcon = new ImageView(context);
        orderIcon.setImageResource(IFResourceUtil.getDrawableId(context, "fr_icon_order"));
        orderIcon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Initial icon state matches the list starting outside drag mode, which is set below; the
        // click listener keeps the two icons opposite.
        orderIcon.setVisibility(VISIBLE);

        orderingIcon = new ImageView(context);
        orderingIcon.setImageResource(IFResourceUtil.getDrawableId(context, "fr_icon_ordering"));
        orderingIcon.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        orderingIcon.setVisibility(GONE);

        fieldView = new IFDragSortListView(getContext());
        fieldView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The adapter is kept in fieldAdapter so getFieldInfo can later read the list's current,
        // possibly reordered, items.
        IFDragSortListViewAdapter adapter = new IFDragSortListViewAdapter(getContext(), prepareFieldInfo(options));
        fieldAdapter = adapter;

        fieldView.setPinnedHeaderView(adapter.getPinnedHeaderFooterView());
        fieldView.setAdapter(adapter);
        fieldView.setLevel(0);
        // The same adapter also serves as the scroll and item-click listener and supplies the
        // pinned header view.
        fieldView.setOnScrollListener(adapter);
        fieldView.setOnItemClickListener(adapter);
        fieldView.setDragMode(false);
    }

    protected void initLayout(Context context) {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        RelativeLayout headView = new RelativeLayout(context);
        // The head view is 104 dp tall, with 13 dp side padding and 8 dp top and bottom padding,
        // each converted to pixels for the screen density.
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 104)));
        int leftRight = IFHelper.dip2px(context, 13);
        int topBottom = IFHelper.dip2px(context, 8);
        headView.setPadding(leftRight, topBottom, leftRight, topBottom);

        orderButton.addView(orderIcon);
        orderButton.addView(orderingIcon);

        headView.addView(previewImage);
        headView.addView(orderButton);

        addView(headView);
        addView(fieldView);
    }

    private void initClickListener() {
        orderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the list's drag mode and swaps the icons, so orderingIcon shows
                // only while dragging is on.
                if (fieldView.isInDragMode()) {
                    fieldView.setDragMode(false);
                    orderIcon.setVisibility(VISIBLE);
                    orderingIcon.setVisibility(GONE);
                } else {
                    fieldView.setDragMode(true);
                    orderIcon.setVisibility(GONE);
                    orderingIcon.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * 设置后的维度和指标: 每区选中的字段, 按列表中 (拖动后) 的顺序, 如 {xDimension:["a"], xTargets:["c","b"]}.
     * Every section the list shows is present, possibly empty.
     */
    public JSONObject getFieldInfo() {
        JSONObject fieldInfo = new JSONObject();
        if (fieldAdapter == null) {
            return fieldInfo;
        }
        try {
            for (int i = 0; i < fieldAdapter.getCount(); i++) {
                JSONObject item = fieldAdapter.getItem(i);
                String sectionName = item.optString("sectionName");
                // An array is created the first time a section name appears, which happens at its
                // head node. A section with no selected fields therefore still appears, with an
                // empty array.
                if (!fieldInfo.has(sectionName)) {
                    fieldInfo.put(sectionName, new JSONArray());
                }
                // Head nodes only contribute the section key, and fields count only while flagged
                // selected. For example, the items head xTargets, c (selected), b (unselected)
                // yield xTargets:["c"].
                if (!item.optBoolean("isSectionHead") && item.optBoolean("selected")) {
                    fieldInfo.optJSONArray(sectionName).put(item.optString("name"));
                }
            }
        } catch (JSONException e) {
            // On a JSONException the error is logged and the fields gathered so far are returned.
            IFLogger.error(e.getMessage());
        }
        return fieldInfo;
    }

    private JSONArray prepareFieldInfo(JSONObject options) {
        JSONArray fieldArray = new JSONArray();
        // Without a "fieldInfo" object the list gets no nodes at all, not even section heads.
        JSONObject widgetDimsAndTargets = options.optJSONObject("fieldInfo");
        if (widgetDimsAndTargets != null) {
            // Sections are emitted in this fixed order, whatever order the type's map holds them
            // in. Dimension sections are flagged true and target sections false; for example, pie
            // (type 4) yields an xDimension section followed by an xTargets section.
            if (fieldTitleMap.containsKey("xDimension")) {
                createSection(widgetDimsAndTargets, "xDimension", true, fieldArray);
            }
            if (fieldTitleMap.containsKey("yDimension")) {
                createSection(widgetDimsAndTargets, "yDimension", true, fieldArray);
            }
            if (fieldTitleMap.containsKey("xTargets")) {
                createSection(widgetDimsAndTargets, "xTargets", false, fieldArray);
            }
            if (fieldTitleMap.containsKey("yTargets")) {
                createSection(widgetDimsAndTargets, "yTargets", false, fieldArray);
            }
            if (fieldTitleMap.containsKey("zTargets")) {
                createSection(widgetDimsAndTargets, "zTargets", false, fieldArray);
            }
        }
        return fieldArray;
    }

    private void createSection(JSONObject config, String sectionName, boolean isDimension, JSONArray fieldArray) {
        // The head node's name is the section's localized title, and the head starts unselected.
        // Each configured field follows it as a selected node, so every field listed in options
        // starts selected; if the section's array is missing, only the head is added.
        JSONObject head = createSectionNode(fieldTitleMap.get(sectionName), sectionName, true, isDimension, false);
        fieldArray.put(head);
        JSONArray fields = config.optJSONArray(sectionName);
        if (fields != null) {
            int length = fields.length();
            for (int i = 0; i < length; i++) {
                String filedName = fields.optString(i);
                fieldArray.put(createSectionNode(filedName, sectionName, false, isDimension, true));
            }
        }
    }

    private JSONObject createSectionNode(
            String nodeName,
            String sectionName,
            boolean isSectionHead,
            boolean isDimension,
            boolean selected) {
        JSONObject node = new JSONObject();
        try {
            node.put("name", nodeName);
            node.put("sectionName", sectionName);
            node.put("isSectionHead", isSectionHead);
            node.put("isDimension", isDimension);
            node.put("selected", selected);
        } catch (JSONException e) {
            // On a JSONException the node is returned holding only the keys set before the
            // failure.
            IFLogger.error(e.getMessage());
        }
        return node;
    }
}

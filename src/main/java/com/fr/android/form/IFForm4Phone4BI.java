/*
 * Replaces the parent's item layouts with BI groups. It first runs the parent initLayout on a
 * frame whose items array is empty, which builds the title bar, refresh area and toolbar but no
 * layouts. It then reads the real items itself. For each item's "el", a BIWidgetGrouper splits the
 * widgets into groups, and each group becomes one IFFitLayout4Phone4BI of equal weight in main.
 * newLayout ends up as the last group built, so refreshes and bubble jumps go to that group.
 */
package com.fr.android.form;

import android.content.Context;
import android.widget.LinearLayout;

import com.fr.android.bi.model.BIWidgetGrouper;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.layout.IFFitLayout4Phone4BI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 表单-手机竖屏-BI: 标题栏、工具栏与气泡同 IFForm4Phone; 组件按配置 (el 的 widget、detail) 用 BIWidgetGrouper
 * 分组, 每组 (一个组件和随它联动的组件) 是一个 IFFitLayout4Phone4BI, 各组上下排列
 */
public class IFForm4Phone4BI extends IFForm4Phone {

    public IFForm4Phone4BI(Context context, org.mozilla.javascript.Context cx, Scriptable parentScope, String uiTitle,
                           JSONObject data, String sessionID, boolean isFavourite, int entryinfoid,
                           int showWidth, int showHeight) {
        super(context, cx, parentScope, uiTitle, data, sessionID, isFavourite, entryinfoid, showWidth, showHeight);
    }

    @Override
    protected void initLayout(Context context, JSONObject data) {
        // 标题栏、可下拉刷新的区域和工具栏照旧, 组件在下面放进 main
        JSONObject frame = new JSONObject();
        try {
            // On failure the error is only logged, and the frame is passed on without items.
            frame.put("items", new JSONArray());
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
        // The frame's items array is empty, so the parent's loop runs zero times and shows no
        // error.
        super.initLayout(context, frame);

        JSONArray items = data.optJSONArray("items");
        if (items == null) {
            // On this error main stays empty while the frame built above remains.
            showErrorMessage(ERROR_DATA_EMPTY);
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            // Entries that are not objects or have no "el" are skipped, and the loop goes on to
            // the next entry.
            JSONObject el = items.optJSONObject(i) == null ? null : items.optJSONObject(i).optJSONObject("el");
            if (el == null) {
                continue;
            }
            BIWidgetGrouper grouper = new BIWidgetGrouper(el);
            if (grouper.getGroups() == null) {
                continue;
            }
            // Each group index selects both the group's widget JSON and its data models.
            for (int group = 0; group < grouper.getGroups().size(); group++) {
                try {
                    IFFitLayout4Phone4BI layout = new IFFitLayout4Phone4BI(context, jsCx, parentScope,
                            grouper.getGroupWidgetJson(group), grouper.getWidgetDataModels(group), sessionID,
                            entryinfoid, showWidth, showHeight);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                    layout.setHandler(this);
                    main.addView(layout);
                    newLayout = layout;
                } catch (Exception e) {
                    IFLogger.error(e.getMessage());
                }
            }
        }
    }
}

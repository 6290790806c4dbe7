/*
 * Reuses the tree combo box editor with a CoreTreeEditor4BI that joins paths with ";" and
 * reformats the result. Unless returnFullPath is set, getValue turns the path list into nested
 * JSON and getRealValue returns that same JSON.
 */
package com.fr.android.parameter.ui.widget;

import android.content.Context;

import com.fr.android.parameter.ui.widget.core.CoreTreeEditor;
import com.fr.android.parameter.ui.widget.core.CoreTreeEditor4BI;
import com.fr.android.parameter.utils.IFParaEditListener;
import com.fr.android.stable.IFLogger;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * BI的下拉树编辑器, 值为所选节点的完整路径(按最高的完整选中节点合并), 如 "East,Plums;West";
 * BI筛选界面中 (不要 returnFullPath) 值为控件的树形JSON, 如 {"East":{"Plums":{}},"West":{}}
 */
public class IFParaTreeComboBox4BIEditor extends IFParaTreeComboBoxEditor {

    /**
     * @param multiChoice 是否多选
     */
    public IFParaTreeComboBox4BIEditor(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject options,
                                       String sessionID, IFParaEditListener editListener, boolean multiChoice) {
        super(context, jsCx, scope, options, sessionID, editListener, multiChoice);
    }

    @Override
    protected CoreTreeEditor createTreeEditor(Context context) {
        // Called from the superclass constructor; the instance initializer sets the inherited
        // delimiter before the editor is used.
        return new CoreTreeEditor4BI(context) {
            {
                // 路径之间用 ";" 分隔, 路径中的节点用 "," (BIStatisticsControl 的树形值同样如此)
                delimiter = ";";
            }
        };
    }

    /**
     * IFParameter4BIBase 只接受JSON, BIStatisticsControl 把 {节点: {子节点: ..}} 转成控件的树形值;
     * 未改动时的原值 (筛选界面给的JSON) 照旧返回
     */
    @Override
    public String getValue() {
        String paths = super.getValue();
        if (options.optBoolean("returnFullPath") || paths.startsWith("{")) {
            return paths;
        }
        JSONObject tree = new JSONObject();
        try {
            // Each ";" part is a path and each "," part is one level. Empty names are skipped, so
            // an empty selection gives {} and "East,Plums;East" merges into {"East":{"Plums":{}}}.
            for (String path : paths.split(";")) {
                JSONObject node = tree;
                for (String name : path.split(",")) {
                    if (name.length() > 0) {
                        // Reuses an existing node so that paths sharing a prefix merge into one
                        // branch.
                        if (!node.has(name)) {
                            node.put(name, new JSONObject());
                        }
                        node = node.getJSONObject(name);
                    }
                }
            }
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return tree.toString();
    }

    @Override
    public String getRealValue() {
        // With returnFullPath the base tree's real value is submitted; otherwise the nested JSON
        // is.
        return options.optBoolean("returnFullPath") ? super.getRealValue() : getValue();
    }
}

/*
 * Edits a numeric range with a CoreNumberRangeEditor built from the min, max, closemin and
 * closemax keys of the widget value. getRealValue returns those same four keys, read back from the
 * editor, as JSON text. getValue turns them into a label through IFNumberRangeParameterConverter.
 */
package com.fr.android.parameter.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.convert.IFNumberRangeParameterConverter;
import com.fr.android.parameter.ui.widget.core.CoreNumberRangeEditor;
import com.fr.android.parameter.utils.IFParaEditListener;
import com.fr.android.stable.IFLogger;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 数值区间的编辑器, 值为 {min, max, closemin, closemax}
 */
public class IFParaNumberRangeEditor extends IFParaBaseEditor {

    private CoreNumberRangeEditor rangeEditor;

    public IFParaNumberRangeEditor(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject options,
                                   String sessionID, IFParaEditListener editListener) {
        super(context, jsCx, scope, options, sessionID, editListener);
        // A missing or unparseable value yields an empty object, so both bounds start empty and
        // open, since optString gives "" and optBoolean gives false.
        JSONObject value = readValue();
        rangeEditor = new CoreNumberRangeEditor(context, value.optString("min"), value.optString("max"),
                value.optBoolean("closemin"), value.optBoolean("closemax"));
        rangeEditor.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rangeEditor.setEditListener(new IFParaEditListener() {
            @Override
            public void onValueEdited() {
                doWhenEdited();
            }
        });
        addView(rangeEditor);
    }

    /**
     * value 可能是对象, 也可能是对象的文本
     */
    private JSONObject readValue() {
        JSONObject value = options.optJSONObject("value");
        if (value == null && IFStringUtils.isNotEmpty(options.optString("value"))) {
            try {
                value = new JSONObject(options.optString("value"));
            } catch (JSONException e) {
                // Bad value text is only logged, and readValue then returns an empty object.
                IFLogger.error(e.getMessage());
            }
        }
        return value == null ? new JSONObject() : value;
    }

    /**
     * 显示值: 两个边界的文本, 如 30<值<130
     */
    @Override
    public String getValue() {
        return new IFNumberRangeParameterConverter().convertValue4Label(getRangeValue());
    }

    /**
     * Built fresh on each call from the editor's current inputs and bound symbols.
     */
    private JSONObject getRangeValue() {
        JSONObject value = new JSONObject();
        try {
            value.put("min", rangeEditor.getLeftEditorValue());
            value.put("max", rangeEditor.getRightEditorValue());
            value.put("closemin", rangeEditor.getLeftSymbol());
            value.put("closemax", rangeEditor.getRightSymbol());
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return value;
    }

    @Override
    public String getRealValue() {
        return getRangeValue().toString();
    }

    @Override
    public void clean() {
        // Only the two numbers are cleared; the bound symbols keep their state and no edit is
        // reported.
        rangeEditor.setLeftEditorValue("");
        rangeEditor.setRightEditorValue("");
    }

    @Override
    public void hideKeyboard() {
        // Delegates to the range editor, which owns the text inputs.
        rangeEditor.hideKeyboard();
    }
}

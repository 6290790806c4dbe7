/*
 * Wraps a CoreDateEditor4BI whose mode and format come from the widget type: range mode for date
 * ranges, quarter mode for year-quarter, and single mode otherwise. The constructor labels the
 * inputs and loads the starting value, as epoch milliseconds or date text for datetime widgets and
 * as year/month/day JSON for every other type. It then forwards edits to doWhenEdited. getValue
 * and getRealValue return the same string.
 */
package com.fr.android.parameter.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.ui.widget.core.CoreDateEditor4BI;
import com.fr.android.parameter.utils.IFParaEditListener;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFLogger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 日期控件的编辑器。报表和表单的日期按 format(默认 yyyy-MM-dd)显示和返回;
 * BI 的年、年月、日期、年季度、日期区间返回 JSON 值。
 */
public class IFParaDateEditor extends IFParaBaseEditor {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    private CoreDateEditor4BI dateEditor;
    /**
     * True for every type except "datetime", so BI types and any unknown type both read and
     * produce JSON values.
     */
    private boolean jsonValue;

    public IFParaDateEditor(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject options,
                            String sessionID, IFParaEditListener editListener) {
        super(context, jsCx, scope, options, sessionID, editListener);
        String type = getType();
        jsonValue = !IFComparatorUtils.equals("datetime", type);
        int mode = CoreDateEditor4BI.EDITOR_MODE_SINGLE;
        // Types not matched below, including datetime, keep the widget's own format, which
        // defaults to yyyy-MM-dd.
        String format = this.options.optString("format", DEFAULT_FORMAT);
        if (IFComparatorUtils.equals(IFConstants.BI_WIDGET_DATE_RANGE, type)) {
            mode = CoreDateEditor4BI.EDITOR_MODE_RANGE;
            format = DEFAULT_FORMAT;
        } else if (IFComparatorUtils.equals(IFConstants.BI_WIDGET_YEAR_QUARTER, type)) {
            mode = CoreDateEditor4BI.EDITOR_MODE_QUARTER;
            format = "yyyy-Q";
        } else if (IFComparatorUtils.equals(IFConstants.BI_WIDGET_YEAR, type)) {
            format = "yyyy";
        } else if (IFComparatorUtils.equals(IFConstants.BI_WIDGET_YEAR_MONTH, type)) {
            format = "yyyy-MM";
        } else if (IFComparatorUtils.equals(IFConstants.BI_WIDGET_DATE, type)) {
            format = DEFAULT_FORMAT;
        }
        dateEditor = new CoreDateEditor4BI(context, mode);
        dateEditor.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dateEditor.setFormat(format);
        // Range mode gets start and end labels for its two inputs, and every other mode labels its
        // single input as the value.
        if (mode == CoreDateEditor4BI.EDITOR_MODE_RANGE) {
            dateEditor.setFirstEditorName(IFInternationalUtil.getString(context, "fr_para_date_start"));
            dateEditor.setSecondEditorLabel(IFInternationalUtil.getString(context, "fr_para_date_end"));
        } else {
            dateEditor.setFirstEditorName(IFInternationalUtil.getString(context, "fr_parameter_value"));
        }
        if (jsonValue) {
            initJSONValue(mode);
        } else {
            initDateValue(format);
        }
        dateEditor.setWaterMark(this.options.optString("watermark"));
        dateEditor.setEditListener(new IFParaEditListener() {
            @Override
            public void onValueEdited() {
                doWhenEdited();
            }
        });
        addView(dateEditor);
    }

    /**
     * 值为 {"date_milliseconds": ms}, 或按 format 写的日期文本
     */
    private void initDateValue(String format) {
        JSONObject valueObject = options.optJSONObject("value");
        String text = options.optString("value");
        if (valueObject != null) {
            // A missing or empty date_milliseconds leaves the editor unset instead of setting it
            // to 0.
            if (IFStringUtils.isNotEmpty(valueObject.optString("date_milliseconds"))) {
                dateEditor.setFirstDateValue(valueObject.optLong("date_milliseconds"));
            }
        } else if (IFStringUtils.isNotBlank(text)) {
            // Tries the widget format first and falls back to the one-argument parser for text
            // written some other way; text that neither parser accepts is dropped.
            Date date = IFUIHelper.parseDate(text, format);
            if (date == null) {
                date = IFUIHelper.parseDate(text);
            }
            if (date != null) {
                dateEditor.setFirstDateValue(date.getTime());
            }
        }
    }

    private void initJSONValue(int mode) {
        JSONObject value = options.optJSONObject("value");
        // The value may arrive as a JSON object or as its text; unparseable text is only logged
        // and leaves the editor empty.
        if (value == null && IFStringUtils.isNotEmpty(options.optString("value"))) {
            try {
                value = new JSONObject(options.optString("value"));
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
        if (value == null || value.length() == 0) {
            return;
        }
        // Range values hold start and end objects, each set with quarter 0; a side that is missing
        // is left unset.
        if (mode == CoreDateEditor4BI.EDITOR_MODE_RANGE) {
            JSONObject start = value.optJSONObject("start");
            JSONObject end = value.optJSONObject("end");
            if (start != null) {
                dateEditor.setFirstDateValue(start.optInt("year"), start.optInt("month"), start.optInt("day"), 0);
            }
            if (end != null) {
                dateEditor.setSecondDateValue(end.optInt("year"), end.optInt("month"), end.optInt("day"), 0);
            }
        } else {
            // Missing keys read as 0 through optInt, so a year-only value sets month, day and
            // quarter to 0.
            dateEditor.setFirstDateValue(value.optInt("year"), value.optInt("month"), value.optInt("day"), value.optInt("quarter"));
        }
    }

    @Override
    public String getValue() {
        // JSON mode serializes the editor's JSON value, and datetime mode returns the formatted
        // text.
        return jsonValue ? dateEditor.getValueJSON().toString() : dateEditor.getValue();
    }

    @Override
    public String getRealValue() {
        return getValue();
    }

    @Override
    public void clean() {
        // Notifies the listener after the reset so that callers see the cleared value as an edit.
        dateEditor.reset();
        doWhenEdited();
    }
}

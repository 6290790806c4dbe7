/*
 * Renders a date widget as a phone or pad date attacher whose text is the widget's value, turning
 * a millisecond timestamp into a formatted date first. createRenderer builds the view once and
 * sets its hint and first text. initialValue overrides the parent to handle the
 * {"date_milliseconds": ms} form and passes every other value to the parent's rule. setText and
 * getText go straight to the attacher and need createRenderer to have run.
 */
package com.fr.android.form.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.widgetattach.IFAbsFormParaWidgetAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaDateTimeAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaDateTimeAttacher4Pad;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 日期控件: 值为 {"date_milliseconds": ms} 时按控件的 format (默认 yyyy-MM-dd) 显示
 */
public class IFDateTimeField extends IFValueWidget {

    /**
     * Pattern used when the options carry no "format" or an empty one.
     */
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    private IFAbsFormParaWidgetAttacher dateBox;

    public IFDateTimeField(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject options) {
        if (dateBox == null) {
            if (usePadLayoutView()) {
                dateBox = new IFFormParaDateTimeAttacher4Pad(context);
            } else {
                dateBox = new IFFormParaDateTimeAttacher(context);
            }
            dateBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dateBox.setHint(options.optString("watermark"));
            value = initialValue(options);
            // The value is shown as it is, with no mapping to a data text, so the formatted date
            // string is both the real and the shown value.
            dateBox.setValue(value);
        }
        return dateBox;
    }

    /**
     * A {"date_milliseconds": ms} value becomes the formatted date; other values stay as they are.
     */
    @Override
    protected String initialValue(JSONObject options) {
        JSONObject dateObject = options.optJSONObject("value");
        if (dateObject != null && dateObject.has("date_milliseconds")) {
            String format = options.optString("format");
            // Formatting uses the device's default locale and time zone; e.g. 86400000 ms with no
            // format gives 1970-01-02 in a UTC zone but 1970-01-01 in a zone west of UTC.
            SimpleDateFormat dateFormat = new SimpleDateFormat(IFStringUtils.isEmpty(format) ? DEFAULT_FORMAT : format, Locale.getDefault());
            // optLong gives 0 when the entry is not a number, which formats as the epoch day.
            return dateFormat.format(new Date(dateObject.optLong("date_milliseconds")));
        }
        return super.initialValue(options);
    }

    @Override
    public void setText(String text) {
        dateBox.setValue(text);
    }

    @Override
    public String getText() {
        return dateBox.getValue();
    }

    @Override
    public boolean hasEditor() {
        return true;
    }
}

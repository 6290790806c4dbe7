package com.fr.android.utils;

import android.content.Context;

import com.fr.android.bi.model.IFBIWidgetDataModel;
import com.fr.android.bi.widget.BITableWidget;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.IFWidget;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * Maps a widget "type" of the form JSON to the IFWidget subclass built for it, like
 * IFLayoutFactory does for layouts. Classes are registered by name and loaded when first used, so
 * the form keeps working with the widget kinds that are present.
 */
public class IFWidgetFactory {

    private static final String CHART = "chartwidget";
    private static final String CHART_BI = "chartwidget4bi";
    private static final String REPORT = "elementcase";

    private static Map<String, String> widgetMaps = new HashMap<String, String>();
    private static Map<String, String> biWidgetMaps = new HashMap<String, String>();

    static {
        //注册默认控件
        widgetMaps.put("label", "com.fr.android.form.widget.IFLabel");
        widgetMaps.put("text", "com.fr.android.form.widget.IFTextField");
        widgetMaps.put("textarea", "com.fr.android.form.widget.IFTextField");
        widgetMaps.put("password", "com.fr.android.form.widget.IFTextField");
        widgetMaps.put("number", "com.fr.android.form.widget.IFTextField");
        widgetMaps.put("datetime", "com.fr.android.form.widget.IFDateTimeField");
        widgetMaps.put("combo", "com.fr.android.form.widget.IFComboBox");
        widgetMaps.put("combocheckbox", "com.fr.android.form.widget.IFComboBox");
        widgetMaps.put("tagcombobox", "com.fr.android.form.widget.IFComboBox");
        widgetMaps.put("treecombobox", "com.fr.android.form.widget.IFComboBox");
        widgetMaps.put("radiogroup", "com.fr.android.form.widget.IFToggleGroup");
        widgetMaps.put("checkboxgroup", "com.fr.android.form.widget.IFToggleGroup");
        widgetMaps.put("checkbox", "com.fr.android.form.widget.IFCheckBox");
        widgetMaps.put("button", "com.fr.android.form.widget.IFButton");
        widgetMaps.put("freebutton", "com.fr.android.form.widget.IFButton");
        widgetMaps.put("scan", "com.fr.android.ui.IFScan");
        widgetMaps.put("iframe", "com.fr.android.ui.IFWebPageLoader");
        widgetMaps.put("image", "com.fr.android.ui.IFImagePicker");
        widgetMaps.put(CHART, "com.fr.android.ui.IFChart");
        widgetMaps.put(REPORT, "com.fr.android.form.widget.IFReportWidget");

        biWidgetMaps.put(CHART_BI, "com.fr.android.ui.IFChart4BI");
    }

    /**
     * Builds the widget for options "type". An unregistered type, a class that is not there or a
     * constructor that throws gives null, which every layout skips.
     */
    public static IFWidget createWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope,
                                        JSONObject options, String sessionID, int entryInfoID, boolean appRelayout) {
        if (options != null && biWidgetMaps.containsKey(options.optString("type"))) {
            return createWidget4BI(context, jsCx, parentScope, options, new IFBIWidgetDataModel(options), sessionID,
                    entryInfoID, appRelayout);
        }
        Class<? extends IFWidget> widgetClass = getWidgetClass(widgetMaps, options);
        if (widgetClass == null) {
            return null;
        }
        try {
            Constructor<? extends IFWidget> c = widgetClass.getConstructor(Context.class, org.mozilla.javascript.Context.class,
                    Scriptable.class, JSONObject.class, String.class, int.class, boolean.class);
            return c.newInstance(context, jsCx, parentScope, options, sessionID, entryInfoID, appRelayout);
        } catch (Exception e) {
            IFLogger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * BI widgets also take their data model; a model that is not a chart gives a table. Types
     * without a BI widget are built as ordinary form widgets.
     */
    public static IFWidget createWidget4BI(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope,
                                           JSONObject options, IFBIWidgetDataModel dataModel, String sessionID,
                                           int entryInfoID, boolean appRelayout) {
        if (dataModel != null && !dataModel.isChart()) {
            // 表格、明细表: 模型的配置 (toJSONObject) 只有图表带 type
            return new BITableWidget(context, jsCx, parentScope, options, dataModel, sessionID, entryInfoID, appRelayout);
        }
        if (options == null || !biWidgetMaps.containsKey(options.optString("type"))) {
            return createWidget(context, jsCx, parentScope, options, sessionID, entryInfoID, appRelayout);
        }
        Class<? extends IFWidget> widgetClass = getWidgetClass(biWidgetMaps, options);
        if (widgetClass == null) {
            return null;
        }
        try {
            Constructor<? extends IFWidget> c = widgetClass.getConstructor(Context.class, org.mozilla.javascript.Context.class,
                    Scriptable.class, JSONObject.class, IFBIWidgetDataModel.class, String.class, int.class, boolean.class);
            return c.newInstance(context, jsCx, parentScope, options, dataModel, sessionID, entryInfoID, appRelayout);
        } catch (Exception e) {
            IFLogger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 图表和报表块可以全屏显示
     */
    public static boolean canFullScreen(String type) {
        return IFStringUtils.equals(type, CHART) || IFStringUtils.equals(type, CHART_BI) || IFStringUtils.equals(type, REPORT);
    }

    /**
     * A widget is supported when its type is registered.
     */
    public static boolean supportWidget(JSONObject options) {
        return options != null && (widgetMaps.containsKey(options.optString("type"))
                || biWidgetMaps.containsKey(options.optString("type")));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends IFWidget> getWidgetClass(Map<String, String> maps, JSONObject options) {
        if (options == null) {
            return null;
        }
        String type = options.optString("type");
        String className = maps.get(type);
        if (className == null) {
            IFLogger.error("Widget with type:" + type + " is not registered!");
            return null;
        }
        try {
            return (Class<? extends IFWidget>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            IFLogger.error("Widget class for type:" + type + " is missing!");
        }
        return null;
    }
}

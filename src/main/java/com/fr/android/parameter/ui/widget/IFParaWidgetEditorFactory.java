/*
 * Maps a widget's JSON options to a parameter editor and answers simple questions about widget
 * types, all by testing type strings against fixed lists. createParaWidgetEditor reads
 * options.type and checks it against the lists in a fixed order, returning the first matching
 * editor or null. The other static methods test a bare type string, or the options, against the
 * same lists. Adding a type to a list therefore changes every method that reads that list. No
 * state is held beyond the constant lists.
 */
package com.fr.android.parameter.ui.widget;

import android.content.Context;

import com.fr.android.ifbase.IFConstants;
import com.fr.android.parameter.utils.IFParaEditListener;
import com.fr.android.write.IFPictureEditor;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 按控件类型创建编辑器。
 * 报表、表单的类型: text, textarea, password, number, numberrange, datetime, combo, radiogroup,
 * checkboxgroup, tagcombobox, treecombobox; 没有编辑器的: checkbox, button;
 * BI 的类型见 IFConstants 中的 BI_WIDGET_*。
 */
public class IFParaWidgetEditorFactory {

    private static final List<String> TEXT_TYPES = Arrays.asList("text", "textarea", "password", "number");
    private static final List<String> LIST_TYPES = Arrays.asList("combo", "radiogroup", "checkboxgroup", "tagcombobox");
    /**
     * Both entries also appear in LIST_TYPES. Only needJSONArray reads this list, so these types
     * still get the list editor.
     */
    private static final List<String> MULTI_LIST_TYPES = Arrays.asList("checkboxgroup", "tagcombobox");
    private static final List<String> DATE_TYPES = Arrays.asList("datetime", IFConstants.BI_WIDGET_DATE_RANGE,
            IFConstants.BI_WIDGET_YEAR, IFConstants.BI_WIDGET_YEAR_QUARTER, IFConstants.BI_WIDGET_YEAR_MONTH, IFConstants.BI_WIDGET_DATE);
    private static final List<String> NUMBER_RANGE_TYPES = Arrays.asList("numberrange", IFConstants.BI_WIDGET_NUMBER_RANGE);
    private static final List<String> TREE_TYPES = Arrays.asList("treecombobox", IFConstants.BI_WIDGET_TREE);
    private static final List<String> NO_EDITOR_TYPES = Arrays.asList("checkbox", "button");
    //参数面板里包含子控件的容器
    private static final List<String> CONTAINER_TYPES = Arrays.asList("absolute", "border", "horizontal", "vertical", "fit");

    /**
     * 不支持的类型返回null
     */
    public static IFParaBaseEditor createParaWidgetEditor(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope,
                                                          JSONObject options, String sessionID, IFParaEditListener listener) {
        if (options == null) {
            return null;
        }
        // Matching is exact and case-sensitive, because List.contains is used on the raw string.
        String type = options.optString("type");
        if (TEXT_TYPES.contains(type)) {
            return new IFParaTextEditor(context, jsCx, scope, options, sessionID, listener);
        }
        if (LIST_TYPES.contains(type)) {
            return new IFParaListEditor(context, jsCx, scope, options, sessionID, listener);
        }
        if (DATE_TYPES.contains(type)) {
            return new IFParaDateEditor(context, jsCx, scope, options, sessionID, listener);
        }
        if (NUMBER_RANGE_TYPES.contains(type)) {
            return new IFParaNumberRangeEditor(context, jsCx, scope, options, sessionID, listener);
        }
        // This check must stay before the TREE_TYPES one, because TREE_TYPES also holds
        // BI_WIDGET_TREE. Swapping them would send BI trees to IFParaTreeComboBoxEditor. The
        // trailing true is passed on to the BI tree editor's constructor.
        if (IFConstants.BI_WIDGET_TREE.equals(type)) {
            return new IFParaTreeComboBox4BIEditor(context, jsCx, scope, options, sessionID, listener, true);
        }
        if (TREE_TYPES.contains(type)) {
            return new IFParaTreeComboBoxEditor(context, jsCx, scope, options, sessionID, listener);
        }
        // Matched only here, with a capital A, and not through any of the lists.
        if ("Attachment".equals(type)) {
            return new IFPictureEditor(context, jsCx, scope, options, sessionID, listener);
        }
        return null;
    }

    /**
     * 点击时直接切换或触发事件、不打开编辑器的控件
     */
    public static boolean hasNoEditor(String type) {
        return NO_EDITOR_TYPES.contains(type);
    }

    /**
     * True for the types that createParaWidgetEditor maps through the five lists; for example
     * "combo" gives true and "checkbox" gives false.
     */
    public static boolean checkSupport(String type) {
        return TEXT_TYPES.contains(type) || LIST_TYPES.contains(type) || DATE_TYPES.contains(type)
                || NUMBER_RANGE_TYPES.contains(type) || TREE_TYPES.contains(type);
    }

    /**
     * True only for the container names listed in CONTAINER_TYPES.
     */
    public static boolean compatChildElement(String type) {
        return CONTAINER_TYPES.contains(type);
    }

    /**
     * 多值且要求以数组返回的控件
     */
    public static boolean needJSONArray(JSONObject options) {
        if (options == null) {
            return false;
        }
        String type = options.optString("type");
        // Both conditions must hold, and optBoolean yields false when returnArray is absent. For
        // example, {type: tagcombobox, returnArray: true} gives true. {type: combo, returnArray:
        // true} gives false, because combo is in neither MULTI_LIST_TYPES nor TREE_TYPES.
        return (MULTI_LIST_TYPES.contains(type) || TREE_TYPES.contains(type)) && options.optBoolean("returnArray");
    }

    /**
     * Same test as the tree half of needJSONArray, but without the returnArray flag.
     */
    public static boolean hasTreeTypeData(String type) {
        return TREE_TYPES.contains(type);
    }
}

/*
 * Maps widget type names to converter instances in a static table filled once at class load, and
 * looks them up by type. A null or unknown type yields null. "numberrange" and the BI number range
 * type each get their own instance, while the five BI date types share one date converter.
 */
package com.fr.android.parameter.convert;

import com.fr.android.ifbase.IFConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 按控件类型取值转换器, 没有专门转换的类型(文本、数字等)返回null
 */
public class IFParameterConverterFactory {

    /**
     * Only the static block below writes this map, so lookups read a fixed table.
     */
    private static Map<String, IFParameterConverter> converterMap = new HashMap<String, IFParameterConverter>();

    static {
        converterMap.put("checkbox", new IFCheckboxParameterConverter());
        converterMap.put("checkboxgroup", new IFCheckboxGroupParameterConverter());
        converterMap.put("combo", new IFComboParameterConverter());
        converterMap.put("datetime", new IFDateTimeParameterConverter());
        converterMap.put("password", new IFPasswordParameterConverter());
        converterMap.put("radiogroup", new IFRadioGroupParameterConverter());
        converterMap.put("tagcombobox", new IFTagComboBoxParameterConverter());
        converterMap.put("treecombobox", new IFTreeComboBoxParameterConverter());
        converterMap.put("numberrange", new IFNumberRangeParameterConverter());
        converterMap.put(IFConstants.BI_WIDGET_NUMBER_RANGE, new IFNumberRangeParameterConverter());
        // One instance serves five keys, so any state it kept would be seen by all five types.
        IFParameterConverter date4BI = new IFDateParameterConverter4BI();
        converterMap.put(IFConstants.BI_WIDGET_DATE_RANGE, date4BI);
        converterMap.put(IFConstants.BI_WIDGET_YEAR, date4BI);
        converterMap.put(IFConstants.BI_WIDGET_YEAR_QUARTER, date4BI);
        converterMap.put(IFConstants.BI_WIDGET_YEAR_MONTH, date4BI);
        converterMap.put(IFConstants.BI_WIDGET_DATE, date4BI);
        converterMap.put(IFConstants.BI_WIDGET_TEXT, new IFTextConverter4BI());
        converterMap.put(IFConstants.BI_WIDGET_TREE, new IFTreeComboBoxParameterConverter4BI());
    }

    public static IFParameterConverter getParameterConverter(String type) {
        // HashMap accepts a null key, so this check is what makes a null type return null.
        return type == null ? null : converterMap.get(type);
    }
}

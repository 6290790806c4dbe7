/*
 * Turns an editor's JSON object value into the text shown on its label.
 */
package com.fr.android.parameter.convert;

import org.json.JSONObject;

/**
 * 值为JSON对象的编辑器(数值区间、BI日期等)的显示值转换
 */
public interface IFParameterConverter4MultiEditor {

    String convertValue4Label(JSONObject value);
}

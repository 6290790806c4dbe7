package com.fr.android.parameter.convert;

import android.content.Context;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFConstants;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 按控件类型创建参数
 */
public class IFParameterFactory {

    private static final List<String> BI_TYPES = Arrays.asList(IFConstants.BI_WIDGET_TEXT, IFConstants.BI_WIDGET_NUMBER_RANGE,
            IFConstants.BI_WIDGET_DATE_RANGE, IFConstants.BI_WIDGET_YEAR, IFConstants.BI_WIDGET_YEAR_QUARTER,
            IFConstants.BI_WIDGET_YEAR_MONTH, IFConstants.BI_WIDGET_DATE, IFConstants.BI_WIDGET_TREE);

    public static IFParameter createParameter(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, String label,
                                             JSONObject options, String sessionID) {
        String type = options == null ? "" : options.optString("type");
        if (BI_TYPES.contains(type)) {
            return new IFParameter4BIBase(context, jsCx, scope, label, options, sessionID);
        }
        if (IFComparatorUtils.equals("checkbox", type)) {
            return new IFParameterCheckBox(context, jsCx, scope, label, options, sessionID);
        }
        if (IFComparatorUtils.equals("button", type)) {
            return new IFParameterButton(context, jsCx, scope, label, options, sessionID);
        }
        if (IFComparatorUtils.equals("combo", type) || IFComparatorUtils.equals("radiogroup", type)) {
            return new IFParameterCombo(context, jsCx, scope, label, options, sessionID);
        }
        if (IFComparatorUtils.equals("checkboxgroup", type) || IFComparatorUtils.equals("tagcombobox", type)) {
            return new IFParameterCheckBoxGroup(context, jsCx, scope, label, options, sessionID);
        }
        return new IFConvertedParameter(context, jsCx, scope, label, options, sessionID);
    }

    /**
     * 文本、密码、数字、日期、下拉树等参数: 值和显示值经该类型的转换器转换
     * (日期的 {"date_milliseconds": ms} 按格式显示, 密码显示为*, 下拉树的值显示为节点名)
     */
    static class IFConvertedParameter extends IFParameter {

        IFConvertedParameter(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String label,
                             JSONObject options, String sessionID) {
            super(context, jsCx, parentScope, label, options, sessionID);
        }

        @Override
        protected void initTypeAttr() {
            super.initTypeAttr();
            IFParameterConverter converter = IFParameterConverterFactory.getParameterConverter(type);
            if (converter != null && initOptions != null) {
                this.value = converter.convertValue(value, initOptions);
                this.mobileLabel = value;
                this.realValue = converter.convertRealValue(value, initOptions);
            }
        }

        @Override
        public String getValue4Label() {
            IFParameterConverter converter = IFParameterConverterFactory.getParameterConverter(type);
            if (converter == null || initOptions == null || realValue == null) {
                return mobileLabel;
            }
            return converter.convertValue4Label(mobileLabel, realValue, initOptions);
        }
    }
}

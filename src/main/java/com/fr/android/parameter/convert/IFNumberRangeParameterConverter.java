/*
 * Builds label text for numeric range parameters from a JSON object with "min", "max", "closemin"
 * and "closemax". A closed bound uses ≤ or ≥ and an open one uses < or >. When both bounds are
 * empty, the label is a localized no-limit text. Single-value labels keep the base behaviour.
 */
package com.fr.android.parameter.convert;

import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;

import org.json.JSONObject;

public class IFNumberRangeParameterConverter extends IFAbstractParameterConverter implements IFParameterConverter4MultiEditor {

	private static final String[] COMPARE_SYMBOL = { "≤", "<" };

	private static final String[] COMPARE_SYMBOL_REVERSED = { "≥", ">" };

	@Override
	public String convertValue4Label(String value, String realValue, JSONObject options) {
		return super.convertValue4Label(value, realValue, options);
	}

	@Override
	public String convertValue4Label(JSONObject value) {
		String value4Label = "";
		String min = value.optString("min");
		String max = value.optString("max");
		String valueText = IFInternationalUtil.getString(IFContextHelper.getDeviceContext(),"fr_parameter_value");
		if (value.length() > 1) {
		}
		// Examples, with V as the localized fr_parameter_value text: min "1" with closemin true
		// and no max gives "V≥1"; min "1" and max "5" with closemin true and closemax false give
		// "1≤V<5".
		if (IFStringUtils.isNotEmpty(max) || IFStringUtils.isNotEmpty(min)) {
			if (IFStringUtils.isEmpty(max)) {
				value4Label = valueText + getReversedCompareSymbol(value.optBoolean("closemin")) + min;
			} else {
				if (IFStringUtils.isEmpty(min)) {
					value4Label = valueText + getCompareSymbol(value.optBoolean("closemax")) + max;
				} else {
					value4Label = min + getCompareSymbol(value.optBoolean("closemin")) + valueText + getCompareSymbol(value.optBoolean("closemax")) + max;
				}
			}
		} else {
			// This uses the getString overload without a device context.
			value4Label = IFInternationalUtil.getString("fr_no_limitation");
		}
		return value4Label;
	}

	private String getCompareSymbol(boolean para) {
		return para ? COMPARE_SYMBOL[0] : COMPARE_SYMBOL[1];
	}

	private String getReversedCompareSymbol(boolean para) {
		return para ? COMPARE_SYMBOL_REVERSED[0] : COMPARE_SYMBOL_REVERSED[1];
	}
}

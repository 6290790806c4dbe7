/*
 * Tree combo box converter whose label conversion delegates unchanged to the parent, so it behaves
 * exactly like IFTreeComboBoxParameterConverter.
 */
package com.fr.android.parameter.convert;

import org.json.JSONObject;

public class IFTreeComboBoxParameterConverter4BI extends IFTreeComboBoxParameterConverter {

	@Override
	public String convertValue4Label(String dbValue, String realValue,
			JSONObject jsonObject) {
		return super.convertValue4Label(dbValue, realValue, jsonObject);
	}

}

/*
 * Masks a password label: each character of the real value becomes "*", except line breaks, which
 * "." does not match.
 */
package com.fr.android.parameter.convert;

import org.json.JSONObject;

/**
 * 密码文本框的值转换
 *
 */
public class IFPasswordParameterConverter extends IFAbstractParameterConverter {
    @Override
    public String convertValue4Label(String value, String realValue, JSONObject controlAttr) {
        return realValue.replaceAll(".", "*");
    }
}

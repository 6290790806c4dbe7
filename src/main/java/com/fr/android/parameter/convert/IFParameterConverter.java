/*
 * Interface declaring conversions between the forms a parameter value takes: the raw value, the
 * display label, the real value and the value stored in a widget's options JSON. It also covers
 * reading and writing values in options, building data arrays and delimiters, and short-path
 * names. It holds no state, so each method receives the options or parameters it works on.
 */
package com.fr.android.parameter.convert;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IFParameterConverter {

    /**
     * 参数界面显示的控件值
     *
     * @param val 值
     * @param jo  参数json对象
     * @return 转换后的值
     */
    public String convertValue(String val, JSONObject jo);

    public String convertRealValue(String val, JSONObject options);

    //获取控件名以及显示值的Json映射
    public JSONObject convertPara(JSONObject parameters);

    public JSONObject convertPara(String widgetName, String value, JSONObject options);

    /**
     * 转换控件name为短路径
     *
     * @param val 值
     * @return 转换后的值
     */
    public String convertToShortPath(String val);

    public String reconvertValue(String val, JSONObject options);

    /**
     * 将传进的jo转换为字符串的值
     *
     * @param jo 参数json对象
     * @return 值
     */
    public String readValueFromOption(JSONObject jo);

    public void writeValue2Option(String initValue, String newValue, JSONObject initOptions);

    public JSONArray generateDataArray(String valueStr, String key);

    public String getDelimiter(JSONObject options);

    public String handleDataBinding(String val, JSONObject options);

    public String convertValue4Label(String value, String realValue, JSONObject options);

}

package com.fr.android.ui;

import org.json.JSONObject;

/**
 * Widget editing several values addressed by index, also exchanged as a whole JSON object.
 */
public interface IFWidget4MultiEditor {

    /***
     * 赋值
     * */
    void setValueWithJson(JSONObject jsonObject);

    JSONObject getJsonValue();

    void setValue(String value, int index);

    /***
     * index 为 text， depend， tag 需用此方法合并
     * */
    String getValue(int index);

}

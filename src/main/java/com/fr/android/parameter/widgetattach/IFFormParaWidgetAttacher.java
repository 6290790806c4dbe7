/*
 * Contract for a form widget's on-screen view: value, displayed text, hint, option list and click
 * listener.
 */
package com.fr.android.parameter.widgetattach;

import android.view.View;

import java.util.ArrayList;

/**
 * 表单参数控件在界面上的展示部件
 */
public interface IFFormParaWidgetAttacher {

    String getValue();

    void setValue(String value);

    void setText(String value);

    void setHint(String hint);

    void setItems(ArrayList<String> items);

    void setClicklistener(View.OnClickListener clicklistener);
}

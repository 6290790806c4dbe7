package com.fr.android.form.widget;

import android.content.Context;
import android.content.Intent;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.utils.IFBroadCastManager;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 有值的表单控件: 保存真实值 (value), 显示的是它对应的文本 (controlAttr.data 中的 text).
 * Several values are joined with the widget's "delimiter", "," by default.
 */
public abstract class IFValueWidget extends IFWidgetCollector {

    /**
     * The real value. It has no initializer on purpose: createRenderer sets it from inside the
     * super constructor, before the field initializers of this class would run.
     */
    protected String value;

    public IFValueWidget(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
    }

    /**
     * 控件的初始真实值: controlAttr 中的值, 没有 controlAttr 时取数据绑定的值, 去掉前后缀
     */
    protected String initialValue(JSONObject options) {
        JSONObject controlObject = options.optJSONObject("controlAttr");
        String realValue = controlObject == null ? handleDataBinding(options.optString("value")) : controlObject.optString("value");
        return removeSymbol(options, realValue);
    }

    /**
     * 真实值转显示文本, 多个值逐个转换. A value without a matching text is shown as it is.
     */
    protected String toShowText(String realValue) {
        if (IFStringUtils.isEmpty(realValue)) {
            return "";
        }
        String delimiter = getDelimiter();
        String[] values = realValue.split(java.util.regex.Pattern.quote(delimiter), -1);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                text.append(delimiter);
            }
            String show = realValue2Show.get(values[i]);
            text.append(show == null ? values[i] : show);
        }
        return text.toString();
    }

    /**
     * 显示文本转真实值, 与 toShowText 相反
     */
    protected String toRealValue(String showText) {
        if (IFStringUtils.isEmpty(showText)) {
            return "";
        }
        String delimiter = getDelimiter();
        String[] texts = showText.split(java.util.regex.Pattern.quote(delimiter), -1);
        StringBuilder real = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            if (i > 0) {
                real.append(delimiter);
            }
            String realValue = show2RealValue.get(texts[i]);
            real.append(realValue == null ? texts[i] : realValue);
        }
        return real.toString();
    }

    protected String getDelimiter() {
        String delimiter = widgetOptions == null ? "" : widgetOptions.optString("delimiter");
        return IFStringUtils.isEmpty(delimiter) ? "," : delimiter;
    }

    @Override
    public String getValue() {
        return value == null ? "" : value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
        setText(toShowText(value));
    }

    @Override
    public void reset() {
        this.value = "";
        setText("");
    }

    /**
     * 在控件上直接改了值: 和编辑器结束时一样通知内容界面, 由布局处理联动和值依赖
     */
    protected void broadValueChange() {
        Intent intent = new Intent();
        intent.putExtra("back_type", "back_to_main");
        intent.putExtra("fragTag", widgetName);
        IFBroadCastManager.sendBroadCast(getContext(), intent, "back_to_content_ui" + getContext().toString());
    }
}

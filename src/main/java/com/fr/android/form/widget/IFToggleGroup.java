package com.fr.android.form.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.widgetattach.IFAbsFormParaWidgetAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaCheckbocGroupAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaCheckbocGroupAttacher4Pad;
import com.fr.android.parameter.widgetattach.IFFormParaComboboxGroupAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaComboboxGroupAttacher4Pad;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 单选按钮组 (radiogroup) 与复选框组 (checkboxgroup): 选项直接列在控件上, 点选即改值并触发联动
 */
public class IFToggleGroup extends IFValueWidget {

    private IFAbsFormParaWidgetAttacher group;

    public IFToggleGroup(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject options) {
        if (group == null) {
            boolean multiple = IFStringUtils.equals(options.optString("type"), "checkboxgroup");
            if (multiple) {
                group = usePadLayoutView() ? new IFFormParaCheckbocGroupAttacher4Pad(context) : new IFFormParaCheckbocGroupAttacher(context);
            } else {
                group = usePadLayoutView() ? new IFFormParaComboboxGroupAttacher4Pad(context) : new IFFormParaComboboxGroupAttacher(context);
            }
            group.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            group.setDelimiter(getDelimiter());
            value = initialValue(options);
            group.setValue(toShowText(value));
            group.setItems(getSeveralItems(options));
            group.setClicklistener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!enable) {
                        return;
                    }
                    value = toRealValue(group.getValue());
                    fireEventWithThisChange("statechange");
                    broadValueChange();
                }
            });
        }
        return group;
    }

    @Override
    public void setText(String text) {
        group.setValue(text);
    }

    @Override
    public String getText() {
        return group.getValue();
    }
}

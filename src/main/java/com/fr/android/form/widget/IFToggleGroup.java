/*
 * Lays out a radio group or checkbox group as a phone or pad group attacher whose options are
 * listed on the widget, and changes the value on each tap. Type "checkboxgroup" picks multiple
 * choice, and any other type is single choice. The click listener reads the tapped option from the
 * view's tag, updates the attacher's text, maps that text back to the real value, then fires
 * "statechange" and broadcasts the change so the layout can update linked widgets.
 */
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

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
            // final so the click listener below can read it.
            final boolean multiple = IFStringUtils.equals(options.optString("type"), "checkboxgroup");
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
                    // A disabled widget ignores taps entirely, leaving value and text untouched.
                    if (!enable) {
                        return;
                    }
                    // 点中的行带着它的选项: 单选时值就是该项, 复选时加入或去掉该项
                    String item = (String) v.getTag();
                    // A tap on a view with no tag skips both branches but still recomputes value
                    // and fires both events.
                    if (item != null && !multiple) {
                        group.setValue(item);
                    } else if (item != null) {
                        // The delimiter is quoted so it is matched literally, not as a regex; e.g.
                        // "A|B" split on "|" gives [A, B].
                        List<String> chosen = new ArrayList<String>(Arrays.asList(group.getValue().split(Pattern.quote(getDelimiter()))));
                        // An empty text splits to one empty entry, which is removed so the first
                        // choice does not get a leading delimiter.
                        chosen.remove("");
                        // Toggle: remove returns true when the item was chosen, otherwise it is
                        // appended; tapping C on "A,B" gives "A,B,C", and tapping A gives "B".
                        if (!chosen.remove(item)) {
                            chosen.add(item);
                        }
                        group.setValue(IFStringUtils.join(getDelimiter(), chosen));
                    }
                    // The attacher holds shown text, so value is rebuilt through toRealValue
                    // before the events read it.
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

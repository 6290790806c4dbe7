/*
 * Check box widget that keeps its value as the string "true" or "false". The view is built once,
 * taking its initial value from the options and its enabled state from enable. A toggle by the
 * user updates the value, fires "statechange" and broadcasts the change. setValue and reset write
 * the value before checking the box, so the listener finds no change and stays silent. Text access
 * needs the renderer to exist.
 */
package com.fr.android.form.widget;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFUIConstants;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 复选框控件: 值为 "true" / "false", 点一下即切换并触发联动
 */
public class IFCheckBox extends IFValueWidget {

    private CheckBox checkBox;

    public IFCheckBox(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject options) {
        if (checkBox == null) {
            checkBox = new CheckBox(context);
            checkBox.setText(options.optString("text"));
            checkBox.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
            // Normalizes the initial value: anything other than a case-insensitive "true",
            // including null, becomes "false".
            value = String.valueOf(Boolean.parseBoolean(initialValue(options)));
            checkBox.setChecked(Boolean.parseBoolean(value));
            checkBox.setEnabled(enable);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String newValue = String.valueOf(isChecked);
                    // Equal when setValue already wrote the new value, so only a real toggle by
                    // the user gets past this check.
                    if (IFStringUtils.equals(newValue, value)) {
                        return;
                    }
                    value = newValue;
                    // The event fires before the broadcast, and value is already updated for both.
                    fireEventWithThisChange("statechange");
                    broadValueChange();
                }
            });
        }
        return checkBox;
    }

    /**
     * Checks the box for "true"; the change listener only reports changes made by the user.
     */
    @Override
    public void setValue(String value) {
        this.value = String.valueOf(Boolean.parseBoolean(value));
        checkBox.setChecked(Boolean.parseBoolean(this.value));
    }

    @Override
    public void reset() {
        // Reset means unchecked, and like setValue it fires no event.
        setValue("false");
    }

    @Override
    public void setText(String text) {
        checkBox.setText(text);
    }

    @Override
    public String getText() {
        return checkBox.getText().toString();
    }
}

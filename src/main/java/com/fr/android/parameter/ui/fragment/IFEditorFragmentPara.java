/*
 * Parameter-pane variant of the editor fragment. It also reads the parameter's position and
 * reloaded option data, and adds the values of parameters it depends on to the dependency map. It
 * feeds the reloaded options to the new editor. On return it broadcasts the edited value and real
 * value with the position instead of only the widget name.
 */
package com.fr.android.parameter.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFBroadCastManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 参数界面的编辑器。参数 index 是参数在参数列表中的位置, optionDependence 是联动后重新加载的选项,
 * optionsDep 是所依赖参数的值。返回时广播 back_to_para, 带 widgetIndex、value、realValue。
 */
public class IFEditorFragmentPara extends IFEditorFragment {

    protected int index;
    protected JSONArray optionDependence;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already run initDep, so the fields parsed below are not yet set
        // there; initDep reads its argument directly.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // getInt gives 0 when index is absent.
        index = args.getInt("index");
        String optionText = args.getString("optionDependence");
        if (IFStringUtils.isNotEmpty(optionText)) {
            try {
                // A malformed text leaves optionDependence null, and the editor keeps the options
                // from its JSON.
                optionDependence = new JSONArray(optionText);
            } catch (Exception e) {
                IFLogger.error(e.getMessage());
            }
        }
    }

    /**
     * 所依赖参数的当前值加入依赖, 加载选项时一起发给服务器
     */
    @Override
    protected void initDep() {
        // Called from the parent's onCreate after depPara was parsed, so a key here replaces the
        // same key: depPara {a=1} with optionsDep {"a":"2"} leaves a→2.
        String optionsDep = getArguments() == null ? null : getArguments().getString("optionsDep");
        if (IFStringUtils.isEmpty(optionsDep)) {
            return;
        }
        try {
            JSONObject dep = new JSONObject(optionsDep);
            Iterator<String> keys = dep.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                depPara.put(key, dep.optString(key));
            }
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
    }

    @Override
    protected void initEditor() {
        super.initEditor();
        // Applied after super.initEditor has created or reattached the editor; when no editor was
        // built, nothing is set.
        if (editor != null && optionDependence != null) {
            editor.setOptionData(optionDependence);
        }
    }

    @Override
    protected void broadToContentUIValueChange() {
        if (editor != null) {
            editor.hideKeyboard();
            Intent intent = new Intent();
            // The receiver gets the result itself in the extras, keyed by the parameter's position
            // rather than by widget name.
            intent.putExtra("back_type", "back_to_para");
            intent.putExtra("widgetIndex", index);
            intent.putExtra("value", editor.getValue());
            intent.putExtra("realValue", editor.getRealValue());
            IFBroadCastManager.sendBroadCast(getActivity(), intent, "back_to_content_ui" + getActivity().toString());
        }
        doAfterEdit();
        backToContentUI();
    }
}

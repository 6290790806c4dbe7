/*
 * Shows a CoreListEditor that is multi-select only for the checkboxgroup and tagcombobox types.
 * Options reach setUnits from three places: controlAttr data in the constructor, setOptionData
 * after a linked refresh, and loadData, which reads the offline cache or requests them from the
 * server. Each setUnits call rebuilds the list and reselects the values parsed from the widget's
 * value option. Title, choose and click listeners are passed on to the inner list editor as well
 * as stored in the base class.
 */
package com.fr.android.parameter.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.data.IFParaDataUnit;
import com.fr.android.parameter.ui.uitools.IFParaTitle;
import com.fr.android.parameter.ui.widget.core.CoreListEditor;
import com.fr.android.parameter.utils.ChooseListener;
import com.fr.android.parameter.utils.IFParaDataLoader;
import com.fr.android.parameter.utils.IFParaEditListener;
import com.fr.android.parameter.utils.ItemClickListener;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 下拉框、单选按钮组(单选)和复选按钮组、下拉复选框(多选)的编辑器。
 * 选项来自控件的 controlAttr.data, 没有时(或填报单元格、表单里有依赖的控件)从服务器加载;
 * 参数界面联动刷新后的选项由 setOptionData 传入。
 */
public class IFParaListEditor extends IFParaBaseEditor {

    /**
     * Handed to IFParaDataLoader.loadData together with 0 on each option request.
     */
    private static final int LIMIT_INDEX = 500;

    private CoreListEditor listEditor;
    private String delimiter;
    private boolean hasOptionData = false;
    private boolean hasControlData = false;

    public IFParaListEditor(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject options,
                            String sessionID, IFParaEditListener editListener) {
        super(context, jsCx, scope, options, sessionID, editListener);
        String type = getType();
        boolean multi = IFComparatorUtils.equals("checkboxgroup", type) || IFComparatorUtils.equals("tagcombobox", type);
        delimiter = this.options.optString("delimiter", ",");
        listEditor = new CoreListEditor(context, multi, this.options.optBoolean("customData"));
        listEditor.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listEditor.setDelimiter(delimiter);
        listEditor.setEditListener(new IFParaEditListener() {
            @Override
            public void onValueEdited() {
                doWhenEdited();
            }
        });
        addView(listEditor);
        JSONObject controlAttr = this.options.optJSONObject("controlAttr");
        JSONArray data = controlAttr == null ? null : controlAttr.optJSONArray("data");
        if (data != null && data.length() > 0) {
            hasControlData = true;
            setUnits(data);
        }
    }

    @Override
    public void setTitleBar(IFParaTitle titleBar) {
        super.setTitleBar(titleBar);
        listEditor.setTitleBar(titleBar);
    }

    @Override
    public void setChooseListener(ChooseListener chooseListener) {
        super.setChooseListener(chooseListener);
        listEditor.setChooseListener(chooseListener);
    }

    @Override
    public void setItemClickedListener(ItemClickListener itemClickListener) {
        super.setItemClickedListener(itemClickListener);
        listEditor.setItemClickedListener(itemClickListener);
    }

    @Override
    public void setOptionData(JSONArray data) {
        if (data != null) {
            hasOptionData = true;
            setUnits(data);
        }
    }

    @Override
    protected void loadData() {
        // && binds before ||, so outside write mode the load is skipped when linked options have
        // already arrived, or when controlAttr data exists and no dependencies are set. A widget
        // with controlAttr data and a dependency still loads, and write mode always continues.
        if (!writeMode && (hasOptionData || hasControlData && depMap.isEmpty())) {
            return;
        }
        if (useCachedData()) {
            JSONArray cached = getCachedData();
            if (cached != null) {
                setUnits(cached);
            }
            // Returns even when the cache is empty, so cached mode never falls back to the server.
            return;
        }
        IFParaDataLoader.loadData(url, getDataPara(), 0, LIMIT_INDEX, new Callback<JSONArray>() {
            @Override
            public void load(JSONArray data) {
                // Null data is ignored and a failed load only logs, so the options already shown
                // stay in place.
                if (data != null) {
                    setUnits(data);
                }
            }

            @Override
            public void loadFail() {
                IFLogger.error("error in loading options of " + widgetName);
            }
        });
    }

    /**
     * 选项为 {text, value}, 当前值按控件的 value 重新选中
     */
    private void setUnits(JSONArray data) {
        // Entries that are not objects are skipped, and a missing text falls back to the value, so
        // {value: "A"} shows as A.
        List<IFParaDataUnit> units = new ArrayList<IFParaDataUnit>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject unit = data.optJSONObject(i);
            if (unit != null) {
                String value = unit.optString("value");
                units.add(new IFParaDataUnit(unit.optString("text", value), value));
            }
        }
        // The selection comes from the value option each time, not from what the user picked
        // before, so new options reset the choice to the widget's value.
        listEditor.setUnits(units, getSelectedValues());
    }

    /**
     * 当前值可能是JSON数组、带首尾符号或用分隔符连接的文本
     */
    private List<String> getSelectedValues() {
        List<String> values = new ArrayList<String>();
        JSONArray array = options.optJSONArray("value");
        String text = options.optString("value");
        // Value text starting with "[" is tried as a JSON array; if parsing fails, the text goes
        // through the symbol and delimiter steps below.
        if (array == null && text.startsWith("[")) {
            try {
                array = new JSONArray(text);
            } catch (Exception e) {
                array = null;
            }
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                values.add(array.optString(i));
            }
            return values;
        }
        String startSymbol = options.optString("startSymbol");
        String endSymbol = options.optString("endSymbol");
        // With start "(" and end ")", the text "(a,b)" becomes "a,b". The length check stops the
        // symbols from overlapping: with both symbols set to a quote, a text made of one quote
        // stays as it is.
        if (IFStringUtils.isNotEmpty(startSymbol) && text.startsWith(startSymbol) && text.endsWith(endSymbol)
                && text.length() >= startSymbol.length() + endSymbol.length()) {
            text = text.substring(startSymbol.length(), text.length() - endSymbol.length());
        }
        if (IFStringUtils.isNotEmpty(text)) {
            // The delimiter is quoted so characters such as | or . split literally. With "," the
            // text a,b gives [a, b], and empty text gives an empty list.
            for (String value : text.split(Pattern.quote(delimiter))) {
                values.add(value);
            }
        }
        return values;
    }

    @Override
    public String getValue() {
        // Display text of the chosen options, whereas getRealValue returns their values for
        // submission.
        return listEditor.getText();
    }

    @Override
    public String getRealValue() {
        return listEditor.getValue();
    }

    @Override
    public void clean() {
        listEditor.clean();
    }
}

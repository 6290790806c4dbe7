package com.fr.android.parameter.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

import com.fr.android.ifbase.CallBackListener;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.parameter.convert.IFParameter;
import com.fr.android.parameter.convert.IFParameterFactory;
import com.fr.android.parameter.data.IFParaListAdapter;
import com.fr.android.utils.IFOptionsDependenceHelper;
import com.fr.android.utils.IFValueDependenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 参数列表: 每个参数一行, 点击打开编辑器。参数值改变时, 依赖它的选项在下次点击时重新加载(doLinkage),
 * 依赖它的值从服务器重新取(doValueDep)。
 * 默认从 jo 的 parameter 数组和 sessionid 创建参数, 每项的名称取 label, 没有时取 widgetName。
 */
public class IFParameterList extends ListView {

    protected List<IFParameter> parameters;
    protected IFParaListAdapter adapter;
    protected IFValueDependenceHelper valueDependenceHelper = new IFValueDependenceHelper();
    protected IFOptionsDependenceHelper optionsDependenceHelper = new IFOptionsDependenceHelper();

    public IFParameterList(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject jo) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setDividerHeight(0);
        initUI(context, jsCx, scope, jo);
        initDependence();
    }

    protected void initUI(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject jo) {
        this.parameters = new ArrayList<>();
        String sessionID = jo.has("sessionid") ? jo.optString("sessionid") : jo.optString("sessionID");
        JSONArray paraArray = jo.optJSONArray("parameter");
        for (int i = 0; paraArray != null && i < paraArray.length(); i++) {
            JSONObject options = paraArray.optJSONObject(i);
            if (options == null) {
                continue;
            }
            String label = options.optString("label", options.optString("widgetName"));
            IFParameter parameter = IFParameterFactory.createParameter(context, jsCx, scope, label, options, sessionID);
            this.parameters.add(parameter);
        }
        adapter = new IFParaListAdapter(context, jsCx, scope, sessionID, this.parameters);
        this.setAdapter(adapter);
        adapter.setParaListUI(this);
    }

    private void initDependence() {
        if (parameters == null) {
            return;
        }
        for (IFParameter parameter : parameters) {
            valueDependenceHelper.addValueDependence(parameter);
            optionsDependenceHelper.addOptionsDependence(parameter);
        }
    }

    public List<IFParameter> getParameters() {
        return parameters;
    }

    public IFParaListAdapter getParaAdapter() {
        return adapter;
    }

    public IFParameter getParameterByName(String widgetName) {
        if (parameters == null || widgetName == null) {
            return null;
        }
        for (IFParameter parameter : parameters) {
            if (parameter.getWidgetName() != null && IFComparatorUtils.equalsNoCap(parameter.getWidgetName(), widgetName)) {
                return parameter;
            }
        }
        return null;
    }

    /**
     * 选项依赖: 依赖此参数的参数清空当前值, 记下所依赖参数的值, 下次点击时重新加载选项
     */
    public void doLinkage(IFParameter parameter, String value) {
        String widgetName = parameter.getWidgetName();
        if (widgetName == null || !optionsDependenceHelper.checkDependence(widgetName)) {
            return;
        }
        for (String name : optionsDependenceHelper.getDependence(widgetName)) {
            IFParameter dependant = getParameterByName(name);
            if (dependant == null) {
                continue;
            }
            dependant.reset();
            Map<String, String> depPara = new HashMap<String, String>();
            depPara.put(widgetName, value);
            dependant.setDepParaMap(depPara);
            dependant.setOptionsDependenceValue(getParentValues(dependant));
            dependant.setNeedRefresh(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 参数所依赖的各个参数的真实值
     */
    private JSONObject getParentValues(IFParameter dependant) {
        JSONObject values = new JSONObject();
        JSONArray parents = dependant.getOptionsDependenceArray();
        for (int i = 0; parents != null && i < parents.length(); i++) {
            String name = parents.optString(i);
            if (name.startsWith("$")) {
                name = name.substring(1);
            }
            IFParameter parent = getParameterByName(name);
            if (parent != null) {
                parent.addServerResultToJSON(values);
            }
        }
        return values;
    }

    /**
     * 值依赖: 依赖此参数的参数从服务器重新取值
     */
    public void doValueDep(String widgetName, String value, String text) {
        if (widgetName == null || !valueDependenceHelper.checkDependence(widgetName)) {
            return;
        }
        for (String name : valueDependenceHelper.getDependence(widgetName)) {
            IFParameter dependant = getParameterByName(name);
            if (dependant == null) {
                continue;
            }
            List<String> targets = new ArrayList<String>();
            targets.add(dependant.getWidgetName());
            dependant.executeWidgets(targets, parameters, new CallBackListener() {
                @Override
                public void callBack() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}

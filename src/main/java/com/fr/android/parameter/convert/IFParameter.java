/*
 * Base model for a parameter widget, built from the widget's JSON options. The constructor reads
 * the shared fields (enabled, visible, name, type, listeners) in initBaseAttr and then the value
 * fields in initTypeAttr, which subclasses override. Three value fields are kept: value for
 * editing, realValue sent to the server by addServerResultToJSON, and mobileLabel for display;
 * setValue keeps them in step through checkDataValues. A click builds and shows an editor
 * fragment, first reloading the widget's data from the server when needRefresh is set. Script
 * listeners are stored per event name and run in the shared Rhino scope by fireEvent, while
 * executeWidgets sends parent values and applies the returned binding through refreshDataBind.
 */
package com.fr.android.parameter.convert;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.bi.model.IFBIWidgetDataModel;
import com.fr.android.ifbase.CallBackListener;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.ui.fragment.IFEditorFragmentPara;
import com.fr.android.parameter.ui.uitools.IFParaLabel4Pad;
import com.fr.android.script.object.IFJSOptions;
import com.fr.android.stable.IFLogger;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFFeatureObserver;
import com.fr.android.utils.IFNetworkHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

public class IFParameter implements IFFeatureObserver, IFBaseWidget {
    /* Mobile defined parameters */
    protected String type;
    protected String label;
    /**
     * Raw widget JSON given to the constructor, or null when the constructor got null options; the
     * init, reset and dependence getters all check for null. writeInitOption and refreshDataBind
     * change it in place, and converterClickWithArgs passes it to the editor as text.
     */
    protected JSONObject initOptions;
    protected String sessionID;
    protected boolean enable, visible;
    protected String widgetName;
    protected String waterMark;
    /**
     * Options object read from the script scope's "options" property, or a new one when that
     * lookup or cast fails; it is only assigned when initOptions is non-null.
     */
    public IFJSOptions options;
    protected String value;
    /**
     * Dependence values set from outside; sent as the "dependence" request parameter on reload and
     * passed to the editor as "optionsDep".
     */
    public JSONObject optionsDependenceValue;
    protected String realValue;
    protected String mobileLabel;
    // Map<eventName, List<JsFunctionString>>
    protected Map<String, List<String>> listenersMap;
    protected IFBIWidgetDataModel biDataModel;
    /**
     * Cached editor fragment, reused by later clicks unless the orientation changed or needRefresh
     * is set.
     */
    private IFEditorFragmentPara fragment;
    protected IFParaLabel4Pad label4Pad;
    /**
     * Set to true by refreshDataBind after a server binding is applied.
     */
    private boolean updated = false;
    /**
     * Parent-widget parameters for linked refresh; setDepParaMap merges into it, and its toString
     * is passed to the editor as "depPara".
     */
    protected Map<String, String> depMap = new HashMap<String, String>();
    protected boolean needSubmit;
    protected boolean needRefresh = false;
    /**
     * Called by setEnable (not setEnabled) with a null view.
     */
    protected View.OnClickListener enableListener;
    /* Script Engine Related */
    protected Scriptable parentScope;
    protected Context jsCx;

    public IFParameter(android.content.Context context, Context jsCx, Scriptable parentScope, String label, JSONObject options, String sessionID) {
        this.label = label;
        this.jsCx = jsCx;
        this.parentScope = parentScope;
        this.sessionID = sessionID;
        // With null options only label, script context, scope and session are stored, so the
        // widget is not registered with the monitor and all option-derived fields keep their
        // defaults.
        if (options == null) {
            return;
        }
        this.initOptions = options;
        try {
            // The scope is cast to NativeObject; a scope of another type, or a value that is not
            // an IFJSOptions, ends in the catch.
            this.options = ((IFJSOptions) ((NativeObject) parentScope).get("options"));
        } catch (Exception e) {
            this.options = new IFJSOptions();
        }
        IFMonitor.getInstance().addMonitorNode(feature());
        initBaseAttr();
        // Runs after initBaseAttr, so overrides see type, name and listeners already set; because
        // it is called from this constructor, subclass field initialisers have not yet run when an
        // override executes.
        initTypeAttr();
    }

    private void initBaseAttr() {
        if (!(initOptions == null)) {
            // Either flag alone can disable the widget; for example {enabled:true, disabled:true}
            // gives false, and with neither key the widget is enabled.
            this.enable = initOptions.optBoolean("enabled", true) && !initOptions.optBoolean("disabled", false);
            this.visible = !initOptions.optBoolean("invisible", false);
            // widgetName is only overwritten when the key exists, so it otherwise stays null.
            if(initOptions.has("widgetName")){
                this.widgetName = initOptions.optString("widgetName");
            }
            this.type = initOptions.optString("type");
            this.needSubmit = initOptions.optBoolean("needSubmit");
            JSONArray listeners = initOptions.optJSONArray("listeners");
            if (listeners != null) {
                for (int i = 0; i < listeners.length(); i++) {
                    JSONObject event = listeners.optJSONObject(i);
                    // Entries that share an eventName accumulate in the order listed.
                    this.addListeners(event.optString("eventName"), event.optString("action"));
                }
            }
        }
    }

    protected void initTypeAttr() {
        if (!(initOptions == null)) {
            this.waterMark = initOptions.optString("watermark");
            // All three value fields start from the same raw string; optString gives an empty
            // string when "value" is missing.
            String tmpStr= initOptions.optString("value");
            this.value = tmpStr;
            this.realValue = tmpStr;
            this.mobileLabel = tmpStr;
        }
    }

    protected void checkDataValues() {
        // Base syncing copies value unchanged; subclasses can override this to derive realValue
        // and the label from their data.
        this.mobileLabel = realValue = value;
    }

    /**
     * Creates the map and the per-event list on first use, then appends the script.
     */
    private void addListeners(String eventName, String script) {
        if (this.listenersMap == null) {
            this.listenersMap = new HashMap<String, List<String>>();
        }
        if (this.listenersMap.get(eventName) == null) {
            this.listenersMap.put(eventName, new ArrayList<String>());
        }
        List<String> list4event = this.listenersMap.get(eventName);
        list4event.add(script);
    }

    public void setOptionsDependenceValue(JSONObject jo) {
        this.optionsDependenceValue = jo;
    }

    public JSONObject getOptionsDependenceValue() {
        return this.optionsDependenceValue;
    }

    public JSONArray getValueDependeceArray() {
        // A missing key still yields null from optJSONArray, so callers can get null as well as an
        // empty array.
        return initOptions == null ? new JSONArray() : initOptions.optJSONArray("valueDependence");
    }

    public JSONArray getOptionsDependenceArray() {
        return initOptions == null ? new JSONArray() : initOptions.optJSONArray("dependence");
    }

    @Override
    public String getWidgetName() {
        return widgetName;
    }

    @Override
    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    @Override
    public boolean isEnabled() {
        return enable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enable = enabled;
    }

    public String getType() {
        return type;
    }

    public String getMobileUITitleLabel() {
        return IFStringUtils.isEmpty(label) ? IFInternationalUtil.getString("fr_select_parameter_condition") : label;
    }

    @Override
    public String getValue() {
        return value;
    }

    public String getRealValue() {
        return realValue;
    }

    /**
     * Writes widgetName to realValue into the request JSON; getCollectionValue calls this for each
     * parent widget. A null realValue removes the key instead of adding it.
     */
    public void addServerResultToJSON(JSONObject paraJSON) {
        if (paraJSON == null) {
            return;
        }
        try {
            paraJSON.put(widgetName, realValue);
        } catch (Exception e) {
            IFLogger.error("Error in addServerResultToJSON");
        }
    }

    public String getValue4Label() {
        return this.mobileLabel;
    }

    public String getWatermark() {
        return waterMark;
    }

    /**
     * @param value 用于设置value，并同步realValue和显示值
     */
    @Override
    public void setValue(String value) {
        // Subclasses that override checkDataValues control how realValue and the label follow from
        // this value.
        this.value = value;
        checkDataValues();
    }

    @Override
    public void setRealValue(String value) {
        // Only realValue changes; the editing value and the displayed label are left as they are.
        this.realValue = value;
    }

    /**
     * Hook for data-bound subclasses; refreshDataBind calls it before setValue.
     */
    public void setData(JSONArray data){
    }

    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }

    public JSONObject getOptions() {
        return this.initOptions;
    }

    public int getImageID(android.content.Context context) {
        return 0;
    }

    /**
     * Opens the editor for this widget. A cached fragment is dropped after an orientation change
     * and reused otherwise; with needRefresh set, the widget is reloaded from the server with the
     * current dependence values before a new fragment is built, and without it a new fragment is
     * built with no reload data.
     */
    public void didClickItem(final android.content.Context context, final Context jsCx, final Scriptable parentScope, final int index,
                             String sessionID, IFParaLabel4Pad b) {
        this.label4Pad = b;
        if (fragment != null && fragment.hasChangeOrientation()){
            fragment = null;
        }
        //需要刷新的控件不使用已缓存的fragment
        if (fragment != null && !needRefresh) {
            didClickItem(context, index);
        } else {

            if (needRefresh) {
                // Cleared before the request is sent, so a click made while it is pending builds
                // the editor without reloading again.
                needRefresh = false;
                Map<String, String> params = new HashMap<String, String>();
                params.put("sessionID", sessionID);
                // The name is sent in lower case here, while executeWidgets sends upper case.
                params.put("widgetname", widgetName.toLowerCase());
                params.put("dependence", optionsDependenceValue == null ? "" : optionsDependenceValue.toString());
                params.put("reload", "true");
                // The request asks for limitIndex "500" on every reload.
                params.put("limitIndex", "500");
                IFNetworkHelper.loadJSONArrayAsync(IFBaseFSConfig.getBaseServerURL(), "widget", "", params, new Callback<JSONArray>() {
                    @Override
                    public void load(JSONArray data) {
                        // Runs before the fragment is built so its "widgetJson" argument already
                        // carries the reloaded value.
                        writeInitOption(data);
                        converterClickWithArgs(context, index, data);
                    }

                    @Override
                    public void loadFail() {
                        // On failure the editor still opens, just without reload data.
                        converterClickWithArgs(context, index, null);
                        IFLogger.error("error in parameter dependence");
                    }
                });
            } else {
                converterClickWithArgs(context, index, null);
            }
            needRefresh = false;
        }
    }

    /**
     * 联动刷新时需要修改对应widget的initOption
     */
    protected void writeInitOption(JSONArray data){
        // Only the first row's "value" is copied; for example [{"value":"A"},{"value":"B"}] sets
        // initOptions.value to "A". JSON errors are ignored.
        if(data!=null&&data.length()>0){
            JSONObject jo = data.optJSONObject(0);
            if(jo != null && jo.has("value")){
                try {
                    initOptions.put("value",jo.optString("value"));
                } catch (JSONException e) {
                }
            }
        }
    }

    public void didClickItem(android.content.Context context, int index) {
        // The context must be an Activity, since it is cast; a finishing activity gets no
        // transaction.
        if(context == null || ((Activity) context).isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        FragmentTransaction tran = fragmentManager.beginTransaction();
        // Replaces whatever is in container 999 and adds a back-stack entry named after the
        // widget, so Back returns to the previous screen.
        tran.replace(999, fragment, widgetName);
        tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        tran.addToBackStack(widgetName);
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state.
        tran.commitAllowingStateLoss();
    }

    private void converterClickWithArgs(android.content.Context context, int index, JSONArray dependenceOptions) {
        // A new fragment is always built here and replaces the cached one.
        fragment = new IFEditorFragmentPara();
        Bundle bundle = new Bundle();
        bundle.putString("widgetJson", this.initOptions.toString());
        bundle.putString("sessionID", sessionID);
        bundle.putString("widgetName", widgetName);
        if(dependenceOptions!=null){
            bundle.putString("optionDependence", dependenceOptions.toString());
        }
        if (optionsDependenceValue != null) {
            bundle.putString("optionsDep", optionsDependenceValue.toString());
        }
        bundle.putInt("index", index);
        bundle.putString("depPara", getDepParaMapStr());
        fragment.setWidget(this);
        fragment.setArguments(bundle);
        didClickItem(context, index);
    }

    @Override
    public IFFeature feature() {
        // The feature is keyed by the runtime class's simple name, for example "IFParameterCombo"
        // for a combo widget.
        return IFFeature.createFeature("Widget", this.getClass().getSimpleName());
    }

    @Override
    public void reset() {
        if (!(initOptions == null)) {
            // Restores only the enabled state and the watermark. The value is cleared through
            // setValue, so subclass syncing applies.
            this.enable = initOptions.optBoolean("enabled", true) && !initOptions.optBoolean("disabled", false);
            this.waterMark = initOptions.optString("watermark");
        }
        this.setValue("");
    }

    public boolean isReturnArray() {
        // IFParameterCheckBoxGroup overrides this with its returnArray option.
        return false;
    }

    @Override
    public void fireEvent(String eventName) {

        if (this.listenersMap == null) {
            return;
        }
        List<String> cbs = listenersMap.get(eventName);
        if (cbs == null || cbs.isEmpty()) {
            return;
        }
        try {
            // The firing widget is wrapped as a JS object, given the scope's options and published
            // as "widget" in the shared scope; errors here are ignored and the scripts still run.
            Scriptable thisObj = (Scriptable) IFMozillaJSUtils.javaToJS(this, parentScope);
            IFMozillaJSUtils.putProperty(thisObj, "options", parentScope.get("options", parentScope));
            IFMozillaJSUtils.putProperty(parentScope, "widget", thisObj);
        } catch (Exception e) { /* ignore */ }
        // Scripts run last-registered first: with listeners [a, b] for one event, b runs before a.
        for (int i = cbs.size(); i > 0; i--) {
            IFMozillaJSUtils.fireEventWithThisChange(jsCx, parentScope, cbs.get(i - 1));
        }
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean isUpdated) {
        this.updated = isUpdated;
    }

    /**
     * 刷新值及绑定数据
     * 预览时接收到服务器发来点nameValue有两种情况，分别是数值和json。
     * 此处做容错处理
     * @param nameValue 服务器返回数据
     */
    public void refreshDataBind(String nameValue) {
        try {
            // A payload such as {"data":[...],"value":"x"} updates controlAttr and
            // initOptions.value (only when controlAttr exists), then setData and setValue; a plain
            // string such as "12" fails to parse and goes straight to setValue.
            JSONObject bindDataJSON = new JSONObject(nameValue);
            if (!(this.initOptions == null)) {
                JSONObject controlOptions = this.initOptions.optJSONObject("controlAttr");
                if (!(controlOptions == null)) {
                    // 更新valueDependence 动态数据绑定
                    controlOptions.put("data", bindDataJSON.optJSONArray("data"));
                    controlOptions.put("value", bindDataJSON.optString("value"));
                    // 更新value字段
                    this.initOptions.put("value", bindDataJSON.optString("value"));
                }
            }
            setData(bindDataJSON.optJSONArray("data"));
            setValue(bindDataJSON.optString("value"));
        } catch (Exception e) {
            setValue(nameValue);
        }
        this.updated = true;
    }

    /**
     * Asks the form source for the target widgets' values, sending every parent widget's
     * realValue; only the entry under this widget's upper-cased name is applied, and the callback
     * fires only when that entry is non-empty. Failed requests are dropped silently.
     */
    public void executeWidgets(final List<String> targetList, List<IFParameter> widgets, final CallBackListener callBackListener){
        Map<String, String> params = new HashMap<String, String>();
        // The current time in milliseconds makes each request's parameters differ.
        params.put("_", "" + (new Date().getTime()));
        params.put("__parameters__", getCollectionValue(widgets));
        params.put("sessionID", sessionID);
        params.put("__widgetname__", getTargetNameList(targetList));
        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), "fr_form", "form_getsource", params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                if (data != null) {
                    String nameValue = data.optString(getWidgetName().toUpperCase());
                    if(IFStringUtils.isNotEmpty(nameValue)) {
                        refreshDataBind(nameValue);
                        if(callBackListener !=null){
                            callBackListener.callBack();
                        }
                    }
                }
            }

            @Override
            public void loadFail() {
            }
        });
    }

    private String getTargetNameList(List<String> targetList){
        JSONArray targetArray = new JSONArray();
        // Empty names are skipped and the rest are upper-cased; for example ["a", "", "B"] becomes
        // ["A","B"].
        for(int i=0;i<targetList.size();i++) {
            String targetName = targetList.get(i);
            if(IFStringUtils.isNotEmpty(targetName)) {
                targetArray.put(targetName.toUpperCase());
            }
        }
        return targetArray.toString();
    }

    /**
     *
     * @param widgets 父控件集合
     * @return __parameters__参数
     */
    private String getCollectionValue(List<IFParameter> widgets) {
        JSONObject pJSONObject = new JSONObject();
        // A null list yields "{}"; widgets that throw are skipped, and a later widget with the
        // same name overwrites an earlier one.
        int size = widgets == null ? 0 : widgets.size();
        for (int i = 0; i < size; i++) {
            IFParameter widget = widgets.get(i);
            try {
                widget.addServerResultToJSON(pJSONObject);
            } catch (Exception e) {
            }
        }
        return pJSONObject.toString();
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Unlike setEnabled, this also notifies the registered listener.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (this.enableListener != null) {
            this.enableListener.onClick(null);
        }
    }

    public void setEnableListener(View.OnClickListener listener) {
        this.enableListener = listener;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public String getDepParaMapStr() {
        return depMap.toString();
    }

    @Override
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    @Override
    public void doHyperLinkDynamic(String replaceName) {

    }


    /*
    * 联动父控件刷新时携带的参数
    * */
    public Map<String, String> getDepParaMap() {
        return this.depMap;
    }

    public void setDepParaMap(Map<String, String> depStr) {
        // Merges into depMap rather than replacing it, so keys from earlier calls remain unless
        // they are overwritten.
        Iterator<Map.Entry<String, String>> it = depStr.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            depMap.put(entry.getKey(), entry.getValue());
        }
    }


    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

}

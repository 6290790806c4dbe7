/*
 * Base for parameter editors. The constructor reads the type and name from the widget JSON, and
 * callers then set the network, dependency and listener fields; the first attach to a window runs
 * loadData once. Subclass loadData fetches options with getDataPara, which builds a cell request
 * when setSubmitNetworkPara has switched on write mode and a widget request otherwise, or reads
 * cached options when useCachedData allows it. Subclasses report edits through doWhenEdited and
 * return their display and submitted values through getValue and getRealValue.
 */
package com.fr.android.parameter.ui.widget;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.ui.uitools.IFParaTitle;
import com.fr.android.parameter.utils.ChooseListener;
import com.fr.android.parameter.utils.IFParaDataLoader;
import com.fr.android.parameter.utils.IFParaEditListener;
import com.fr.android.parameter.utils.ItemClickListener;
import com.fr.android.utils.IFContextManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 控件编辑器的基类。编辑器从控件的JSON里读初始值、水印和属性, 需要选项时从服务器加载,
 * 编辑后通过 IFParaEditListener 通知。参数界面和表单按控件名加载数据, 填报按单元格位置加载。
 */
public abstract class IFParaBaseEditor extends LinearLayout {

    protected org.mozilla.javascript.Context jsCx;
    protected Scriptable scope;
    protected JSONObject options;
    protected String sessionID;
    protected String widgetName;
    protected IFParaEditListener editListener;
    protected ChooseListener chooseListener;
    protected ItemClickListener itemClickListener;
    protected IFParaTitle titleBar;
    /**
     * Values of the widgets this one depends on, serialized by getDependence and sent with every
     * option request.
     */
    protected Map<String, String> depMap = new HashMap<String, String>();
    //加载选项用的服务器地址
    protected String url = IFBaseFSConfig.getBaseServerURL();
    //填报单元格的位置
    protected boolean writeMode = false;
    protected int col;
    protected int row;
    protected int reportIndex;
    protected String reportlet;
    /**
     * Stays -1 until setSubmitReportlet supplies a positive id, and useCachedData requires a value
     * above zero.
     */
    protected int entryInfoId = -1;
    /**
     * Guards onAttachedToWindow so that loadData runs on the first attach only.
     */
    private boolean dataLoaded = false;

    public IFParaBaseEditor(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject options,
                            String sessionID, IFParaEditListener editListener) {
        super(context);
        setOrientation(VERTICAL);
        this.jsCx = jsCx;
        this.scope = scope;
        // Null options become an empty object, so later optString and optBoolean calls on options
        // need no null check.
        this.options = options == null ? new JSONObject() : options;
        this.sessionID = sessionID;
        this.editListener = editListener;
        this.widgetName = this.options.optString("widgetName");
    }

    /**
     * 显示值
     */
    public abstract String getValue();

    /**
     * 提交给服务器的真实值
     */
    public abstract String getRealValue();

    /**
     * 清空已编辑的值
     */
    public abstract void clean();

    public String getType() {
        return options.optString("type");
    }

    public void setTitleBar(IFParaTitle titleBar) {
        this.titleBar = titleBar;
    }

    public void setDepMap(Map<String, String> depMap) {
        if (depMap != null) {
            // Merges into the existing map instead of replacing it, so repeated calls add or
            // overwrite keys and never drop earlier ones; null is ignored.
            this.depMap.putAll(depMap);
        }
    }

    public void setSubmitReportlet(String reportlet, int entryInfoId) {
        this.reportlet = reportlet;
        this.entryInfoId = entryInfoId;
    }

    /**
     * 填报: 选项按单元格位置加载
     */
    public void setSubmitNetworkPara(String url, String sessionID, int col, int row, int reportIndex) {
        this.url = url;
        this.sessionID = sessionID;
        this.col = col;
        this.row = row;
        this.reportIndex = reportIndex;
        this.writeMode = true;
    }

    /**
     * Unlike setSubmitNetworkPara, this leaves writeMode unchanged.
     */
    public void setNetworkPara(String url, String sessionID) {
        this.url = url;
        this.sessionID = sessionID;
    }

    public void setChooseListener(ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    public void setItemClickedListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses this view's window token; editors with their own input fields override
            // hideKeyboard to close the keyboard from there.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * 联动刷新后的选项(参数界面点击时重新加载的), 需要选项的编辑器覆盖
     */
    public void setOptionData(JSONArray data) {
    }

    protected void doWhenEdited() {
        if (editListener != null) {
            editListener.onValueEdited();
        }
    }

    /**
     * 所有属性都设好、编辑器显示出来时才加载数据
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is set before loadData, so removing the view and adding it again never loads a
        // second time.
        if (!dataLoaded) {
            dataLoaded = true;
            loadData();
        }
    }

    /**
     * 需要服务器数据的编辑器覆盖
     */
    protected void loadData() {
    }

    /**
     * 所依赖控件的值, JSON对象文本
     */
    protected String getDependence() {
        // An empty map gives "{}", and a map with key a mapped to 1 gives {"a":"1"}.
        return new JSONObject(depMap).toString();
    }

    /**
     * 加载选项的请求参数
     */
    protected Map<String, String> getDataPara() {
        if (writeMode) {
            Map<String, String> para = IFParaDataLoader.createCellPara(sessionID, getDependence(), col, row, reportIndex);
            if (IFStringUtils.isNotEmpty(widgetName)) {
                // Lower-cased, so a widget named Area is sent as area.
                para.put("widgetname", widgetName.toLowerCase());
            }
            return para;
        }
        return IFParaDataLoader.createWidgetPara(sessionID, widgetName, getDependence());
    }

    /**
     * 离线或暂存页面里的填报单元格只能用下载时缓存的选项
     */
    protected boolean useCachedData() {
        // True only in write mode, after setSubmitReportlet has set a positive entryInfoId, and
        // while the app is offline or the page comes from temporary saves.
        return writeMode && entryInfoId > 0 && (IFAppConfig.isOffLine || IFContextManager.isFromTempPage());
    }

    protected JSONArray getCachedData() {
        // Cached options are looked up by the entry id together with the cell column, row and
        // report index.
        return IFParaDataLoader.loadCachedData4Write(getContext(), entryInfoId, col, row, reportIndex);
    }
}

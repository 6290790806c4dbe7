/*
 * Base view for a report parameter form: it keeps the session, sheet count and page position, and
 * turns a confirmed form into a report page request. The constructor reads the session ID and the
 * sheet count from the report JSON. doParameterOK posts getResultObject to the server and, on
 * success, calls loadPageContentBySheet. That method fetches the selected sheet and page, then
 * passes the JSON to the SelectListener. Offline or on a temp page, the network steps are skipped
 * and cached entry data is handed over instead. setReportRefreshIndex must be called before
 * confirming when a specific sheet and page should be reloaded.
 */
package com.fr.android.parameter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.convert.IFParameter;
import com.fr.android.parameter.ui.uitools.IFParameterToolbar;
import com.fr.android.parameter.ui.widget.IFParaWidgetEditorFactory;
import com.fr.android.report.event.SelectListener;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFNetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 参数UI
 */
public abstract class IFParameterUI extends LinearLayout {

    /**
     * Page numbers sent as pn start at 1, so page 1 is the first page.
     */
    protected static final int START_PAGE_NUMBER = 1;
    protected SelectListener listener;
    protected org.mozilla.javascript.Context jsCx;
    protected Scriptable scope;
    protected String url;
    protected IFParameterToolbar toolbar;
    protected Context context;
    protected boolean isValid;  //参数UI元素的值是否合规
    /**
     * The constructor always overwrites this default with its entryid argument. In offline mode
     * the value is the key for the cached report data.
     */
    protected String entryid = "-1";
    protected IFReportShowType showType;
    protected String sessionID;
    //总页数
    protected int totalpages = 0;

    //需要加载的sheet的index
    protected int reportSheetIndex = 0;
    /**
     * Sent as the pn request value and written into the result as currentPageIndex. Each online
     * load puts it back to START_PAGE_NUMBER.
     */
    protected int currentPageIndex = START_PAGE_NUMBER;
    /**
     * Set only by setReportRefreshIndex. doParameterOK reads it to decide whether the global
     * doing-refresh flag is kept.
     */
    protected boolean fromRefresh = false;

    /**
     * 构造方法，从JSON中读取sessionid和sheet数
     */
    public IFParameterUI(Context context, Scriptable scope, org.mozilla.javascript.Context jsCx, JSONObject jo, String url, IFReportShowType showType, String entryid) {
        super(context);
        this.context = context;
        this.scope = scope;
        this.jsCx = jsCx;
        this.showType = showType;
        this.entryid = entryid;
        this.url = url;
        if(jo != null) {
            // Report JSON carries the lowercase key sessionid, BI JSON carries sessionID; totalpages
            // counts the sheets and stays 0 when sheets is missing or not an array.
            this.sessionID = jo.has("sessionid") ? jo.optString("sessionid") : jo.optString("sessionID");
            if(jo.has("sheets") && jo.optJSONArray("sheets") != null) {
                totalpages = jo.optJSONArray("sheets").length();
            }
        }
        this.setBackgroundColor(Color.WHITE);
    }

    public abstract void doAfterInitial();

    public SelectListener getListener() {
        return this.listener;
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * 获取session值
     */
    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * Empty default hook: subclasses override it to receive a selected value and its real value
     * for a request code.
     */
    public void getResult(int requestCode, String value, String realValue) {

    }

    /**
     * Empty default hook for editor results, which subclasses override.
     */
    public void getEditorResult(int key, String rawValue, String oldValue) {

    }

    /**
     * Does nothing when no toolbar has been set. Otherwise the toolbar runs its OK action.
     */
    public void doSelectOK() {
        if (toolbar != null) {
            toolbar.doOk();
        }
    }

    public boolean isValid() {
        return this.isValid;
    }

    public void setOnOKListener(View.OnClickListener okListener) {
        if (toolbar != null) {
            toolbar.setOnOkListener(okListener);
        }
    }

    public void setOnCancelListener(View.OnClickListener cancelListener) {
        if (toolbar != null) {
            toolbar.setOnCancelListener(cancelListener);
        }
    }

    //判断是否合法
    public boolean checkValid() {
        // The default accepts every form. Subclasses override it to apply their own rules.
        return true;
    }

    public abstract String getErrorMsg();

    /**
     * 获得返回值的JSON对象
     */
    public abstract JSONObject getResultObject();

    //容器控件中找到第一个支持的子控件
    public JSONObject handleAbsolute(JSONObject jo) {
        // For a container type, this returns the first item that is supported or needs no editor.
        // If none matches, or the type is not a container, the original object is returned.
        // Example: a container whose items are an unsupported widget and then a supported one
        // returns the second item.
        String type = jo.optString("type");
        if (IFParaWidgetEditorFactory.compatChildElement(type)) {
            JSONArray jsonArray = jo.optJSONArray("items");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json != null) {
                    type = json.optString("type");
                    if (IFParaWidgetEditorFactory.checkSupport(type) || IFParaWidgetEditorFactory.hasNoEditor(type)) {
                        return json;
                    }
                }
            }
        }
        return jo;
    }

    /**
     * 将控件的值添加到返回的jo中
     */
    public static void addWidgetResultToJSON(JSONObject baseWidget, IFParameter parameter) {
        // A null parameter leaves baseWidget unchanged.
        if(parameter != null) {
            parameter.addServerResultToJSON(baseWidget);
        }
    }

    /**
     * Clears the in-parameter-UI flag first. It also clears the doing-refresh flag unless this
     * submission was prepared by setReportRefreshIndex, in which case the flag stays set.
     */
    protected void doParameterOK() {
        IFContextManager.setInParaUI(false);
        if(IFContextManager.isDoingRefresh() && !fromRefresh) {
            IFContextManager.setDoingRefresh(false);
        }
        if (!IFAppConfig.isOffLine && !IFContextManager.isFromTempPage()) {
            Map<String, String> data = new HashMap<>();
            // The server receives the form values as one JSON string under __parameters__,
            // together with the session the form was opened with.
            data.put("__parameters__", this.getResultObject().toString());
            data.put("sessionID", this.sessionID);
            IFNetworkHelper.loadTextString(url, "fr_dialog", "parameters_d", data, new Callback<String>() {
                @Override
                public void load(String result) {
                    // The page is requested only after the server accepts the parameters. On
                    // failure only a toast is shown and no page load happens.
                    loadPageContentBySheet();
                }

                @Override
                public void loadFail() {
                    String msg = context.getString(IFResourceUtil.getStringId(context, "fr_parameter_query_failed"));
                    IFUIMessager.toast(context, msg, IFUIConstants.TOAST_LENGTH_SHORT);
                }
            });
        } else {
            loadPageContentBySheet();
        }
    }

    protected void doParameterError(String msg) {
        // Marks the form invalid before showing the localized error title with the detail message.
        this.isValid = false;
        String str = context.getString(IFResourceUtil.getStringId(context, "fr_parameter_incorrect"));
        IFUIMessager.error(context, str, msg);
    }

    private String getLoadOp() {
        // Write mode loads through the fr_write op with read_by_json. Every other show type uses
        // page_content with json.
        return this.showType == IFReportShowType.WRITE ? "fr_write" : "page_content";
    }

    private String getLoadCmd() {
        return this.showType == IFReportShowType.WRITE ? "read_by_json" : "json";
    }

    /**
     * Call this before doParameterOK so the next load fetches this sheet and page instead of sheet
     * 0, page 1.
     */
    public void setReportRefreshIndex(int reportSheetIndex, int currentPageIndex) {
        this.reportSheetIndex = reportSheetIndex;
        this.currentPageIndex = currentPageIndex;
        this.fromRefresh = true;
    }

    /**
     * Restores sheet 0 and page 1, so a later submission without setReportRefreshIndex starts from
     * the beginning.
     */
    private void resetRefreshValues() {
        this.reportSheetIndex = 0;
        this.currentPageIndex = START_PAGE_NUMBER;
        this.fromRefresh = false;
    }

    protected void loadPageContentBySheet() {
        if (!IFAppConfig.isOffLine && !IFContextManager.isFromTempPage()) {
            // A current URL from IFBaseFSConfig takes precedence. The url given to the constructor
            // is used only when that is null.
            String reportUrl = IFBaseFSConfig.getCurrentUrl() == null ? this.url : IFBaseFSConfig.getCurrentUrl();
            Map<String, String> data = new HashMap<>();
            data.put("sessionID", this.sessionID);
            data.put("reportIndex", reportSheetIndex + "");
            data.put("pn", this.currentPageIndex + "");
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog( reportUrl, this.getLoadOp(), this.getLoadCmd(), data, new Callback<JSONObject>() {
                @Override
                public void load(JSONObject result) {
                    try {
                        if (result != null) {
                            // A page count sent by the server is kept. Otherwise the constructor's
                            // sheet count is filled in; for example, a report JSON with 3 sheets
                            // gives reportTotalPage 3.
                            if (!result.has("reportTotalPage")) {
                                result.put("reportTotalPage", totalpages);
                            }
                            result.put("currentPageIndex", currentPageIndex);
                        }
                    } catch (Exception e) {
                        IFLogger.error(e.getMessage());
                    }
                    // Reset happens before the listener runs, so a listener that starts another
                    // load sees the default indexes.
                    resetRefreshValues();
                    if(listener != null) {
                        listener.onOK(result);
                    }
                }

                @Override
                public void loadFail() {
                    resetRefreshValues();
                    String message = context.getString(IFResourceUtil.getStringId(context, "fr_page_loading_failed"));
                    IFUIMessager.toast(context, message, IFUIConstants.TOAST_LENGTH_SHORT);
                }
            }, this.getContext());
        } else {
            // Cached data is looked up by entryid. When nothing is cached, the listener receives
            // null.
            JSONObject cacheReportData = IFLoginInfo.getEntryInfoShowValue(entryid + "");
            try {
                if(cacheReportData != null && !cacheReportData.has("reportTotalPage")) {
                    cacheReportData.put("reportTotalPage", totalpages);
                }
            } catch (Exception e) {
                IFLogger.error(e.getMessage());
            }
            if (listener != null) {
                listener.onOK(cacheReportData);
            }
        }
    }

    /**
     * 根据名称获取控件
     */
    public abstract IFBaseWidget getWidgetByName(String parameterName);

    /**
     * Returns an empty string, not null, when no widget has that name.
     */
    public String getValueByName(String parameterName) {
        IFBaseWidget widget = getWidgetByName(parameterName);
        return widget == null ? "" : widget.getValue();
    }
}

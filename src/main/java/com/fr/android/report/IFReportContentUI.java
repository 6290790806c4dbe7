/*
 * Shows a server-rendered report inside an Android view: it fetches the entry JSON, decides
 * whether to show a parameter form or load a page directly, and then pages through the report or,
 * for writeable reports with sheets, through sheets whose page counts it records as pages arrive.
 * Responses from IFNetworkHelper, or pages cached through IFLoginInfo when offline, flow into
 * load, then into loadJSON or gotoPage, and finally into the abstract loadReportComplete that
 * subclasses implement to build reportUI. The steps share sessionID, parameters, sheets,
 * sheetTotalPageList, reportSheetIndex and currentPageIndex. A refresh flag kept in
 * IFContextManager pairs doRefreshPage with changeLayoutState. Results from editor and
 * page-gallery activities come back through doBackContentFromEdit and are routed either to
 * reportUI or to the parameter UI.
 */
package com.fr.android.report;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.IFAppManager;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.IFNodeType;
import com.fr.android.app.IFOnlineManager;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.offline.data.IFTempStorageDataHelper;
import com.fr.android.base.IFBaseContentUI;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.base.IFEntryNode;
import com.fr.android.effects.BaseEffects;
import com.fr.android.effects.Effectstype;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.parameter.ui.uitools.IFToolBar4Pad;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.report.core.DynamicNumberList;
import com.fr.android.report.event.Operator;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.Callback;
import com.fr.android.ui.pull2refresh.IFPull2RefreshLayout;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFHyperLinkDynamicHandler;
import com.fr.android.utils.IFLocalHistory;
import com.fr.android.utils.IFNetworkHelper;
import com.fr.android.write.IFWriteDataNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for report screens; subclasses supply the root pane, the report UI and its
 * removal, and loadReportComplete. It implements Callback<JSONObject> so that it can itself be
 * passed as the callback of entry requests (preLoad4FSID, reload, preLoad4Url), which makes the
 * response arrive in load.
 */
public abstract class
        IFReportContentUI extends IFBaseContentUI implements Callback<JSONObject>, IFHyperLinkDynamicHandler, IFSwipeListener {
    /**
     * Margin in dip applied on both sides, so getShowWidth and getShowHeight each subtract twice
     * its pixel value.
     */
    private static final int PRE_GAP = 2;

    /**
     * Height in pixels assumed in portrait when the activity has no ActionBar at all.
     */
    private static final int DEFAULT_ACTION_HEIGHT = 100;

    /**
     * Offset added to a parameter widget index in onFragParaReturn, so widget 3 reaches getResult
     * as request code 13; codes below 100 are treated as parameter results in
     * doSubmitWhenCellEditEnd.
     */
    private static final int RESERVED_REQUEST_NUM = 10;
    // 起始页
    protected static final int START_PAGE_INDEX = 1;
    // 日志采集用，标志是否是刷新动作
    protected static final String REFRESH_TOTAL_INDEX = "refreshTotalIndex";
    // 是否需要服务器端验证
    protected boolean unloadCheck;
    // 是否存在提交按钮
    protected boolean hasSubmitButton;

    /**
     * Built by subclasses and null until a page is loaded and again after release, which is why
     * nearly every method here checks it before delegating.
     */
    protected IFReportUI reportUI;
    /**
     * Container whose single child is swapped between reportUI and parameterUI by
     * showContentPaneView and showParaEditView.
     */
    protected LinearLayout root;

    /**
     * Request parameters for entry and refresh calls; a "sessionID" key sends preLoad4Url and
     * preLoad4FSID down the dynamic-parameter path, and an "op" key decides the show type when
     * there is no entry node.
     */
    protected Map<String, String> parameters = new HashMap<String, String>();
    /**
     * Kept even when it is not forwarded, so the latest value is held regardless of reportUI's
     * state.
     */
    protected String writeData;

    /**
     * needSubmit counts any entry in this list or in vList as pending work to submit.
     */
    protected List<IFWriteDataNode> sList = new ArrayList<IFWriteDataNode>();
    protected List<IFWriteDataNode> vList = new ArrayList<IFWriteDataNode>();
    protected List<IFWriteDataNode> cacheEveryCellValueList = new ArrayList<IFWriteDataNode>();

    /**
     * Page number recorded by gotoPageWithScale just before each jump, so gotoPreviousPage can
     * return to it; 0 until the first jump.
     */
    protected int previousPage = 0;
    /**
     * Set to the sheet count in load when sheets are present, then replaced by the server's page
     * count in loadJSONWithoutPara; getTotalPages ignores it in sheet mode.
     */
    protected int totalPages = 0;
    // 非 sticker 模式下 currentPageIndex 始终等于 reportSheetIndex,不用担心效果
    protected int currentPageIndex = START_PAGE_INDEX;
    /**
     * Zero-based sheet of the page being shown; gotoPageWithScale derives it from the total page
     * number through getReportSheetIndex.
     */
    protected int reportSheetIndex = 0;
    /**
     * Sheet names from the "sheets" array; a non-empty array together with WRITE show type
     * switches paging to per-sheet mode (isUseToShowSheetName).
     */
    protected String[] sheets;
    /**
     * Page count of each sheet, stored from "sheetTotalPage" whenever a page of that sheet loads;
     * used to convert between total page numbers and page numbers inside a sheet.
     */
    protected DynamicNumberList sheetTotalPageList = new DynamicNumberList(1);

    /**
     * Cleared while the parameter form covers the content so showActionBar will not reveal the
     * bar; toShowActionBar sets it again.
     */
    protected boolean canShowActionBar = true;
    /**
     * When set through enableAppearRefresh, doWhenResume recreates the whole activity.
     */
    protected boolean isAppearRefresh = false;
    // 下拉刷新
    protected IFPull2RefreshLayout pull2RefreshLayout;
    // 某些情况下需要用到的 fit 配置
    protected JSONObject fitConfig;

    /**
     * Scale handed to gotoPageWithScale; gotoPage passes 0, while row append or delete passes the
     * scale reportUI had before reloading.
     */
    protected float currentScale = 0;

    /**
     * Delegates with no cached view value, so resetWithBaseCacheVaue has nothing to restore for
     * such instances.
     */
    public IFReportContentUI(Context context, String uiTitle) {
        this(context, uiTitle, null);
    }

    public IFReportContentUI(Context context, String uiTitle, IFBaseViewCacheValue baseViewCacheValue) {
        super(context, uiTitle, baseViewCacheValue);
        // Gives every content view the same fixed id from IFUIConstants.
        setId(IFUIConstants.CONTENT_UI_ID);
    }

    /**
     * 支持多个模版
     * url 打开一个sticker文件
     *
     * @param writeData 写数据
     */
    public void setWriteData(String writeData) {
        // The value is always stored, but it is pushed into reportUI only when the page was opened
        // from temporary storage, reportUI already exists, the report is in WRITE mode and the
        // string is not empty.
        this.writeData = writeData;
        if (IFContextManager.isFromTempPage() && reportUI != null && IFReportShowType.WRITE == getShowType() && IFStringUtils.isNotEmpty(writeData)) {
            reportUI.setWriteData(writeData);
        }
    }

    /**
     * Copies the listeners that load read from "reportAttr" into reportUI; it does nothing unless
     * both exist, so it must run after load and after reportUI is built.
     */
    public void initReportListeners() {
        if (reportUI != null && contentListeners != null) {
            reportUI.setReportListeners(contentListeners);
        }
    }

    public boolean needSubmit() {
        if (reportUI == null) {
            return false;
        }
        // True when reportUI reports unsubmitted edits or either pending list has entries; false
        // while no report is loaded.
        return reportUI.needSubmit() || !sList.isEmpty() || !vList.isEmpty();
    }

    protected abstract void initRootPaneAndTitleActionBar(Context context);

    /**
     * In WRITE mode the script content pane's current grid is pointed at reportUI, so script calls
     * act on the visible report; the pane is linked back to this view in every mode.
     */
    protected void initJSContentPane() {
        if (this.contentPaneObject != null) {
            if (IFComparatorUtils.equals(getShowType(), IFReportShowType.WRITE)
                    && reportUI != null) {
                this.contentPaneObject.curLGP.setGrid(reportUI);
            }
            this.contentPaneObject.setReportContentUI(this);
        }
    }

    /**
     * Order matters: session state is released first, then the refresh flag is set so
     * changeLayoutState will act, then the entry is requested again; a success goes through
     * loadFromRefresh so the current page is reopened.
     */
    @Override
    public void doRefreshPage() {
        // 刷新数据
        refreshChangeStateAndReleaseSessionID();
        // 标识ReportContentUI还处于刷新状态
        IFContextManager.setDoingRefresh(true);
        IFNetworkHelper.loadJSONDataAsync(getBaseUrl(), "fs_main", "entry_report", parameters, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                loadFromRefresh(data);
            }

            @Override
            public void loadFail() {
                // A failed request ends the pull-to-refresh as failed and clears the refresh flag.
                changeLayoutState(false);
            }
        });
    }

    /**
     * 获取显示宽度
     *
     * @return 宽
     */
    protected int getShowWidth() {
        // Subtracts twice the pixel value IFHelper.dip2px gives for PRE_GAP from the screen width;
        // if that value is 4, a 1080-pixel screen gives 1072.
        int showWidth;
        int screenWidth;
        screenWidth = 2 * IFHelper.dip2px(getContext(), PRE_GAP);
        if (IFDeviceUtils.isPortrait(getContext())) {
            showWidth = IFDeviceUtils.getScreenWidth(getContext()) - screenWidth;
        } else {
            showWidth = IFDeviceUtils.getScreenWidth(getContext()) - screenWidth;
        }
        return showWidth;
    }

    /**
     * 获取高度除掉actionBar DecorView
     *
     * @return 高度
     */
    protected int getShowHeight() {
        // The visible display frame's top edge is subtracted as space taken above the window;
        // casting the context to Activity requires this view to live in an Activity.
        Rect frame = new Rect();
        ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int showHeight;
        int screenHeight = 2 * IFHelper.dip2px(getContext(), PRE_GAP);

        if (IFDeviceUtils.isPortrait(getContext())) {
            ActionBar actionBar = ((Activity) getContext()).getActionBar();
            int actionBarHeight = actionBar == null ? DEFAULT_ACTION_HEIGHT : actionBar.getHeight();
            // Portrait height loses the side margins, a further 50 dip, the frame top and the
            // ActionBar height, or DEFAULT_ACTION_HEIGHT when there is no ActionBar.
            showHeight = IFDeviceUtils.getScreenHeight(getContext()) - screenHeight - IFHelper.dip2px(getContext(), 50.0F) - frame.top - actionBarHeight;
        } else {
            // Landscape height loses only the frame top and the margins, plus the action bar
            // height on pads.
            showHeight = IFDeviceUtils.getScreenHeight(getContext()) - frame.top - screenHeight;
            if (IFContextManager.isPad()) {
                showHeight -= IFContextManager.getActionBarHeight(getContext());
            }
        }
        return showHeight;
    }

    /**
     * Routes activity results: RESULT_OK submits an edited value, the page-gallery result code
     * paired with its request code jumps to the chosen page, RESULT_CANCELED restores the cell;
     * any other combination is ignored.
     */
    @Override
    public void doBackContentFromEdit(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            doSubmitWhenCellEditEnd(requestCode, resultCode, data);
        } else if (resultCode == IFUIConstants.SHOW_PAGE_RESULT_CODE && requestCode == IFUIConstants.SHOW_PAGE_REQUEST_CODE) {
            reloadJSONWithResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            doEditCancelWhenCellEditCancelBack(requestCode, resultCode, data);
        }
    }

    // 当编辑结束时，提交了需要从编辑界面获取得到信息
    public void doSubmitWhenCellEditEnd(int requestCode, int resultCode, Intent data) {
        // A null intent carries no edit, so nothing is applied.
        if (data == null) {
            return;
        }
        String realValue = data.getStringExtra("realValue");
        String value = data.getStringExtra("value");
        String type = data.getStringExtra("type");
        int row = data.getIntExtra("row", -1);
        int col = data.getIntExtra("col", -1);
        // Missing extras default to row and column -1 and report index 1.
        int reportindex = data.getIntExtra("reportIndex", 1);
        // Request codes of 100 and above come from cell editors and go to reportUI; lower codes
        // belong to parameter widgets and go to the parameter UI.
        if (requestCode >= 100) {
            getSubmitResult(reportindex, row, col, value, realValue, type);
        } else {
            getResult(requestCode, value, realValue);
        }
    }

    public void reloadJSONWithResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // A missing "newPage" extra gives 0, which is still passed to gotoPage.
        int newPage = data.getIntExtra("newPage", 0);
        gotoPage(newPage);
    }

    @Override
    public void appendReportRow(String location, int reportIndex, int count) {
        doAppendDelete("append", location, reportIndex, count);
    }

    @Override
    public void deleteReportRow(String location, int reportIndex) {
        // A delete always removes exactly one row.
        doAppendDelete("delete", location, reportIndex, 1);
    }

    /**
     * Builds a write request whose cmd is "append_w_data" or "delete_w_data", with the row and
     * column parsed from the cell location and the current page; reportXML carries the current
     * edits so they are sent along with the change. On success the current page is reloaded at its
     * present scale to show the new rows.
     */
    private void doAppendDelete(String type, String location, final int reportIndex, int count) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("crow", IFColumnRow.rowFromString(location) + "");
        parameters.put("ccolumn", IFColumnRow.colFromString(location) + "");
        parameters.put("reportIndex", reportIndex + "");
        parameters.put("pn", currentPageIndex + "");
        parameters.put("count", count + "");
        parameters.put("tableId", "tableId");
        parameters.put("beforePoint", "false");
        parameters.put("sessionID", sessionID);
        if (reportUI != null) {
            parameters.put("reportXML", reportUI.generateReportXML());
        }
        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getBaseServerURL(), "fr_write", type + "_w_data", parameters, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                if (data != null) {
                    // The scale is read before reloading so the zoom level survives the reload.
                    float currentScale = reportUI == null ? 0 : reportUI.getCurrentScale();
                    if (sheets != null && sheets.length > 0 && getShowType() == IFReportShowType.WRITE
                            ) {
                        // The page number inside the sheet is turned into a total page number
                        // before jumping, because gotoPageWithScale expects total numbers.
                        gotoPageWithScale(getReportTotalIndex(reportIndex, currentPageIndex), currentScale);
                    } else {
                        gotoPageWithScale(getReportTotalIndex(reportIndex, currentPageIndex), currentScale);
                    }
                }

            }

            @Override
            public void loadFail() {
                IFUIMessager.toast(IFContextManager.getDeviceContext(), "", IFUIConstants.TOAST_LENGTH_SHORT);
            }
        });
    }

    /**
     * A null response or one with an "exception" key counts as failure; otherwise the data is
     * tagged with the current total page and "fromrefresh" so load reopens that page and
     * startToLoadParameterUI resubmits existing parameters instead of showing the form again.
     */
    protected void loadFromRefresh(JSONObject data) {
        if (data == null || data.has("exception")) {
            changeLayoutState(false);
        } else {
            int totalIndex = getReportTotalIndex(reportSheetIndex, currentPageIndex);
            // Failures while tagging are swallowed; load then falls back to START_PAGE_INDEX.
            try {
                data.put(REFRESH_TOTAL_INDEX, totalIndex);
                data.put("fromrefresh", "true");
            } catch (Exception e) {

            }
            load(data);
        }

    }

    /**
     * Main handler for entry JSON: caches it, registers the session, reads report attributes and
     * sheets, then either starts the parameter form or loads a page directly, and finally caches
     * the flags that resetWithBaseCacheVaue restores later.
     */
    @Override
    public void load(JSONObject data) {
        cacheContentData(data);
        // Starts true only in WRITE mode; "reportAttr" can switch it off but never on.
        hasSubmitButton = getShowType() == IFReportShowType.WRITE;
        sessionID = data.optString("sessionid");
        IFOnlineManager.getInstance().addSession(sessionID);
        IFContextManager.setCurrentSessionid(this.sessionID);
        initJSSessionID(this.sessionID);
        // 权限校验和按钮权限提取
        JSONObject reportAttr = data.optJSONObject("reportAttr");
        if (reportAttr != null) {
            // Defaults to true when "reportAttr" lacks the key; without "reportAttr" the field
            // keeps its previous value.
            unloadCheck = reportAttr.optBoolean("unloadCheck", true);
            hasSubmitButton = hasSubmitButton && reportAttr.optBoolean("hasSubmitButton", true);
            contentListeners = reportAttr.optJSONArray("listeners");
        }
        // 保存 fit 配置
        fitConfig = data.optJSONObject("fitConfig");
        // 多sheet
        JSONArray sheetArray = data.optJSONArray("sheets");
        if (sheetArray != null && sheetArray.length() > 0) {
            // Sheet count stands in as the total until a page response supplies the real page
            // count.
            this.totalPages = sheetArray.length();
            sheets = getSheetsByJsonArray(sheetArray);
        }
        JSONArray jsonArray = data.optJSONArray("parameter");
        // A parameter page is shown only when "parameter" is a non-empty array and "isShowWindow"
        // is true; for example two parameters with isShowWindow false go straight to loadJSON.
        hasParameterPage = data.has("parameter");
        if (jsonArray == null || jsonArray.length() == 0) {
            hasParameterPage = false;
        }
        hasParameterPage = data.optBoolean("isShowWindow") && hasParameterPage;
        if (hasParameterPage) {
            startToLoadParameterUI(data);
        } else {
            // 直接配好参数 则使用直接取得的页数
            loadJSON(data, sheetArray);
        }
        // Caching happens after either path has started, so it records the final flag values of
        // this response.
        cacheBaseViewCaches(unloadCheck, hasParameterPage, hasSubmitButton);
    }

    @Override
    public void loadFail() {
        // Any refresh in progress ends as failed before the dialog is considered.
        changeLayoutState(false);
        // No dialog is shown once the activity is no longer running; otherwise the dialog's button
        // closes the activity.
        if (!IFContextHelper.isActivityRunning(getContext())) {
            return;
        }
        IFUIMessager.operation(getContext(), getErrorInfo(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IFUIMessager.dismiss();
                ((Activity) getContext()).finish();
            }
        });
    }

    protected String getErrorInfo() {
        String useOfflineMode = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_unable_connect_internet_offline_mode"));
        String checkConnectionSettings = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_check_connection_settings"));
        // Outside-app use gets the plain connection hint; in-app use gets the hint that points to
        // offline mode.
        return IFWelcome.isOutAppUsing ? checkConnectionSettings : useOfflineMode;
    }

    // 直接取回json加载
    protected void loadJSON(JSONObject data, JSONArray sheetArray) {
        // Starts at the page stored by loadFromRefresh, or page 1 on a first load.
        int loadIndex = data.optInt(REFRESH_TOTAL_INDEX, START_PAGE_INDEX);
        // Tests this response's sheet array rather than the field, with the same rule as
        // isUseToShowSheetName.
        if (sheetArray != null && sheetArray.length() > 0 && getShowType() == IFReportShowType.WRITE
                ) {
            loadJSONWithoutParaBySheet(loadIndex);
        } else {
            loadJSONWithoutPara(loadIndex);
        }
    }

    /**
     * 在url打开时处理session
     */
    protected void preLoad4Url() {
        // 动态参数
        if (parameters != null && parameters.containsKey("sessionID")) {
            // A "sessionID" parameter means the parameters still have to be posted to the server
            // first.
            loadJSONWhenDynamic();
        } else if (getCachePageShowData() != null && !isNowPrameterOrPageUI) {
            // A cached page is rendered directly when the parameter or page UI is not on screen.
            loadReportComplete(getCachePageShowData(), getCachePageShowData().optString("sessionID"));
        } else {
            // Empty op and cmd request the base url as it is, and the response arrives in this
            // object's load.
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(), "", "", parameters, this, getContext());
        }
    }

    protected void changeLayoutState(boolean loadSuccess) {
        // Acts only during a refresh, so callers can call it after any load without checking.
        if (!IFContextManager.isDoingRefresh()) {
            return;
        }
        // 刷新数据
        if (pull2RefreshLayout != null) {
            pull2RefreshLayout.exitRefresh(loadSuccess);
        }
        // 标识ReportContentUI还处于刷新状态
        IFContextManager.setDoingRefresh(false);
    }

    /**
     * 用于continue等情况加载json，即第一次加载json
     */
    protected void preLoad4FSID() {
        // 动态参数
        if (parameters != null && parameters.containsKey("sessionID")) {
            // Dynamic parameters are posted before any page is requested.
            loadJSONWhenDynamic();
        } else if (getCachePageShowData() != null && !isNowPrameterOrPageUI) {
            // Unlike preLoad4Url, the cached path here also sets the session in the context
            // manager and the script layer before rendering.
            sessionID = getCachePageShowData().optString("sessionID");
            IFContextManager.setCurrentSessionid(this.sessionID);
            initJSSessionID(this.sessionID);
            loadReportComplete(getCachePageShowData(), sessionID);
        } else if (IFAppConfig.isOffLine || IFContextManager.isFromTempPage()) {
            // Offline or temporary-storage use relies on the cached entry JSON; the
            // temporary-storage case first needs a write session from local storage.
            final JSONObject cacheContent = getCacheContentData();
            if (cacheContent != null) {
                if (IFContextManager.isFromTempPage()) {
                    doWhenFromTempPage(getEntryID() + "", cacheContent);
                } else {
                    load(cacheContent);
                }
            } else {
                // Without cached entry data only a toast is shown and nothing loads.
                String noOfflineData = myContext.getString(IFResourceUtil.getStringId(myContext, "fr_no_offline_data"));
                IFUIMessager.toast(myContext, noOfflineData, IFUIConstants.TOAST_LENGTH_NORMAL);
            }
        } else {
            // Online path requests the entry with this object as callback, so the response reaches
            // load.
            IFNetworkHelper.loadJSONDataAsync(getBaseUrl(), "fs_main", "entry_report", parameters, this);
        }

    }

    private void loadWhenGetSessionid(JSONObject cacheContent) {
        load(cacheContent);
    }

    /**
     * Fetches the offline write session for the entry id and stores it under "sessionid" in the
     * cached JSON, since load reads the session from that key; a parsing error or a failed lookup
     * shows the red offline error instead.
     */
    private void doWhenFromTempPage(String id, final JSONObject cacheContent) {
        final String offlineError = myContext.getString(IFResourceUtil.getStringId(myContext, "fr_offline_error"));
        IFTempStorageDataHelper.doGetOfflineWriteSession(id, new Callback<String>() {
            @Override
            public void load(String data) {
                try {
                    String sessionid = IFTempStorageDataHelper.getSessionFromString(data);
                    cacheContent.put("sessionid", sessionid);
                    loadWhenGetSessionid(cacheContent);
                } catch (Exception e) {
                    IFUITopMessager.topInfo(myContext, offlineError, IFUIConstants.TEXT_COLOR_RED);
                }
            }

            @Override
            public void loadFail() {
                IFUITopMessager.topInfo(myContext, offlineError, IFUIConstants.TEXT_COLOR_RED);
            }
        });
    }

    /**
     * Does nothing when there is no entry node; otherwise reads the page JSON cached for this
     * entry and page number, and shows the red "no data" message if that page was never cached.
     */
    protected void loadReportPageOffLine(int pageIndex) {
        String noDataNextPage = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_no_data_next_page"));
        if (node != null) {
            JSONObject pageJSON = IFLoginInfo.getReportPageNumberJSON(getEntryID() + "", pageIndex);
            if (pageJSON != null) {
                changeLayoutState(true);
                loadReportComplete(pageJSON, sessionID);
            } else {
                IFUITopMessager.topInfo(getContext(), noDataNextPage, IFUIConstants.TEXT_COLOR_RED);
            }
        }
    }

    protected void loadJSONWithoutPara(final int index) {
        // Offline and temporary-storage use read cached pages instead of calling the server.
        if (IFAppConfig.isOffLine || IFContextManager.isFromTempPage() ) {
            loadReportPageOffLine(index);
        } else {
            Map<String, String> others = new HashMap<String, String>();
            others.put("sessionID", sessionID);
            others.put("pn", index + "");
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(), getLoadOp(), getLoadCmd(), others, new Callback<JSONObject>() {

                @Override
                public void load(JSONObject data) {

                    try {
                        // WRITE responses give the page count as "sheetTotalPage", others as
                        // "reportTotalPage"; both default to 1, and the result is written back as
                        // "reportTotalPage" so loadReportComplete sees one key.
                        if (getShowType() == IFReportShowType.WRITE) {
                            totalPages = data.optInt("sheetTotalPage", 1);
                        } else {
                            totalPages = data.optInt("reportTotalPage", 1);
                        }
                        data.put("reportTotalPage", getTotalPages());

                    } catch (Exception e) {
                        IFLogger.error(e.getMessage());
                    }
                    changeLayoutState(true);
                    // Caching each online page by entry id and page number is what lets
                    // loadReportPageOffLine show it later.
                    IFLoginInfo.cacheReportPageNumberJSON(getEntryID() + "", index, data);
                    loadReportComplete(data, sessionID);
                }

                @Override
                public void loadFail() {
                    changeLayoutState(false);
                }
            }, getContext());
        }

    }

    /**
     * Two-step load: the parameters are posted to the "parameters_d" dialog endpoint, then page 1
     * is requested with the same map, which now also holds "pn"; failures at either step are
     * silent.
     */
    protected void loadJSONWhenDynamic() {
        IFNetworkHelper.loadTextString(getBaseUrl(), "fr_dialog", "parameters_d", parameters, new Callback<String>() {
            @Override
            public void load(String data) {
                // Writes into the shared parameters field, so later requests using it also carry
                // "pn" as 1.
                parameters.put("pn", "1");
                IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(), getLoadOp(), getLoadCmd(), parameters, new Callback<JSONObject>() {

                    @Override
                    public void load(JSONObject data) {
                        loadReportComplete(data, parameters.get("sessionID"));
                    }

                    @Override
                    public void loadFail() {
                        return;
                    }
                }, getContext());


            }

            @Override
            public void loadFail() {
                // 交互弹出框，这里暂时不做操作
                return;
            }
        });
    }


    /**
     * 超链动态参数
     *
     * @param paras 参数
     */
    @Override
    public void doHyperLinkDynamic(String paras) {
        // Same two steps as loadJSONWhenDynamic, but with a fresh map holding the current session
        // and the raw hyperlink string as "__parameters__", and without a wait dialog.
        final Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("sessionID", sessionID);
        paraMap.put("__parameters__", paras);
        IFNetworkHelper.loadTextString(getBaseUrl(), "fr_dialog", "parameters_d", paraMap, new Callback<String>() {
            @Override
            public void load(String data) {
                paraMap.put("pn", "1");
                IFNetworkHelper.loadJSONDataAsync(getBaseUrl(), getLoadOp(), getLoadCmd(), paraMap, new Callback<JSONObject>() {
                    @Override
                    public void load(JSONObject data) {
                        loadReportComplete(data, paraMap.get("sessionID"));
                    }

                    @Override
                    public void loadFail() {
                        return;
                    }
                });

            }

            @Override
            public void loadFail() {
                // 交互弹出框，这里暂时不做操作，不好传入值
                return;
            }

        });

    }

    /**
     * Works in both directions: a page carrying "fitConfig" replaces the stored one, and a page
     * without it receives the last stored configuration.
     */
    protected void putFitConfigFormReportToPage(JSONObject pageData) {
        if (pageData != null) {
            if (pageData.has("fitConfig")) {
                fitConfig = pageData.optJSONObject("fitConfig");
            } else {
                try {
                    pageData.put("fitConfig", fitConfig);
                } catch (Exception e) {
                }
            }
        }
    }

    protected void checkPageDataNodeType(JSONObject pageData) {
        // Pages without "nodeType" are marked as CPT; existing values are left alone.
        if (pageData != null && !pageData.has("nodeType")) {
            try {
                pageData.put("nodeType", IFNodeType.CPT.toInt());
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }

    }

    protected String getBaseUrl() {
        return IFBaseFSConfig.getCurrentUrl();
    }

    /**
     * 从动态url获取baseUrl 不漏参数便可
     *
     * @return String
     */
    protected String getBaseUrlFromURL() {
        // Keeps only the part before the query string, so "a/b?c=1" becomes "a/b"; an empty url or
        // one starting with "?" falls back to the base server URL.
        if (IFStringUtils.isNotEmpty(url)) {
            int temp = url.indexOf("?");
            if (temp > 0) {
                return url.substring(0, temp);
            }
        }
        return IFBaseFSConfig.getBaseServerURL();
    }

    public void startToLoadParameterUI(final JSONObject data) {
        // A first load hides the action bar before the form appears; a refresh keeps it.
        boolean fromRefresh = data.optBoolean("fromrefresh");
        if (!fromRefresh) {
            //先隐藏掉actionbar
            hideActionBar();
        }
        cacheParaJSON(data);
        // On refresh with an existing form, the remembered sheet and page are handed over and the
        // same parameters are resubmitted, so the form is not shown again.
        if (fromRefresh && parameterUI != null) {
            parameterUI.setReportRefreshIndex(reportSheetIndex, currentPageIndex);
            parameterUI.doSelectOK();
        } else {
            justInitParameterUI(data);
            toshowParameter(data);
        }
        // Runs on both paths, after the form has been initialised or resubmitted.
        initGlobalobjectParameterUI();
        if (parameterUI != null) {
            parameterUI.doAfterInitial();
        }
    }

    protected void toshowParameter(JSONObject data) {
        // With "delay" the form is shown and waits for the user; otherwise valid parameters are
        // submitted at once without showing the form, while invalid ones show it and still submit.
        // Both branches use parameterUI, which the base justInitParameterUI does not create.
        boolean delay = data.optBoolean("delay");
        if (delay) {
            addView(parameterUI);
            isNowPrameterOrPageUI = true;
            canShowActionBar = false;
        } else {
            // 直接配置成功就直接显示为 pageUI 减少动画的加入
            if (!parameterUI.isValid()) {
                addView(parameterUI);
                isNowPrameterOrPageUI = true;
                canShowActionBar = false;
            }
            parameterUI.doSelectOK();
        }
    }

    protected void hideActionBar() {
        if (((Activity) getContext()).getActionBar() != null) {
            ((Activity) getContext()).getActionBar().hide();
        }
    }

    /**
     * Never shows the bar in landscape, and respects canShowActionBar, unlike toShowActionBar.
     */
    protected void showActionBar() {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        if (((Activity) getContext()).getActionBar() != null && canShowActionBar) {
            ((Activity) getContext()).getActionBar().show();
        }
    }

    /**
     * Used for one-step paging; unlike loadJSONWithoutPara it neither updates totalPages nor ends
     * a refresh, and a page missing from the offline cache is skipped silently.
     */
    protected void reloadJSONWithoutPara(int index) {
        // A writeable report with sheets pages through its sheets, as gotoPage does.
        if (isUseToShowSheetName()) {
            loadJSONWithoutParaBySheet(index);
            return;
        }
        if (IFAppConfig.isOffLine || IFContextManager.isFromTempPage()) {
            JSONObject pageJSON = IFLoginInfo.getReportPageNumberJSON(getEntryID() + "", index);
            if (pageJSON != null) {
                loadReportComplete(pageJSON, sessionID);
            }
        } else {
            Map<String, String> others = new HashMap<String, String>();
            others.put("sessionID", sessionID);
            others.put("pn", index + "");
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(), getLoadOp(), getLoadCmd(), others, new Callback<JSONObject>() {

                @Override
                public void load(JSONObject data) {
                    IFLoginInfo.cacheReportPageNumberJSON(getEntryID() + "", index, data);
                    loadReportComplete(data, sessionID);
                }

                @Override
                public void loadFail() {
                    return;
                }
            }, getContext());
        }
    }

    /**
     * 内容界面
     *
     * @param pageData  参数
     * @param sessionId sessionId
     */
    protected abstract void loadReportComplete(JSONObject pageData, String sessionId);

    /**
     * 当编辑结束时，取消了，用于恢复显示
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public void doEditCancelWhenCellEditCancelBack(int requestCode, int resultCode, Intent data) {
        // Row and column default to -1 when the editor did not return them.
        if (data == null) {
            return;
        }
        int row = data.getIntExtra("row", -1);
        int col = data.getIntExtra("col", -1);
        restoreNormalEdit(row, col);
    }

    @Override
    protected void doWhenParameterUICancel() {
        // Cancelling before any content exists has nothing to return to, so the activity closes.
        if (reportUI == null) {
            // 点了返回后，未加载内容界面，直接退出activity
            ((Activity) myContext).finish();
        } else {
            // If the device orientation no longer matches the one reportUI was built for, the
            // cached page is rendered again; otherwise the existing content is shown and, outside
            // landscape, the action bar too.
            int curConfigration = getResources().getConfiguration().orientation;
            if (curConfigration == Configuration.ORIENTATION_PORTRAIT) {
                if (!reportUI.isOrientationPortrait()) {
                    loadReportComplete(getCachePageShowData(), getCachePageShowData().optString("sessionID"));
                    return;
                }
            } else if (curConfigration == Configuration.ORIENTATION_LANDSCAPE && reportUI.isOrientationPortrait()) {
                // 如果切换了横竖屏方向重新加载
                loadReportComplete(getCachePageShowData(), getCachePageShowData().optString("sessionID"));
                return;
            }
            if (curConfigration != Configuration.ORIENTATION_LANDSCAPE) {
                toShowActionBar();
            }
            showContentPaneView();
        }
    }

    /**
     * 初始化内容界面
     *
     * @param data 参数
     */
    protected abstract void initReportUI(JSONObject data);

    @Override
    protected void showContentPaneView() {
        if (reportUI != null) {
            root.removeAllViews();
            root.addView(reportUI);
        }
        // Clearing the flag lets the preLoad methods use the cached page again.
        isNowPrameterOrPageUI = false;
    }

    @Override
    protected void showParaEditView() {
        if (parameterUI != null) {
            root.removeAllViews();
            root.addView(parameterUI);
        }
        isNowPrameterOrPageUI = true;
    }

    @Override
    protected void onFragParaReturn(int widgetIndex, String value, String realValue) {
        // Shifts the widget index by RESERVED_REQUEST_NUM so it matches the request codes the
        // parameter UI uses.
        getResult(widgetIndex + RESERVED_REQUEST_NUM, value, realValue);
    }

    /**
     * 把参数编辑的结果交给参数界面
     *
     * @param requestCode requestCode
     * @param value       value
     * @param realValue   realValue
     */
    public void getResult(int requestCode, String value, String realValue) {
        if (parameterUI != null) {
            parameterUI.getResult(requestCode, value, realValue);
        }
    }

    public void getSubmitResult(int reportIndex, int row, int col, String value, String realValue, String type) {
        // The action bar is shown again when an editor returns a value.
        showActionBar();
        if (reportUI != null) {
            reportUI.getSubmitResult(reportIndex, row, col, value, realValue, type);
        }

    }

    /**
     * 把单元格编辑的结果交给报表界面
     *
     * @param reportIndex index
     * @param col         col
     * @param row         row
     * @param type        type
     * @param value       value
     * @param realValue   realValue
     */
    @Override
    public void onFragWriteReturn(int reportIndex, int col, int row, String type, String value, String realValue) {
        showActionBar();
        if (reportUI != null) {
            reportUI.onFragReturn(reportIndex, col, row, type, value, realValue);
        }
    }

    /**
     * 当编辑结束时，取消了，用于恢复显示
     *
     * @param row 行
     * @param col 列
     */
    public void restoreNormalEdit(int row, int col) {
        if (reportUI != null) {
            reportUI.restoreNormalEdit(row, col);
        }
    }

    /**
     * Bridges the report's bottom-bar actions to this view: filter hides the action bar and slides
     * in the form, and the paging actions call toLastPage, toNextPage and toShowPage.
     */
    protected void initOperator() {
        if (reportUI != null) {
            reportUI.setOperator(new Operator() {

                @Override
                public void doFilter() {
                    hideActionBar();
                    filter();
                }

                @Override
                public void doCollection() {
                    collectAction(node);
                }

                @Override
                public void showPages() {
                    toShowPage();
                }

                @Override
                public void doLastPage() {
                    toLastPage();
                }

                @Override
                public void doNextPage(int totalPages) {
                    toNextPage(totalPages);
                }

            });
        }

    }

    public abstract void removeReportUI();

    /**
     * 获得当前报表的sheet的索引
     *
     * @param totalPageIndex 总页索引
     * @return sheet索引
     */
    protected int getReportSheetIndex(int totalPageIndex) {
        // Looks up which sheet holds the zero-based total index; outside sheet mode every page
        // belongs to sheet 0.
        if (isUseToShowSheetName()) {
            return sheetTotalPageList.getValueIndex(totalPageIndex - 1);
        }
        return 0;
    }

    /**
     * 获取服务器多页处理的PageIndex
     *
     * @param reportIndex      工作簿
     * @param currentPageIndex 当前页码
     * @return 服务器的页码
     */
    protected int getReportTotalIndex(int reportIndex, int currentPageIndex) {
        // Adds the offset getRangeValue returns for sheets before reportIndex; if that offset is
        // 5, page 2 of the sheet becomes total page 7. Outside sheet mode the number is returned
        // as it is.
        if (isUseToShowSheetName()) {
            int value = sheetTotalPageList.getRangeValue(0, reportIndex);
            return currentPageIndex + value;
        }
        return currentPageIndex;
    }

    /**
     * 获取单sheet中的PageIndex
     *
     * @param totalPageIndex 总页码
     * @return 单sheet中的页码
     */
    protected int getPageIndexInSheet(int totalPageIndex) {
        // Inverse of getReportTotalIndex: finds the sheet, then subtracts that sheet's offset, so
        // total page 7 with offset 5 gives page 2.
        if (isUseToShowSheetName()) {
            int sheetIndex = getReportSheetIndex(totalPageIndex);
            int value = sheetTotalPageList.getRangeValue(0, sheetIndex);
            return totalPageIndex - value;
        }
        return totalPageIndex;
    }

    /**
     * The sheet and in-sheet page are computed from the counts known so far before the request;
     * the response updates that sheet's count, and "currentPageIndex" and "reportTotalPage" are
     * rewritten in total numbers before rendering.
     */
    public void loadJSONWithoutParaBySheet(final int totalPageIndex) {
        // This local shadows the field; the field itself is updated by gotoPageWithScale, not
        // here.
        final int reportSheetIndex = getReportSheetIndex(totalPageIndex);
        String noDataNextPage = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_no_data_next_page"));
        // 取sheet里面的第几页
        final int pn = getPageIndexInSheet(totalPageIndex);

        if (IFAppConfig.isOffLine || IFContextManager.isFromTempPage()) {
            // Offline pages are cached and looked up by total page number, matching the key used
            // on the online path.
            JSONObject pageJSON = IFLoginInfo.getReportPageNumberJSON(getEntryID() + "", totalPageIndex);
            try {
                if (pageJSON != null) {
                    if (sheets != null && sheets.length > 0) {
                        int sheetTotalPage = pageJSON.optInt("sheetTotalPage", 1);
                        sheetTotalPageList.set(reportSheetIndex, sheetTotalPage);
                    }
                    pageJSON.put("currentPageIndex", totalPageIndex);
                    pageJSON.put("reportTotalPage", getTotalPages());
                    changeLayoutState(true);
                    loadReportComplete(pageJSON, sessionID);
                } else {
                    IFUITopMessager.topInfo(getContext(), noDataNextPage, IFUIConstants.TEXT_COLOR_RED);
                }
            } catch (Exception e) {
                IFLogger.error(e.getMessage());
            }
        } else {
            Map<String, String> others = new HashMap<String, String>();
            others.put("sessionID", sessionID);
            // sheetIndex
            others.put("reportIndex", reportSheetIndex + "");
            others.put("pn", pn + "");
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(IFBaseFSConfig.getCurrentUrl(),
                    getLoadOp(),
                    getLoadCmd(), others, new Callback<JSONObject>() {

                        @Override
                        public void load(JSONObject data) {
                            try {
                                if (sheets != null && sheets.length > 0) {
                                    int sheetTotalPage = data.optInt("sheetTotalPage", 1);
                                    sheetTotalPageList.set(reportSheetIndex, sheetTotalPage);
                                }
                                data.put("currentPageIndex", totalPageIndex);
                                data.put("reportTotalPage", getTotalPages());
                            } catch (Exception e) {
                                IFLogger.error(e.getMessage());
                            }
                            changeLayoutState(true);
                            IFLoginInfo.cacheReportPageNumberJSON(getEntryID() + "", totalPageIndex, data);
                            loadReportComplete(data, sessionID);
                        }

                        @Override
                        public void loadFail() {
                            changeLayoutState(false);
                        }
                    }, getContext());
        }

    }

    /**
     * 使界面能够立即初始化控件，不需要进行其它任何操作
     *
     * @param data 参数
     */
    public void justInitParameterUI(JSONObject data) {
        // Hook for subclasses; the base version creates nothing.
        return;
    }

    protected int getTotalPages() {
        if (isUseToShowSheetName()) {
            // In sheet mode the total is taken over all sheets from the recorded counts, so it
            // grows as more sheets report their page counts.
            return sheetTotalPageList.getRangeValue(0, sheets.length);
        }
        return totalPages;
    }

    protected void setNodeInfo(JSONObject pageData, IFEntryNode node) {
        try {
            if (node != null) {
                // Node title and type are written only when a node exists; a JSON error is only
                // logged.
                pageData.put("nodeTitle", node.getText());
                pageData.put("nodeType", node.getType());
            }
        } catch (JSONException e) {
            IFLogger.error("Error in loadReport");
        }
    }

    /**
     * 报表的收藏操作
     */
    protected void collectAction(IFEntryNode nd) {
        // Toggles the favourite flag according to whether the node is already in the local
        // favourites; the bottom bar is passed so it can reflect the change.
        if (nd == null || reportUI == null) {
            return;
        }
        try {
            if (IFLocalHistory.getFavourite().contains(nd)) {
                // favourite to false
                nd.setFavorite(false, getContext(), reportUI.getBottomPhoneBar());
            } else {
                // favourite to true
                nd.setFavorite(true, getContext(), reportUI.getBottomPhoneBar());
            }
        } catch (IOException e) {
            IFLogger.error(e.getMessage());
        }
    }

    protected String[] getSheetsByJsonArray(JSONArray jsonArray) {
        // Null or empty input gives an empty array, never null.
        if (jsonArray == null || jsonArray.length() == 0) {
            return new String[0];
        }
        int size = jsonArray.length();
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            result[i] = jsonArray.optString(i);
        }
        return result;
    }

    /**
     * 设不设置显示和隐藏报表show按钮
     *
     * @param isShow 是否绑定过filter
     */
    protected void doShowOrHideFilterButton(boolean isShow) {
        if (reportUI != null && reportUI.getBottomPhoneBar() != null) {
            // The filter button is hidden when there is no parameter form.
            reportUI.getBottomPhoneBar().hideFilter(!isShow);
        }
    }

    protected void doShowOrHideSubmitButton(boolean useSubmitButton) {
        // Only ever hides: passing true leaves the button alone. Pads cast the title to
        // IFToolBar4Pad, phones to IFTopActionViewBar and remove the tagged button.
        if (reportUI != null && !useSubmitButton && reportUI.getTitleUI() != null) {
            if (IFContextManager.isPad()) {
                ((IFToolBar4Pad) reportUI.getTitleUI()).hideSubmit();
            } else {
                ((IFTopActionViewBar) reportUI.getTitleUI()).removeBtnWithTag(308317);
            }
        }

    }

    protected void doShowOrHideSaveButton(boolean showSaveButton) {
        // Same hide-only rule as the submit button, for the save button.
        if (reportUI != null && !showSaveButton && reportUI.getTitleUI() != null) {
            if (IFContextManager.isPad()) {
                ((IFToolBar4Pad) reportUI.getTitleUI()).hideSave();
            } else {
                ((IFTopActionViewBar) reportUI.getTitleUI()).removeBtnWithTag(3473);
            }
        }
    }

    /**
     * 功能描述：隐藏收藏操作，是否外界链接，是的话隐藏收藏操作
     *
     * @param url url
     */
    protected void doShowOrHideCollectButton(String url) {
        // The collect button is hidden for external use or for reports opened by url without an
        // entry node.
        if (isFromOutUrl(url) && reportUI != null && reportUI.getBottomPhoneBar() != null) {
            reportUI.getBottomPhoneBar().hideCollect();
        }
    }

    /**
     * Restores toolbar buttons and submit settings from cached flags without reading the entry
     * JSON again; the save button also needs an entry node.
     */
    public void resetWithBaseCacheVaue() {
        if (baseViewCacheValue != null) {
            hasParameterPage = baseViewCacheValue.isHasParameterUI();
            doShowOrHideFilterButton(hasParameterPage);
            doShowOrHideSaveButton(baseViewCacheValue.isHasSubmitButton() && getShowType() == IFReportShowType.WRITE && node != null);
            doShowOrHideSubmitButton(baseViewCacheValue.isHasSubmitButton()
                    && getShowType() == IFReportShowType.WRITE
            );
            if (reportUI != null) {
                reportUI.setSubmitParas(baseViewCacheValue.isUnloadCheck(), baseViewCacheValue.isHasSubmitButton());
            }
            if (baseViewCacheValue.isHasParameterUI()) {
                justInitParameterUI(baseViewCacheValue.getParaJSON());
                initGlobalobjectParameterUI();
            }
        }
    }

    protected void doToolBarHideOrShowSomeButton() {
        if (reportUI == null) {
            return;
        }
        // In sheet mode the sheet name of the current page is shown, with a bounds check in case
        // the lookup returns an index outside the names array.
        if (isUseToShowSheetName()) {
            int index = getReportSheetIndex(reportUI.getCurPageIndex());
            if (index < sheets.length && index >= 0) {
                reportUI.setSheetName(sheets[index]);
            }
        }
        reportUI.setCellReportId();
        doShowOrHideFilterButton(hasParameterPage);
        doShowOrHideCollectButton(url);
        doShowOrHideSaveButton(hasSubmitButton && getShowType() == IFReportShowType.WRITE && node != null);
        doShowOrHideSubmitButton(hasSubmitButton && getShowType() == IFReportShowType.WRITE
        );
    }

    protected String getLoadOp() {
        // WRITE mode reads pages through "fr_write", other modes through "page_content".
        return getShowType() == IFReportShowType.WRITE ?
                "fr_write" : "page_content";

    }

    protected String getLoadCmd() {
        // Paired with getLoadOp: "read_by_json" for WRITE, "json" otherwise.
        return getShowType() == IFReportShowType.WRITE ?
                "read_by_json" :
                "json";
    }

    /**
     * filter
     */
    protected void filter() {
        // Overlays the parameter form on the content with a slide-in from the bottom.
        if (parameterUI != null) {
            addView(parameterUI);
            start(Effectstype.SlideBottom);
        }
    }

    /**
     * start pupupwindow with effects
     */
    protected void start(Effectstype effectstype) {
        BaseEffects animator = effectstype.getAnimator();
        // Animation runs for 500 ms on the parameter form.
        animator.setDuration(500);
        animator.start(parameterUI);
    }

    /**
     * last page
     */
    protected void toLastPage() {
        // Caches the image of the current page and moves back one page, stopping at page 1; it
        // assumes reportUI exists.
        reportUI.cacheCurrentPageIndexView(getReportOnlyOneID4CacheImage());
        int index = reportUI.getCurPageIndex() - 1;
        if (index > 0) {
            reloadJSONWithoutPara(index);
        }

    }

    /**
     * next page
     */
    protected void toNextPage(int totalPages) {
        // Moves forward one page and stops once the given total would be exceeded.
        reportUI.cacheCurrentPageIndexView(getReportOnlyOneID4CacheImage());
        int index = reportUI.getCurPageIndex() + 1;
        if (index <= totalPages) {
            reloadJSONWithoutPara(index);
        }

    }

    /**
     * to show page view
     */
    protected void toShowPage() {
        // Opens the page gallery, landscape style on pads or in landscape; the chosen page returns
        // through doBackContentFromEdit and reloadJSONWithResult.
        if (reportUI != null) {
            reportUI.cacheCurrentPageIndexView(getReportOnlyOneID4CacheImage());
        }
        Intent intent = new Intent();
        if (IFContextManager.isPad() || (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE)) {
            intent.setClass(getContext(), IFGalleryActivityHorizontal.class);
        } else {
            intent.setClass(getContext(), IFGalleryActivity.class);
        }
        // 传入sheet名称数组
        toSheetArrays(intent);
        // The gallery receives the total page number, the total count and the cache key of the
        // page images.
        intent.putExtra("totalPageIndex", getReportTotalIndex(reportSheetIndex, currentPageIndex));
        intent.putExtra("totalPages", getTotalPages());
        intent.putExtra("reportID", getReportOnlyOneID4CacheImage());
        ((Activity) getContext()).startActivityForResult(intent, IFUIConstants.SHOW_PAGE_REQUEST_CODE);

    }

    protected boolean isUseToShowSheetName() {
        // Sheet mode needs a non-empty sheet list and WRITE show type; every sheet conversion here
        // depends on this test.
        return (sheets != null && sheets.length > 0) &&
                getShowType() == IFReportShowType.WRITE;

    }

    /**
     * Adds the sheet names and each sheet's recorded page count; the local int array shadows the
     * field name.
     */
    private void toSheetArrays(Intent intent) {
        if (isUseToShowSheetName()) {
            intent.putExtra("sheets", this.sheets);
            int sheetSize = this.sheets.length;
            int[] sheets = new int[sheetSize];
            if (sheetSize > 0) {
                for (int i = 0; i < sheetSize; i++) {
                    sheets[i] = sheetTotalPageList.get(i);
                }
                intent.putExtra("sheetsPageNumbers", sheets);
            }
        }
    }

    protected String getReportOnlyOneID4CacheImage() {
        // Page images are cached under the entry node id, or under the url when there is no node.
        return node == null ? this.url : node.getId() + "";
    }

    public void toShowActionBar() {
        Configuration configuration = getResources().getConfiguration();
        // Never shows the bar in landscape, but unlike showActionBar it ignores and then sets
        // canShowActionBar.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        ActionBar actionBar = ((Activity) getContext()).getActionBar();
        if (actionBar != null && !actionBar.isShowing()) {
            actionBar.show();
        }
        this.canShowActionBar = true;
    }

    public boolean canShowActionBar() {
        return this.canShowActionBar;

    }

    protected IFReportShowType getShowType() {
        // The entry node's show type wins; without a node the "op" parameter decides, and an empty
        // op with "op=write" in the url means write.
        if (node != null) {
            return node.getShowType();
        }
        // Without an entry node the op of the parameters or the url tells the mode ("write" or
        // view).
        String op = parameters.get("op");
        if (IFStringUtils.isEmpty(op) && url != null && url.contains("op=write")) {
            op = "write";
        }
        return IFReportShowType.parseSring(op);
    }

    public void doWhenResume() {
        // Recreating the activity reloads the whole screen on resume.
        if (isAppearRefresh) {
            ((Activity) getContext()).recreate();
        }
    }

    public void doWhenDestroy() {
        // Unregisters the session so the online manager no longer tracks it.
        IFOnlineManager.getInstance().removeSession(sessionID);
    }

    @Override
    public void dbCommit(final Object nativeObject) {
        // Offline use only shows a notice; online, the report is verified and written first, and
        // the commit is sent only after that succeeds.
        if (IFAppConfig.isOffLine) {
            IFUIMessager.info(getContext(),
                    IFInternationalUtil.getString(getContext(), "fr_not_available_offline_state"));
        } else if (reportUI != null) {
            reportUI.verifyAndWrite(new Callback<String>() {
                @Override
                public void load(String data) {
                    // 传到后台去获取commit公式
                    doCommitCallback(nativeObject, data);
                }

                @Override
                public void loadFail() {
                    IFLogger.error("Error in IFReportContentUI.dbCommit(): ");
                }
            });
        }
    }

    private void doCommitCallback(Object nativeObject, String data) {
        // Only a "success" result, compared without case, triggers the commit; anything else is
        // logged.
        if (IFComparatorUtils.equalsNoCap("success", data)) {
            Map<String, String> parameters = new HashMap<String, String>();
            // 组装字段里面的参数到json中
            JSONObject para = new JSONObject();
            try {
                // The script object's fields are copied into JSON together with the current cell,
                // the sheet and the session, and the whole object is sent as "__parameters__" to
                // the "dbcommit" op.
                IFMozillaJSUtils.initNativeObject2JSON(nativeObject, para);
                para.put("location", reportUI.getCurrentJSCell());
                para.put("sheetNum", reportSheetIndex + "");
                para.put("sessionID", sessionID);
            } catch (Exception e) {
                IFLogger.error("error in 2 json");
            }
            parameters.put("__parameters__", para.toString());
            IFNetworkHelper.loadJSONDataAsync(getBaseUrl(), "dbcommit", "", parameters, new Callback<JSONObject>() {
                @Override
                public void load(JSONObject data) {
                    doSubmitCallBack(data);
                }

                @Override
                public void loadFail() {
                    IFLogger.error("Error in IFReportContentUI.dbCommit(): ");
                }
            });
        } else {
            IFLogger.error("Error in backout error");
        }
    }

    private void doSubmitCallBack(JSONObject data) {
        if (data == null) {
            return;
        }
        // Runs the action named by the server's "callback" value on the report.
        reportUI.fireAction(data.optString("callback"));

    }

    public IFReportUI getReportUI() {
        return reportUI;
    }

    public void enableAppearRefresh() {
        this.isAppearRefresh = true;
    }

    public void gotoPreviousPage() {
        // Returns to the page recorded by the last jump; since that jump records again, repeated
        // calls switch back and forth between two pages.
        gotoPage(this.previousPage);
    }

    @Override
    public void gotoNextPage() {
        if (reportUI == null) {
            return;
        }
        // Moves forward only while the current page is below the report's page count.
        if (reportUI.getCurPageIndex() < reportUI.getTotalPages()) {
            gotoPage(reportUI.getCurPageIndex() + 1);
        }
    }

    public void gotoFirstPage() {
        gotoPage(1);
    }

    @Override
    public void gotoLastPage() {
        if (reportUI == null) {
            return;
        }
        // Despite its name, moves back one page, stopping at page 1.
        if (reportUI.getCurPageIndex() > 1) {
            gotoPage(reportUI.getCurPageIndex() - 1);
        }
    }

    public void gotoPage(int pageNum) {
        gotoPageWithScale(pageNum, 0);
    }

    private void gotoPageWithScale(int pageNum, float newPageScale) {
        if (reportUI == null) {
            return;
        }
        // The current page image is cached and its number recorded before the sheet index is
        // recomputed for the target page.
        reportUI.cacheCurrentPageIndexView(getReportOnlyOneID4CacheImage());
        this.previousPage = reportUI.getCurPageIndex();
        this.currentScale = newPageScale;
        this.reportSheetIndex = getReportSheetIndex(pageNum);

        // Sheet mode loads by sheet; otherwise the plain page request is used.
        if (sheets != null && sheets.length > 0 && getShowType() == IFReportShowType.WRITE
                ) {
            loadJSONWithoutParaBySheet(pageNum);
        } else {
            loadJSONWithoutPara(pageNum);
        }
    }

    public IFBaseWidget getWidgetByCell(String cell) {
        if (reportUI != null) {
            // The cell name is split into column and row before the lookup, e.g. a location like
            // "B3".
            return reportUI.getWidgetByCell(IFColumnRow.colFromString(cell), IFColumnRow.rowFromString(cell));
        }
        return null;
    }

    public IFBaseWidget getWidgetByName(String widgetName) {
        if (reportUI != null) {
            return reportUI.getWidgetByName(widgetName);
        }
        return null;
    }

    public IFBaseWidget[] getWidgetsByName(String name) {
        if (reportUI != null) {
            return reportUI.getWidgetsByName(name);
        }
        // Returns an empty array rather than null when no report is loaded.
        return new IFBaseWidget[0];
    }

    public void verifyReport() {
        if (reportUI != null) {
            reportUI.verifyReport();
        }

    }

    public void writeReport() {
        if (reportUI != null) {
            reportUI.writeReport();
        }

    }

    public void verifyAndWrite() {
        if (reportUI != null) {
            reportUI.verifyAndSubmitReport();
        }

    }

    /**
     * 是否是外部链接
     *
     * @param url 链接
     * @return 是否是外链接
     */
    protected boolean isFromOutUrl(String url) {
        // External use counts as outside, as does a url-opened report without an entry node.
        return IFWelcome.isOutAppUsing || (IFStringUtils.isNotEmpty(url) && node == null);
    }

    @Override
    public void leave() {
        // The session is dropped before the activity closes; without a context only the session is
        // dropped.
        IFOnlineManager.getInstance().removeSession(sessionID);
        if (myContext != null) {
            ((Activity) myContext).finish();
        }
    }

    @Override
    public void reload() {
        // Releases the session in both managers before any reload is attempted.
        IFAppManager.releaseSessionID(sessionID);
        IFOnlineManager.getInstance().removeSession(sessionID);
        // Offline and temporary-storage use cannot reload; others request the entry again, through
        // the entry endpoint with a node or the raw url without, and both answers arrive in load.
        if (IFAppConfig.isOffLine) {
            IFUIHelper.showNoOffLine(getContext());
        } else if (IFContextManager.isFromTempPage()) {
            IFUIMessager.toast(getContext(),
                    IFInternationalUtil.getString(getContext(), "fr_reload_not_supported"),
                    IFUIConstants.TOAST_LENGTH_NORMAL);
        } else {
            if (node != null) {
                IFNetworkHelper.loadJSONDataAsync(getBaseUrl(), "fs_main", "entry_report", parameters, this);
            } else {
                IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(), "", "", parameters, this, getContext());
            }
        }
    }

    public void release() {
        // Drops views, the report, the script scope and context so they can be collected, and
        // releases the session; after this most methods return early because reportUI is null.
        removeAllViews();
        parameterUI = null;
        if (reportUI != null) {
            reportUI.release();
        }
        reportUI = null;
        root = null;
        pull2RefreshLayout = null;
        parentScope = null;
        jsCx = null;
        myContext = null;
        IFAppManager.releaseSessionID(sessionID);
        IFOnlineManager.getInstance().removeSession(sessionID);
    }

    @Override
    public void doJSWrite() {
        // Submits only when reportUI reports unsubmitted changes.
        if (reportUI != null && reportUI.needSubmit()) {
            reportUI.doSubmit();
        }
    }
}

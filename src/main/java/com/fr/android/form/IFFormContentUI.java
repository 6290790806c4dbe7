/*
 * Drives a form page from opening to display. Loading starts at preLoad4Url or preLoad4FSID. Each
 * one either reuses a session named in the parameters, replays cached page data, reads cached
 * entry data offline, or sends the entry request with this object as the callback. The entry
 * answer goes to loadFormViewSuccess, which records the session and then shows the parameter pane
 * or fetches the content. Each successful content load ends in loadFormContentSuccess, which
 * builds a new IFForm through createFormUI and wires up its toolbar, operator and bubble. Refresh,
 * reload and hyperlink parameters re-enter this same chain. The IFContextManager refresh flag
 * decides whether changeLayoutState ends a pull-to-refresh.
 */
package com.fr.android.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.IFAppManager;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.IFOnlineManager;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.base.IFBaseContentUI;
import com.fr.android.base.IFEntryNode;
import com.fr.android.effects.BaseEffects;
import com.fr.android.effects.Effectstype;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.ui.uitools.IFToolBar;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.report.IFBaseViewCacheValue;
import com.fr.android.report.IFReportToolbar;
import com.fr.android.report.event.IFFormOperator;
import com.fr.android.report.event.SelectListener;
import com.fr.android.script.IFJSWebUtils;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFHyperLinkDynamicHandler;
import com.fr.android.utils.IFLinkManager;
import com.fr.android.utils.IFLocalHistory;
import com.fr.android.utils.IFNetworkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 表单的内容界面: 打开表单 (入口请求取得会话), 需要时显示参数界面, 再取表单内容建成 IFForm.
 * The form twin of IFReportContentUI. Requests: the entry (node: fs_main/entry_report with the
 * node id; path: the base url with the formlet parameters) answers {sessionID, parameter[],
 * isShowWindow, delay} and, when the form can show at once, its content too; the content
 * (fr_form/load_content with sessionID) answers {sessionID, items:[{el:{type, ...}}], listeners}.
 */
public abstract class IFFormContentUI extends IFBaseContentUI implements Callback<JSONObject>, IFHyperLinkDynamicHandler {

    /**
     * A gap in dp, taken off both sides of the screen size when the context is not an
     * IFFormActivity.
     */
    private static final int PRE_GAP = 2;
    // 参数控件的请求号从这里开始
    private static final int RESERVED_REQUEST_NUM = 10;
    private static final String CONTENT_OP = "fr_form";
    private static final String CONTENT_CMD = "load_content";

    /**
     * Parameters for the entry request; a "sessionID" key among them means the form opens inside
     * an existing session.
     */
    protected Map<String, String> parameters = new HashMap<String, String>();
    protected LinearLayout root;
    protected IFViewFlipper viewFlipper;
    protected JSONObject paraJSON;
    // 横屏分页表单当前的页, -1 表示未定
    protected int index = -1;
    protected IFForm formUI;
    // 联动气泡中还没有看的控件, 手机旋转重建界面时交给新的界面
    protected List<String> lastWidgets = new ArrayList<String>();

    public IFFormContentUI(Context context, String title) {
        this(context, title, null);
    }

    public IFFormContentUI(Context context, String title, IFBaseViewCacheValue baseViewCacheValue) {
        super(context, title, baseViewCacheValue);
        // 编辑器 (Fragment) 放在 id 为 999 的容器中
        setId(IFUIConstants.FORM_UI_ID);
    }

    /**
     * 按路径 (url) 打开时加载
     */
    protected void preLoad4Url() {
        // A sessionID in the parameters takes precedence over cached data and over a new request.
        if (parameters != null && parameters.containsKey("sessionID")) {
            loadJSONWhenDynamic();
        } else if (getCachePageShowData() != null && !isNowPrameterOrPageUI) {
            initSession(getCachePageShowData().optString("sessionID"));
            loadFormContentSuccess(getCachePageShowData());
        } else {
            // Empty op and cmd make the base url with the parameters the whole request, and this
            // object receives the answer in load or loadFail.
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(), "", "", parameters, this, getContext());
        }
    }

    /**
     * 从目录 (入口节点) 打开时加载
     */
    protected void preLoad4FSID() {
        if (parameters != null && parameters.containsKey("sessionID")) {
            loadJSONWhenDynamic();
        } else if (getCachePageShowData() != null && !isNowPrameterOrPageUI) {
            initSession(getCachePageShowData().optString("sessionID"));
            loadFormContentSuccess(getCachePageShowData());
        } else if (IFAppConfig.isOffLine) {
            JSONObject json = getCacheContentData();
            if (json != null) {
                loadFormViewSuccess(json);
            } else {
                IFUIHelper.showNoOffLine(getContext());
            }
        } else {
            IFNetworkHelper.loadJSONDataAsync(getBaseUrl(), getEntryOp(), getEntryCmd(), parameters, this);
        }
    }

    @Override
    public void load(JSONObject data) {
        loadFormViewSuccess(data);
    }

    @Override
    public void loadFail() {
        // A running refresh is ended as failed before the toast; outside a refresh
        // changeLayoutState does nothing.
        changeLayoutState(false);
        IFUIMessager.toast(getContext(), getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_page_loading_failed")), IFUIConstants.TOAST_LENGTH_NORMAL);
    }

    /**
     * 入口请求的结果: 记下会话, 有参数界面就先显示参数界面, 否则直接取表单内容
     */
    protected void loadFormViewSuccess(JSONObject json) {
        // An "exception" key in the answer is treated like a failed request.
        if (json == null || json.has("exception")) {
            loadFail();
            return;
        }
        cacheContentData(json);
        paraJSON = json;
        initSession(json.optString("sessionID"));
        JSONArray parameterArray = json.optJSONArray("parameter");
        // The parameter pane is used only when there is at least one parameter and isShowWindow is
        // true. An empty array, or isShowWindow false, leads straight to the content.
        hasParameterPage = parameterArray != null && parameterArray.length() > 0 && json.optBoolean("isShowWindow");
        setHasParameterUI(hasParameterPage);
        if (hasParameterPage) {
            startToLoadParameterUI(json);
        } else if (json.has("items")) {
            // 入口请求已带回表单内容
            loadFormContentSuccess(json);
        } else {
            loadFormContent();
        }
    }

    private void initSession(String sessionID) {
        this.sessionID = sessionID;
        IFOnlineManager.getInstance().addSession(sessionID);
        IFContextManager.setCurrentSessionid(sessionID);
        initJSSessionID(sessionID);
    }

    /**
     * 建立参数界面, 表单本身没有, 由各界面覆盖
     */
    protected void justInitParameterUI(JSONObject json) {
    }

    public void startToLoadParameterUI(JSONObject data) {
        // FROM_REFRESH is set only by loadFromRefresh.
        boolean fromRefresh = data.optBoolean(FROM_REFRESH);
        cacheParaJSON(data);
        // On a refresh with a pane already built, the pane submits its values again instead of
        // being rebuilt.
        if (fromRefresh && parameterUI != null) {
            // 刷新时沿用已有的参数界面, 重新提交
            parameterUI.doSelectOK();
        } else {
            justInitParameterUI(data);
            if (parameterUI == null) {
                // 没有可用的参数界面时按默认参数显示表单
                loadFormContent();
                // Returning here also skips initGlobalobjectParameterUI and doAfterInitial below.
                return;
            }
            // OK passes the pane's result straight to loadFormContentSuccess as the form content.
            parameterUI.setSelectListener(new SelectListener() {
                @Override
                public void onOK(JSONObject value) {
                    loadFormContentSuccess(value);
                }

                @Override
                public void onCancel() {
                    doWhenParameterUICancel();
                }
            });
            toShowParameter(data);
        }
        // Runs both after a refresh resubmit and after a new pane is built.
        initGlobalobjectParameterUI();
        if (parameterUI != null) {
            parameterUI.doAfterInitial();
        }
    }

    /**
     * With "delay" the pane always shows; otherwise it shows only while its values are not valid,
     * and valid values are submitted at once.
     */
    protected void toShowParameter(JSONObject data) {
        if (data.optBoolean("delay")) {
            showParaEditView();
        } else {
            // doSelectOK on the next line runs even when the pane has just been shown for invalid
            // values.
            if (!parameterUI.isValid()) {
                showParaEditView();
            }
            parameterUI.doSelectOK();
        }
    }

    /**
     * 取表单内容
     */
    protected void loadFormContent() {
        if (IFAppConfig.isOffLine) {
            // Offline, the content comes from the per-entry cache.
            doWhenOffline();
            return;
        }
        Map<String, String> others = new HashMap<String, String>();
        others.put("sessionID", sessionID);
        // The answer goes to this separate callback, not to load, so it skips the entry handling.
        IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(), CONTENT_OP, CONTENT_CMD, others, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                if (data == null || data.has("exception")) {
                    loadFail();
                } else {
                    loadFormContentSuccess(data);
                }
            }

            @Override
            public void loadFail() {
                IFFormContentUI.this.loadFail();
            }
        }, getContext());
    }

    /**
     * 离线时用缓存的表单内容
     */
    protected void doWhenOffline() {
        // Reads back what loadFormContentSuccess stored under the same entry id.
        JSONObject json = IFLoginInfo.getEntryInfoShowValue(getEntryID());
        if (json != null) {
            loadFormContentSuccess(json);
        } else {
            IFUIHelper.showNoOffLine(getContext());
        }
    }

    /**
     * 表单内容取到后建成表单界面
     */
    protected void loadFormContentSuccess(JSONObject json) {
        if (json == null) {
            return;
        }
        // 刷新结束 (不在刷新时什么也不做)
        changeLayoutState(true);
        try {
            // The content answer may lack sessionID, so the current one is filled in before the
            // form is built from it.
            if (!json.has("sessionID")) {
                json.put("sessionID", sessionID);
            }
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
        cachePageData(json);
        initContentListeners(json);
        IFLoginInfo.cacheEntryInfoShowValueJSON(getEntryID(), json);
        int entryinfoid = IFLoginInfo.getEntryInfoIdInTable(getEntryID());
        if (formUI != null) {
            // The previous form is released before it is replaced.
            formUI.release();
        }
        formUI = createFormUI(json, entryinfoid, getShowWidth(), getShowHeight());
        formUI.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        IFToolBar bottomBar = formUI.getBottomBar();
        if (bottomBar != null) {
            // The filter button is hidden when there is no parameter page.
            bottomBar.hideFilter(!hasParameterPage);
        }
        IFJSWebUtils.setCurrentJSForm(formUI);
        showContentPaneView();
        if (formObject != null) {
            formObject.setForm(formUI);
        }
        checkPull2Refresh();
        initOperator();
        // Widgets still waiting in the bubble are handed to the new form, so the bubble comes back
        // after the form is rebuilt.
        if (lastWidgets != null && !lastWidgets.isEmpty()) {
            formUI.doMakeNotificationBubble(lastWidgets);
        }
        fireEvent("afterload");
    }

    /**
     * 建表单界面, 默认是平板的; 手机界面覆盖
     */
    protected IFForm createFormUI(JSONObject json, int entryinfoid, int showWidth, int showHeight) {
        // The pad form is the default; phone content UIs override this.
        return new IFForm4Pad(getContext(), jsCx, parentScope, uiTitle, json, sessionID,
                isFavourite(), entryinfoid, showWidth, showHeight);
    }

    protected boolean isFavourite() {
        // A form opened by url has no node and is never a favourite.
        return node != null && IFLocalHistory.getFavourite().contains(node);
    }

    protected void initContentListeners(JSONObject json) {
        contentListeners = json == null ? null : json.optJSONArray("listeners");
    }

    /**
     * 动态参数 (钻取) 打开: 先把参数交给已有的会话, 再取内容
     */
    protected void loadJSONWhenDynamic() {
        // The session is registered before the parameters are sent. Content is fetched only after
        // the parameters request succeeds, and a failure goes to loadFail.
        initSession(parameters.get("sessionID"));
        IFNetworkHelper.loadTextString(getBaseUrl(), "fr_dialog", "parameters_d", parameters, new Callback<String>() {
            @Override
            public void load(String data) {
                loadFormContent();
            }

            @Override
            public void loadFail() {
                IFFormContentUI.this.loadFail();
            }
        });
    }

    /**
     * 超链动态参数: 参数交给当前会话后重新取表单内容
     */
    @Override
    public void doHyperLinkDynamic(String paras) {
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("sessionID", sessionID);
        // "__parameters__" carries the hyperlink's parameter string as given.
        paraMap.put("__parameters__", paras);
        IFNetworkHelper.loadTextString(getBaseUrl(), "fr_dialog", "parameters_d", paraMap, new Callback<String>() {
            @Override
            public void load(String data) {
                loadFormContent();
            }

            @Override
            public void loadFail() {
                // On failure this is only logged, and the form keeps its current content.
                IFLogger.error("Error in form doHyperLinkDynamic");
            }
        });
    }

    /**
     * 下拉刷新: 重新打开表单, 结束后 changeLayoutState 退出刷新状态
     */
    @Override
    public void doRefreshPage() {
        refreshChangeStateAndReleaseSessionID();
        // Setting the flag first lets changeLayoutState end the refresh later: as failed from the
        // callbacks below, or as succeeded from loadFormContentSuccess.
        IFContextManager.setDoingRefresh(true);
        IFNetworkHelper.loadJSONDataAsync(getBaseUrl(), getEntryOp(), getEntryCmd(), parameters, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                loadFromRefresh(data);
            }

            @Override
            public void loadFail() {
                changeLayoutState(false);
            }
        });
    }

    protected void loadFromRefresh(JSONObject data) {
        if (data == null || data.has("exception")) {
            changeLayoutState(false);
            return;
        }
        try {
            // The mark tells startToLoadParameterUI to reuse an existing parameter pane.
            data.put(FROM_REFRESH, true);
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
        loadFormViewSuccess(data);
    }

    /**
     * 刷新中时结束刷新并提示结果, 其他时候什么也不做
     */
    protected void changeLayoutState(boolean loadSuccess) {
        // Without the refresh flag this is a no-op, so ordinary loads can call it freely.
        if (!IFContextManager.isDoingRefresh()) {
            return;
        }
        if (formUI != null) {
            formUI.notifyRefreshEnd(loadSuccess);
        }
        IFContextManager.setDoingRefresh(false);
    }

    /**
     * 离线时不能下拉刷新
     */
    protected void checkPull2Refresh() {
        if (formUI != null) {
            // Pull-to-refresh is turned off while offline.
            formUI.setPullRefreshEnable(!IFAppConfig.isOffLine);
        }
    }

    protected void initOperator() {
        if (formUI != null) {
            formUI.setOperator(new IFFormOperator() {
                @Override
                public void doFilter() {
                    filter();
                }

                @Override
                public void doCollection() {
                    collectAction(node);
                }
            });
        }
    }

    /**
     * 打开参数界面
     */
    protected void filter() {
        if (parameterUI != null) {
            showParaEditView();
            BaseEffects animator = Effectstype.SlideBottom.getAnimator();
            animator.setDuration(500);
            animator.start(parameterUI);
        }
    }

    /**
     * 收藏或取消收藏
     */
    protected void collectAction(IFEntryNode nd) {
        if (nd == null || formUI == null) {
            return;
        }
        IFToolBar bar = formUI.getBottomBar();
        // A bar of another type is passed on as null.
        IFReportToolbar toolbar = bar instanceof IFReportToolbar ? (IFReportToolbar) bar : null;
        try {
            // Toggles the favourite: a node already in the favourites is set to false.
            nd.setFavorite(!IFLocalHistory.getFavourite().contains(nd), getContext(), toolbar);
        } catch (IOException e) {
            IFLogger.error(e.getMessage());
        }
    }

    protected int getShowWidth() {
        if (myContext instanceof IFFormActivity) {
            return ((IFFormActivity) myContext).getShowWidth();
        }
        // The gap is removed on both sides: with 2 dp at 6 px, a 1080 px wide screen gives 1068.
        return IFDeviceUtils.getScreenWidth(getContext()) - 2 * IFHelper.dip2px(getContext(), PRE_GAP);
    }

    protected int getShowHeight() {
        if (myContext instanceof IFFormActivity) {
            return ((IFFormActivity) myContext).getShowHeight();
        }
        // Besides the gap on both sides, a further 50 dp is taken off the height.
        return IFDeviceUtils.getScreenHeight(getContext()) - 2 * IFHelper.dip2px(getContext(), PRE_GAP)
                - IFHelper.dip2px(getContext(), 50);
    }

    protected String getBaseUrl() {
        return IFBaseFSConfig.getCurrentUrl();
    }

    /**
     * 从目录打开的表单用入口请求, 按路径打开的表单参数里已有 formlet
     */
    private String getEntryOp() {
        // A node means the form was opened from the directory and uses the fs_main entry request;
        // without one, op and cmd stay empty.
        return node == null ? "" : IFConstants.OP_FS_MAIN;
    }

    private String getEntryCmd() {
        return node == null ? "" : IFConstants.OP_FS_MAIN_CMD;
    }

    public List<String> getLastWidgets() {
        return lastWidgets;
    }

    public void setLastWidgets(List<String> widgets) {
        // null is replaced by an empty list, so later isEmpty checks need no null test.
        this.lastWidgets = widgets == null ? new ArrayList<String>() : widgets;
    }

    /**
     * 手机旋转后用缓存的状态恢复参数界面和筛选按钮
     */
    public void resetWithBaseCacheVaue() {
        if (baseViewCacheValue != null) {
            // Restores the filter button and the parameter pane from the cached state.
            hasParameterPage = baseViewCacheValue.isHasParameterUI();
            if (formUI != null && formUI.getBottomBar() != null) {
                formUI.getBottomBar().hideFilter(!hasParameterPage);
            }
            if (hasParameterPage) {
                justInitParameterUI(baseViewCacheValue.getParaJSON());
                initGlobalobjectParameterUI();
            }
        }
    }

    @Override
    public void onFragmentReturn(String tag) {
        if (formUI != null) {
            formUI.onFragReturn(tag);
        }
    }

    @Override
    protected void onFragParaReturn(int widgetIndex, String value, String realValue) {
        if (parameterUI != null) {
            // Parameter widget request numbers start at RESERVED_REQUEST_NUM, so widget 0 is
            // answered as request 10.
            parameterUI.getResult(widgetIndex + RESERVED_REQUEST_NUM, value, realValue);
        }
    }

    /**
     * 编辑界面 (Activity) 返回的值交给表单
     */
    @Override
    public void doBackContentFromEdit(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && formUI != null) {
            // Only OK results that carry data reach the form.
            formUI.getResult(requestCode, data.getStringExtra("value"), data.getStringExtra("realValue"));
        }
    }

    @Override
    protected void doWhenParameterUICancel() {
        if (formUI == null) {
            // 表单还没有显示过, 直接退出
            ((Activity) myContext).finish();
        } else {
            showContentPaneView();
        }
    }

    @Override
    protected void showContentPaneView() {
        if (formUI != null) {
            viewFlipper.showView(formUI);
        }
        isNowPrameterOrPageUI = false;
    }

    @Override
    protected void showParaEditView() {
        if (parameterUI != null) {
            viewFlipper.showView(parameterUI);
        }
        isNowPrameterOrPageUI = true;
    }

    /**
     * 表单脚本提交数据库: 字段与会话一起发给服务器, 再执行返回的回调脚本
     */
    @Override
    public void dbCommit(Object nativeObject) {
        if (IFAppConfig.isOffLine) {
            // Offline, the commit is refused with a message and no request is sent.
            IFUIMessager.info(getContext(), IFInternationalUtil.getString(getContext(), "fr_not_available_offline_state"));
            return;
        }
        JSONObject para = new JSONObject();
        try {
            IFMozillaJSUtils.initNativeObject2JSON(nativeObject, para);
            para.put("sessionID", sessionID);
        } catch (Exception e) {
            // On a conversion error para may be partly filled, and it is still sent.
            IFLogger.error("error in 2 json");
        }
        Map<String, String> commitParameters = new HashMap<String, String>();
        commitParameters.put("__parameters__", para.toString());
        IFNetworkHelper.loadJSONDataAsync(getBaseUrl(), "dbcommit", "", commitParameters, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                if (data != null) {
                    // The server's "callback" script is run after the commit.
                    fireAction(data.optString("callback"));
                }
            }

            @Override
            public void loadFail() {
                IFLogger.error("Error in IFFormContentUI.dbCommit(): ");
            }
        });
    }

    /**
     * 重新打开表单 (新的会话)
     */
    @Override
    public void reload() {
        // The old session is released before the entry request opens a new one.
        IFAppManager.releaseSessionID(sessionID);
        IFOnlineManager.getInstance().removeSession(sessionID);
        if (IFAppConfig.isOffLine) {
            IFUIHelper.showNoOffLine(getContext());
        } else {
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(getBaseUrl(), getEntryOp(), getEntryCmd(), parameters, this, getContext());
        }
    }

    public void doWhenDestroy() {
        IFOnlineManager.getInstance().removeSession(sessionID);
        IFLinkManager.releaseSessionIDLayout(sessionID);
    }

    public void release() {
        removeAllViews();
        if (formUI != null) {
            formUI.release();
        }
        // References are cleared after the form is released, so later calls that check formUI or
        // parameterUI for null do nothing.
        formUI = null;
        parameterUI = null;
        root = null;
        viewFlipper = null;
        parentScope = null;
        jsCx = null;
        myContext = null;
        // The session is released last, after the views and script objects.
        IFAppManager.releaseSessionID(sessionID);
        IFOnlineManager.getInstance().removeSession(sessionID);
    }
}

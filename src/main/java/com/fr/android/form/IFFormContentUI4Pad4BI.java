/*
 * BI pad content UI. It loads an entry's JSON, always shows the BI parameter pane first, and sends
 * control values to the server before the pane's OK listener runs. After that it builds an
 * IFForm4Pad4BI from the page JSON. Loading tries a dynamic drill first, then the cached page,
 * then offline cached content, and otherwise requests the node's URL.
 */
package com.fr.android.form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.base.IFEntryNode;
import com.fr.android.bi.utils.FineBIHelper;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.ui.IFParameterUI4Pad4BI;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.script.IFJSWebUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFNetworkHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IFFormContentUI4Pad4BI extends IFFormContentUI4Pad {

    public IFFormContentUI4Pad4BI(Context context, IFEntryNode node, String ui_title,
                                  Map<String, String> parameters) {
        // The superclass constructor calls the overridden preLoad4FSID, so loading starts before
        // this constructor body runs.
        super(context, node, ui_title, parameters);

    }

    @Override
    protected void loadFormViewSuccess(JSONObject json) {
        // A null response is ignored; a response carrying "message" is shown as info and goes no
        // further.
        if (json == null) {
            return;
        }
        if (json.has("message")) {
            IFUIMessager.info(getContext(), json.optString("message"));
            return;
        }
        // 处理为带参数表单/有参数表单的情况
        paraJSON = json;
        // The session id is stored in the JS scope, in the context manager's current session and
        // in the BI session id.
        sessionID = json.optString("sessionID");
        initJSSessionID(sessionID);
        IFContextManager.setCurrentSessionid(sessionID);
        // BI 控件 (BIStatisticsControl) 的请求带的是 bisessionID
        IFContextManager.bisessionID = sessionID;
        // Set to true unconditionally, so the parameter pane is always loaded next.
        hasParameterPage = true;

        setHasParameterUI(hasParameterPage);
        if (hasParameterPage) {
            startToLoadParameterUI(paraJSON);
        } else {
            loadFormContent();
        }
    }

    @Override
    protected void justInitParameterUI(final JSONObject json) {
        parameterUI = new IFParameterUI4Pad4BI(getContext(), jsCx, parentScope, json, getBaseUrl(),
                IFReportShowType.VIEW, getEntryID());
        parameterUI.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        parameterUI.setOnOKListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // In offline mode the offline handler runs and nothing else is done.
                if (IFAppConfig.isOffLine) {
                    doWhenOffline();
                    return;
                }

                if (IFContextManager.isPad()) {
                    IFContextManager.setInParaUI(false);
                }

                // Invalid input shows the parameter error message and nothing is submitted.
                if (!parameterUI.checkValid()) {
                    String warn_pop_title = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_parameter_incorrect"));
                    IFUIMessager.error(getContext(), warn_pop_title, parameterUI.getErrorMsg());
                } else {
                    // 控件的值交给服务器后再显示 (重建) 表单, 组件取数时就带上了筛选条件
                    FineBIHelper.submitControls(json.optJSONArray("widgetList"), parameterUI.getResultObject(), new Runnable() {
                        @Override
                        public void run() {
                            // Called after the submission completes, so both parameterUI and its
                            // listener are checked again at that point.
                            if (parameterUI != null && parameterUI.getListener() != null) {
                                parameterUI.getListener().onOK(json);
                            }
                        }
                    });
                }
            }
        });

        parameterUI.setOnCancelListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doWhenParameterUICancel();
            }
        });
    }

    @Override
    protected void preLoad4FSID() {
        // Resets the inherited index to -1 before loading.
        index = -1;
        // 这里只是动态钻取加载
        if (parameters != null && parameters.containsKey("sessionID")) {
            // Parameters containing "sessionID" mean a dynamic drill, which skips the cache and
            // network paths below.
            loadJSONWhenDynamic();
        }
        // 这里是真正的初始化加载 先判断是否 加载缓存
        else if (getCachePageShowData() != null && !isNowPrameterOrPageUI) {
            // A cached page is shown directly unless a parameter or page UI is current.
            sessionID = getCachePageShowData().optString("sessionID");
            loadFormContentSuccess(getCachePageShowData());
        } else if (IFAppConfig.isOffLine) {
            // Offline mode can only show cached content; without it, the no-offline notice
            // appears.
            JSONObject json = getCacheContentData();
            if (json != null) {
                changeLayoutState(true);
                loadFormViewSuccess(json);
            } else {
                IFUIHelper.showNoOffLine(getContext());
            }
        } else {
            // Defaults to a single space so that a missing URL can be detected by trimming.
            String url = " ";

            // The URL comes from the node JSON's "url" key; a parse failure is logged and keeps
            // the blank default. Without a node the URL stays blank and the method returns without
            // a request.
            if (node != null) {
                String j = node.getNodeJSON();
                if (IFStringUtils.isNotEmpty(j)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(j);
                        url = json.optString("url", " ");
                    } catch (JSONException e) {
                        IFLogger.error(e.getMessage());
                    }
                }
            } else if (IFStringUtils.isEmpty(url.trim())) {
                return;
            }

            String endUrl = caseURL(url);
            // Loads asynchronously behind a wait dialog and passes this object as the callback
            // target for the response.
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(endUrl, null, null,null, this,getContext());
        }
    }

    /**
     * A URL not starting with "http" is put under the current server URL: from "?" onward only the
     * query is kept, otherwise the whole string becomes the query. Every "#" is then removed. With
     * current URL BASE, "view?op=fr#top" becomes "BASE?op=frtop" and "op=fr" becomes "BASE?op=fr".
     */
    private String caseURL(String url) {
        if (!url.startsWith("http")) {
            String currentUrl = IFBaseFSConfig.getCurrentUrl();
            if (url.contains("?")) {
                // A local index that hides the inherited field.
                int index = url.indexOf("?");
                url = currentUrl + url.subSequence(index, url.length());
            } else {
                url = currentUrl + "?" + url;
            }
        }
        url = url.replace("#", "");
        return url;
    }

    @Override
    protected void loadFormContentSuccess(JSONObject json) {
        // Caching, listener setup and the per-entry cache use the original JSON before it is
        // copied.
        cachePageData(json);
        initContentListeners(json);
        IFLoginInfo.cacheEntryInfoShowValueJSON(getEntryID(), json);
        try {
            // Re-parsing the text gives the form its own JSON object; on failure the error is
            // logged and the original object is used.
            json = new JSONObject(json.toString());
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }

        int showWidth = getShowWidth();
        int showHeight = getShowHeight();

        int entryinfoid = IFLoginInfo.getEntryInfoIdInTable(getEntryID() + "");
        formUI = new IFForm4Pad4BI(getContext(), jsCx, parentScope, uiTitle, json, sessionID,
                false, entryinfoid, showWidth, showHeight);

        formUI.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The filter button is hidden when there is no parameter page.
        formUI.getBottomBar().hideFilter(!hasParameterPage);
        // Registers this form as the JS layer's current form.
        IFJSWebUtils.setCurrentJSForm(formUI);
        showContentPaneView();
        if (formObject != null) {
            formObject.setForm(formUI);
        }
        // Pull-to-refresh and the operators are set up only after the content pane is shown.
        checkPull2Refresh();
        initOperator();
    }

}

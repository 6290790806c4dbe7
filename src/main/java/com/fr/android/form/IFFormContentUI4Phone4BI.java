/*
 * Phone BI view that shows the BI filter pane first, sends its control values to the server, and
 * then shows the widgets. Loading starts in preLoad4FSID, which takes the first source that
 * applies: a sessionID parameter, the cached page after a rotation, cached content when offline,
 * or a network request that has this view as its callback. loadFormViewSuccess stores the session
 * id and starts the filter pane. The pane's OK button submits the controls before calling the
 * pane's listener. createFormUI picks the horizontal or vertical widget form from the orientation
 * at build time.
 */
package com.fr.android.form;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.base.IFEntryNode;
import com.fr.android.bi.utils.FineBIHelper;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.ui.IFParameterUI4Pad4BI;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.report.IFBaseViewCacheValue;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFNetworkHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机上的 BI 内容界面, IFFormContentUI4Pad4BI 的手机版: 取入口的 url (op=fr_bi&cmd=bi_init),
 * 显示 BI 的筛选界面, 再显示组件: 横屏时为 IFForm4PhoneHorizontal4BI (每个组件一页),
 * 竖屏时为 IFForm4Phone4BI (组件按联动关系分组, 上下排列)
 */
public class IFFormContentUI4Phone4BI extends IFFormContentUI4Phone {

    public IFFormContentUI4Phone4BI(Context context, IFEntryNode node, String ui_title, Map<String, String> parameters) {
        this(context, node, ui_title, parameters, null, null);
    }

    /**
     * 手机旋转后用旧界面缓存的值重建, needRefresh 为联动气泡中还没看的组件
     */
    public IFFormContentUI4Phone4BI(Context context, IFEntryNode node, String ui_title, Map<String, String> parameters,
                                    IFBaseViewCacheValue baseViewCacheValue, List<String> needRefresh) {
        super(context, node, ui_title, parameters, baseViewCacheValue, needRefresh);
    }

    @Override
    protected void loadFormViewSuccess(JSONObject json) {
        // A null reply is dropped silently and the view stays empty.
        if (json == null) {
            return;
        }
        // A reply carrying "message" is a server notice. It is shown as info, and no session or
        // filter pane is set up.
        if (json.has("message")) {
            IFUIMessager.info(getContext(), json.optString("message"));
            return;
        }
        paraJSON = json;
        // The same session id goes to the script scope and to IFContextManager, both as the
        // current session and as the BI session.
        sessionID = json.optString("sessionID");
        initJSSessionID(sessionID);
        IFContextManager.setCurrentSessionid(sessionID);
        IFContextManager.bisessionID = sessionID;
        // BI 总有筛选界面 (控件的值在其中交给服务器)
        hasParameterPage = true;
        setHasParameterUI(hasParameterPage);
        startToLoadParameterUI(paraJSON);
    }

    @Override
    protected void justInitParameterUI(final JSONObject json) {
        // The phone also uses the pad's BI parameter pane, sized to fill the content area.
        parameterUI = new IFParameterUI4Pad4BI(getContext(), jsCx, parentScope, json, getBaseUrl(),
                IFReportShowType.VIEW, getEntryID());
        parameterUI.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        parameterUI.setOnOKListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When offline nothing can be submitted, so the offline handling runs instead.
                if (IFAppConfig.isOffLine) {
                    doWhenOffline();
                    return;
                }
                // Invalid input shows the pane's own error text under the localized "parameter
                // incorrect" title and stops before any submit.
                if (!parameterUI.checkValid()) {
                    String title = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_parameter_incorrect"));
                    IFUIMessager.error(getContext(), title, parameterUI.getErrorMsg());
                    return;
                }
                // 控件的值交给服务器后再显示 (重建) 组件, 组件取数时就带上了筛选条件
                FineBIHelper.submitControls(json.optJSONArray("widgetList"), parameterUI.getResultObject(), new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked when the server answers, because the pane or its listener may
                        // be gone by then. json is the original reply captured by the closure.
                        if (parameterUI != null && parameterUI.getListener() != null) {
                            parameterUI.getListener().onOK(json);
                        }
                    }
                });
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
        index = -1;
        // A sessionID passed in the parameters takes precedence over every other source.
        if (parameters != null && parameters.containsKey("sessionID")) {
            loadJSONWhenDynamic();
        } else if (getCachePageShowData() != null && !isNowPrameterOrPageUI) {
            // 旋转后重建: 用缓存的内容显示
            sessionID = getCachePageShowData().optString("sessionID");
            loadFormContentSuccess(getCachePageShowData());
        } else if (IFAppConfig.isOffLine) {
            // Offline, the cached content replays through loadFormViewSuccess as if it had just
            // been fetched. Without a cache, a no-offline notice is shown.
            JSONObject json = getCacheContentData();
            if (json != null) {
                loadFormViewSuccess(json);
            } else {
                IFUIHelper.showNoOffLine(getContext());
            }
        } else {
            String url = getNodeUrl();
            // A node without a url, or with unreadable JSON, stops here and nothing is loaded.
            if (IFStringUtils.isEmpty(url)) {
                return;
            }
            // The request shows a wait dialog, and the url is first rewritten by caseURL.
            IFNetworkHelper.loadJSONDataAsyncWithWaitDialog(caseURL(url), null, null, null, this, getContext());
        }
    }

    private String getNodeUrl() {
        // Returns null for a null node, empty node JSON, a missing "url" key or a parse error; the
        // parse error is also logged.
        if (node == null || IFStringUtils.isEmpty(node.getNodeJSON())) {
            return null;
        }
        try {
            return new JSONObject(node.getNodeJSON()).optString("url", null);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
            return null;
        }
    }

    /**
     * 相对的 url 只取其参数放在当前服务器地址后, 去掉所有的 "#"
     */
    private String caseURL(String url) {
        // Example with current url S: "x.html?op=fr_bi" becomes S + "?op=fr_bi", and "op=fr_bi"
        // becomes S + "?op=fr_bi". Anything starting with "http", including "https", is kept
        // whole.
        if (!url.startsWith("http")) {
            String currentUrl = IFBaseFSConfig.getCurrentUrl();
            if (url.contains("?")) {
                url = currentUrl + url.substring(url.indexOf("?"));
            } else {
                url = currentUrl + "?" + url;
            }
        }
        // Every "#" is removed, including any inside query values.
        return url.replace("#", "");
    }

    @Override
    protected IFForm createFormUI(JSONObject json, int entryinfoid, int showWidth, int showHeight) {
        // Landscape builds the horizontal BI form, which also receives hasParameterPage (set true
        // by loadFormViewSuccess) and false. Portrait builds IFForm4Phone4BI.
        if (IFDeviceUtils.isLandScape(getContext())) {
            return new IFForm4PhoneHorizontal4BI(getContext(), jsCx, parentScope, uiTitle, json, sessionID,
                    isFavourite(), hasParameterPage, false, entryinfoid, showWidth, showHeight);
        }
        return new IFForm4Phone4BI(getContext(), jsCx, parentScope, uiTitle, json, sessionID,
                isFavourite(), entryinfoid, showWidth, showHeight);
    }
}

/*
 * Sets up the phone report screen and shows each loaded page in a new report view. The constructor
 * copies the parameters, builds the root pane through an override hook, then preloads by url when
 * one is given, otherwise by the entry. When a page arrives, loadReportComplete stamps it, caches
 * it, throws the old report view away and builds, wires and shows a new one, carrying over unsent
 * edits of the same session. The parameter pane reaches the same method through its OK listener.
 */
package com.fr.android.report;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.ui.IFParameterUI;
import com.fr.android.parameter.ui.IFParameterUI4Phone;
import com.fr.android.report.event.SelectListener;
import com.fr.android.script.IFJSEventContants;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.ui.pull2refresh.IFPull2RefreshLayout;
import com.fr.android.ui.pull2refresh.IFPull2RefreshListener;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFLocalHistory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report screen of a phone: the title bar in the action bar (with the save and submit buttons
 * of a writeable report), and the page under a pull-to-refresh. Upright it shows the portrait
 * report, turned the landscape one.
 */
public class IFReportContentUI4Phone extends IFReportContentUI {

    protected IFTopActionViewBar titleBar;

    public IFReportContentUI4Phone(Context context, IFEntryNode node, String title, Map<String, String> parameters) {
        this(context, node, null, title, parameters, null);
    }

    public IFReportContentUI4Phone(Context context, IFEntryNode node, String title, Map<String, String> parameters,
                                   IFBaseViewCacheValue baseViewCacheValue) {
        this(context, node, null, title, parameters, baseViewCacheValue);
    }

    /**
     * Opens the report of a catalogue entry, or, without an entry, the report of a url.
     */
    protected IFReportContentUI4Phone(Context context, IFEntryNode node, String url, String title,
                                      Map<String, String> parameters, IFBaseViewCacheValue baseViewCacheValue) {
        super(context, title, baseViewCacheValue);
        this.node = node;
        this.url = url;
        // A null map leaves the inherited parameters untouched.
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
        // Runs before preloading, so the root pane and refresh layout exist by the time a page
        // arrives; subclasses override it to change the pane.
        initRootPaneAndTitleActionBar(context);
        if (IFStringUtils.isNotEmpty(url)) {
            preLoad4Url();
        } else {
            preLoad4FSID();
        }
    }

    @Override
    protected void initRootPaneAndTitleActionBar(Context context) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        pull2RefreshLayout = new IFPull2RefreshLayout(context);
        pull2RefreshLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // root sits inside the pull-to-refresh layout, and a pull reloads the page through
        // doRefreshPage.
        pull2RefreshLayout.addRefreshViewNoBackground(root);
        pull2RefreshLayout.setRefreshListener(new IFPull2RefreshListener() {
            @Override
            public void doRefresh() {
                doRefreshPage();
            }
        });
        addView(pull2RefreshLayout);
        initTitleActionBar(context);
    }

    /**
     * The title bar goes into the action bar, where the portrait report finds it again.
     */
    protected void initTitleActionBar(Context context) {
        // Without an activity or its action bar no title bar is made, so there are no save or
        // submit buttons.
        if (!(context instanceof Activity)) {
            return;
        }
        ActionBar actionBar = ((Activity) context).getActionBar();
        if (actionBar == null) {
            return;
        }
        titleBar = new IFTopActionViewBar(context, uiTitle);
        titleBar.noShowBackText();
        // Both buttons check reportUI at click time, since the report view is replaced on each
        // page load and is null before the first one.
        titleBar.registerBtnWithTag(IFTopActionViewBar.BTN_TAG_SAVE, "icon_temporary_save", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportUI != null) {
                    reportUI.doSaveTempData(getContext());
                }
            }
        }, "page_save");
        titleBar.registerBtnWithTag(IFTopActionViewBar.BTN_TAG_SUBMIT, "icon_sure_submit", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportUI != null) {
                    reportUI.doSubmit();
                }
            }
        }, "page_submit");
        // Home and title are hidden, so only the custom title bar shows, filling the bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(titleBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected String getBaseUrl() {
        // A given url takes the place of the inherited base url for requests.
        return IFStringUtils.isNotEmpty(url) ? url : super.getBaseUrl();
    }

    /**
     * Shows a page: the page JSON gets the entry, session and page numbers, is kept for a rebuilt
     * view, and a new report view replaces the old one.
     */
    @Override
    protected void loadReportComplete(JSONObject pageData, String sessionId) {
        // A missing page or one carrying an exception key goes to loadFail before any state here
        // is changed.
        if (pageData == null || pageData.has("exception")) {
            loadFail();
            return;
        }
        this.sessionID = sessionId;
        setNodeInfo(pageData, node);
        checkPageDataNodeType(pageData);
        putFitConfigFormReportToPage(pageData);
        // The loaded index runs across sheets; it is split into a sheet index and a page within
        // that sheet, with START_PAGE_INDEX when the key is absent.
        int totalIndex = pageData.optInt("currentPageIndex", START_PAGE_INDEX);
        reportSheetIndex = getReportSheetIndex(totalIndex);
        currentPageIndex = getPageIndexInSheet(totalIndex);
        // pages loaded by the parameter pane bring their counts too
        if (isUseToShowSheetName()) {
            if (pageData.has("sheetTotalPage")) {
                sheetTotalPageList.set(reportSheetIndex, pageData.optInt("sheetTotalPage"));
            }
        } else {
            // Without sheet names one total stands for the whole report; a page lacking the count
            // keeps the old total.
            totalPages = pageData.optInt("reportTotalPage", totalPages);
        }
        try {
            // The keys are written into the same object that is then cached and handed to the new
            // view.
            pageData.put("sessionID", sessionId);
            pageData.put("currentPageIndex", totalIndex);
            pageData.put("reportIndex", reportSheetIndex);
            if (node != null) {
                pageData.put("entryId", node.getId());
            }
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        // edits not yet sent or kept go on to the new view of the same session (another page or
        // sheet); a reload starts a new session without them
        JSONObject shown = getCachePageShowData();
        // The edits are taken from the old view here, before removeReportUI releases it. With no
        // view, no shown page or a different session they are null.
        String edits = reportUI == null || shown == null || !IFComparatorUtils.equals(sessionId, shown.optString("sessionID"))
                ? null : reportUI.getWriteData();
        cachePageData(pageData);

        // Listeners, script pane and operators below are set up on the new reportUI, so they must
        // follow initReportUI.
        removeReportUI();
        initReportUI(pageData);
        initReportListeners();
        initJSContentPane();
        initOperator();
        doToolBarHideOrShowSomeButton();
        reportUI.setSubmitParas(unloadCheck, hasSubmitButton);
        reportUI.setWriteData(edits);
        reportUI.setSwipeListener(this);
        if (reportUI.grid != null && reportUI.grid.getPageView() != null) {
            // The refresh layout gets the new page view as its vertical scroll status, in place of
            // the discarded view's.
            pull2RefreshLayout.setVerticalScrollStatusListener(reportUI.grid.getPageView());
        }
        // A parameter pane added directly to this screen is taken off once a page is shown.
        if (parameterUI != null && parameterUI.getParent() == this) {
            removeView(parameterUI);
        }
        toShowActionBar();
        showContentPaneView();
        // edits kept in the temp storage are filled in once the page is there, as setWriteData does
        if (IFContextManager.isFromTempPage() && getShowType() == IFReportShowType.WRITE && IFStringUtils.isNotEmpty(writeData)) {
            reportUI.setWriteData(writeData);
            // Cleared, so a later load of this screen does not fill the same edits in again.
            writeData = null;
        }
        // Fired last, so the after-load event sees the finished view with its edits filled in.
        reportUI.fireReportEvent(IFJSEventContants.REPROT_NAME_AFTER_LOAD);
    }

    @Override
    protected void initReportUI(JSONObject data) {
        boolean isFavourite = node != null && IFLocalHistory.getFavourite().contains(node);
        int entryInfoId = node == null ? -1 : IFLoginInfo.getEntryInfoIdInTable(getEntryID());
        // Chosen by the orientation at load time. Portrait gets one view; landscape gets a
        // separate view for writing and another for the other show types.
        if (IFDeviceUtils.isPortrait(getContext())) {
            reportUI = new IFReportUI4Phone(getContext(), jsCx, parentScope, uiTitle, data, sessionID, getShowType(),
                    isFavourite, this, entryInfoId, getShowWidth(), getShowHeight(), currentScale);
        } else if (getShowType() == IFReportShowType.WRITE) {
            reportUI = new IFReportUI4PhoneHorizontalWrite(getContext(), jsCx, parentScope, uiTitle, data, sessionID, getShowType(),
                    isFavourite, this, entryInfoId, getShowWidth(), getShowHeight(), currentScale);
        } else {
            reportUI = new IFReportUI4PhoneHorizontal(getContext(), jsCx, parentScope, uiTitle, data, sessionID, getShowType(),
                    isFavourite, this, entryInfoId, getShowWidth(), getShowHeight(), currentScale);
        }
    }

    @Override
    public void removeReportUI() {
        if (reportUI != null) {
            if (root != null) {
                root.removeView(reportUI);
            }
            reportUI.release();
            reportUI = null;
        }
    }

    protected IFParameterUI createParameterUI(JSONObject data) {
        return new IFParameterUI4Phone(getContext(), jsCx, parentScope, data, getBaseUrl(), getShowType(), getEntryID());
    }

    /**
     * The parameter pane of the report; its OK shows the page it loaded.
     */
    @Override
    public void justInitParameterUI(JSONObject data) {
        // The pane is only built and given its listener here; nothing in this method adds it to
        // the screen.
        parameterUI = createParameterUI(data);
        if (parameterUI == null) {
            return;
        }
        parameterUI.setSelectListener(new SelectListener() {
            @Override
            public void onOK(JSONObject value) {
                isNowPrameterOrPageUI = false;
                // The current sessionID goes with the value, so the session check in
                // loadReportComplete can carry the edits over.
                loadReportComplete(value, sessionID);
            }

            @Override
            public void onCancel() {
                doWhenParameterUICancel();
            }
        });
    }
}

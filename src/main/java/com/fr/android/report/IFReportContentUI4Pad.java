/*
 * Builds the pad report screen on the phone one, swapping in the pad parameter pane and the pad
 * report view. Its root pane is the phone's pane without the title bar step, so no title bar is
 * made. The phone constructor calls the overridden initRootPaneAndTitleActionBar, then preloads by
 * url or by entry as its arguments decide.
 */
package com.fr.android.report;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.base.IFEntryNode;
import com.fr.android.parameter.ui.IFParameterUI;
import com.fr.android.parameter.ui.IFParameterUI4Pad;
import com.fr.android.ui.pull2refresh.IFPull2RefreshLayout;
import com.fr.android.ui.pull2refresh.IFPull2RefreshListener;
import com.fr.android.utils.IFLocalHistory;

import java.util.Map;

import org.json.JSONObject;

/**
 * The report screen of a pad: the pad report view brings its own tool bar, so the action bar stays
 * empty.
 */
public class IFReportContentUI4Pad extends IFReportContentUI4Phone {

    /**
     * No url is passed, so the phone constructor preloads by the entry.
     */
    public IFReportContentUI4Pad(Context context, IFEntryNode node, String title, Map<String, String> parameters) {
        super(context, node, null, title, parameters, null);
    }

    protected IFReportContentUI4Pad(Context context, IFEntryNode node, String url, String title, Map<String, String> parameters) {
        super(context, node, url, title, parameters, null);
    }

    @Override
    protected void initRootPaneAndTitleActionBar(Context context) {
        // The same pane as the phone's, but initTitleActionBar is not called, so the action bar is
        // left as it is.
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        pull2RefreshLayout = new IFPull2RefreshLayout(context);
        pull2RefreshLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pull2RefreshLayout.addRefreshViewNoBackground(root);
        pull2RefreshLayout.setRefreshListener(new IFPull2RefreshListener() {
            @Override
            public void doRefresh() {
                doRefreshPage();
            }
        });
        addView(pull2RefreshLayout);
    }

    @Override
    protected IFParameterUI createParameterUI(JSONObject data) {
        return new IFParameterUI4Pad(getContext(), jsCx, parentScope, data, getBaseUrl(), getShowType(), getEntryID());
    }

    @Override
    protected void initReportUI(JSONObject data) {
        // The favourite state comes from local history. A report without an entry, as one opened
        // by url, is never a favourite and gets entry id -1.
        boolean isFavourite = node != null && IFLocalHistory.getFavourite().contains(node);
        int entryInfoId = node == null ? -1 : IFLoginInfo.getEntryInfoIdInTable(getEntryID());
        // Unlike the phone, one pad view is used for every orientation and show type.
        reportUI = new IFReportUI4Pad(getContext(), jsCx, parentScope, uiTitle, data, sessionID, getShowType(),
                isFavourite, this, entryInfoId, getShowWidth(), getShowHeight(), currentScale);
    }
}

/*
 * Abstract form view that ties one session to its widgets. The constructor stores the JavaScript
 * context, the scope and the display size, and registers a link helper under the session ID;
 * subclasses then build main, drawArea, newLayout and the pull-to-refresh wrapper. Widget lookups
 * and linked refreshes go through IFLinkManager keyed by sessionID, and toolbar actions go to an
 * optional IFFormOperator. Methods that use newLayout need a subclass to have built it first.
 */
package com.fr.android.form;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.data.IFWidgetLinkHandler;
import com.fr.android.parameter.ui.uitools.IFToolBar;
import com.fr.android.report.event.IFFormOperator;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.IFLayout;
import com.fr.android.ui.layout.IFLayoutFactory;
import com.fr.android.ui.pull2refresh.IFPull2RefreshLayout;
import com.fr.android.ui.pull2refresh.IFPull2RefreshListener;
import com.fr.android.utils.IFFormLinkHelper;
import com.fr.android.utils.IFLinkManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public abstract class IFForm extends FrameLayout implements IFWidgetLinkHandler {
    protected int entryinfoid;
    /**
     * These are the only codes showErrorMessage reacts to; any other value shows nothing.
     */
    protected static final int ERROR_DATA_EMPTY = 1;
    protected static final int ERROR_OLD_VERSION = 2;
    protected boolean isFavourite;
    protected String uiTitle;
    protected TextView bubble;
    protected List<String> bubbleLinkWidgets;
    protected Context jsCx;
    protected String sessionID;
    protected Scriptable parentScope;
    protected LinearLayout main;
    protected IFLayout newLayout;
    protected LinearLayout drawArea;
    protected IFPull2RefreshLayout pull2RefreshLayout;
    protected int showWidth;
    protected int showHeight;
    protected IFFormOperator operator;

    protected IFFormLinkHelper formLinkHelper;

    public IFForm(final android.content.Context context,
             final Context cx,
             final Scriptable parentScope,
             final String uiTitle,
             final String sessionID,
             final boolean isFavourite,
             final int entryinfoid,
             final int showWidth,
             final int showHeight) {
        super(context);
        this.jsCx = cx;
        this.parentScope = parentScope;
        this.sessionID = sessionID;
        this.entryinfoid = entryinfoid;
        this.uiTitle = uiTitle;
        this.isFavourite = isFavourite;
        this.showWidth = showWidth;
        this.showHeight = showHeight;
        this.setBackgroundColor(Color.WHITE);

        // Registering under sessionID is what lets IFLinkManager find this session's widgets
        // later, in getWidgetByName and doRefreshLinkedWidget.
        IFLinkManager.addHelper(this.sessionID, new IFFormLinkHelper(this));

        IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature("Form", "Form"));
    }

    /**
     * Hands a chosen value back to the layout's view with that ID; newLayout must already exist.
     */
    public void getResult(final int viewId, final String value, final String realValue) {
        newLayout.getResult(viewId, value, realValue);
    }

    /**
     * The default listener asks the hosting IFFormActivity to reload and does nothing under any
     * other context; setRefreshListener can replace it after this has run.
     */
    protected void initRefreshLayout() {
        pull2RefreshLayout = new IFPull2RefreshLayout(getContext());
        pull2RefreshLayout.setSmallHintHeight();
        pull2RefreshLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pull2RefreshLayout.setRefreshListener(new IFPull2RefreshListener() {
            @Override
            public void doRefresh() {
                if (getContext() instanceof IFFormActivity) {
                    ((IFFormActivity) getContext()).doRefresh();
                }
            }
        });
    }

    /**
     * Returns the widgetBackground of the item whose el is named BODY. The scan stops with null at
     * the first item that has no el object, so a BODY after such an item is never reached; for
     * example [{el:{widgetName:BODY, widgetBackground:{...}}}] yields that background, and a list
     * without BODY yields null.
     */
    protected JSONObject getWidgetBackground(JSONArray items) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject el = items.optJSONObject(i).optJSONObject("el");
            if (el == null) {
                return null;
            }
            String widgetName = el.optString("widgetName");
            if (IFComparatorUtils.equals(widgetName, "BODY")) {
                return el.optJSONObject("widgetBackground");
            }
        }
        return null;
    }

    /**
     * Has an effect only once initRefreshLayout has created the wrapper; before that the call is
     * ignored.
     */
    public void setRefreshListener(IFPull2RefreshListener refreshListener) {
        if (pull2RefreshLayout != null) {
            pull2RefreshLayout.setRefreshListener(refreshListener);
        }
    }

    /**
     * Ends the pull animation, telling it whether the reload succeeded; ignored while no wrapper
     * exists.
     */
    public void notifyRefreshEnd(boolean isSucceed) {
        if (pull2RefreshLayout != null) {
            pull2RefreshLayout.exitRefresh(isSucceed);
        }
    }

    /**
     * No bottom toolbar by default; IFForm4Pad returns its toolbar here.
     */
    public IFToolBar getBottomBar() {
        return null;
    }

    abstract protected boolean isOrientationPortrait();

    /**
     * Tells the layout where the user has come back from; newLayout must exist.
     */
    public void onFragReturn(String where) {
        newLayout.onFragReturn(where);
    }

    @Override
    public void doRefreshLinkedWidget(Map<String, String> paraPair, List<String> linkWidgets) {
        if (linkWidgets == null) {
            return;
        }

        Iterator<String> it = linkWidgets.iterator();
        while (it.hasNext()) {
            String widgetName = it.next();
            IFWidget targetWidget = IFLinkManager.getWidget(widgetName, this.sessionID);
            if (targetWidget != null) {
                targetWidget.reset();
                targetWidget.setDepParaMap(paraPair);
                targetWidget.setNeedRefresh(true);
            }
        }
    }

    /**
     * Builds a single layout from the whole data object for older-format data and adds it to main
     * when the factory returns one; main must already exist.
     */
    protected void oldFromCompat(JSONObject data) {
        newLayout = IFLayoutFactory.createLayout(getContext(), jsCx, parentScope, data, sessionID, entryinfoid, showWidth, showHeight);
        LayoutParams dp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (newLayout != null) {
            newLayout.setLayoutParams(dp);
            main.addView(newLayout);
        }
    }

    /**
     * Shows a toast for empty data and an info message for an older form, with both strings looked
     * up by resource name.
     */
    protected void showErrorMessage(int errorCode) {
        switch (errorCode) {
            case ERROR_DATA_EMPTY:
                String noData = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_no_data"));
                IFUIMessager.toast(getContext(), noData, IFUIConstants.TOAST_LENGTH_NORMAL);
                break;
            case ERROR_OLD_VERSION:
                String earlierFormNotSupported = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_earlier_form_not_supported"));
                IFUIMessager.info(getContext(), earlierFormNotSupported);
                break;
        }
    }

	/**
	 * 通过控件名获取控件
     *
	 * @param name 控件名
	 * @return 控件
	 */
	public IFWidget getWidgetByName(String name) {
        return IFLinkManager.getWidget(name, sessionID);
    }

    /**
     * An empty string stands for a name with no widget in this session.
     */
    public String getValueByName(String name) {
        IFWidget w = getWidgetByName(name);
        return w == null ? "" : w.getValue();
    }

    public void setPullRefreshEnable(boolean enable){
        if (pull2RefreshLayout != null){
            pull2RefreshLayout.setEnabled(enable);
        }
    }

    /**
     * The operator receives the filter and collection requests; while none is set, those actions
     * do nothing.
     */
    public void setOperator(IFFormOperator operator) {
        this.operator = operator;
    }

    public IFFormOperator getOperator() {
        return this.operator;
    }

    public void doFilter() {
        if (operator != null) {
            operator.doFilter();
        }
    }

    public void doCollection() {
        if (operator != null) {
            operator.doCollection();
        }
    }

    public void doShare() {
        if (operator != null) {
        }
    }

    /**
     * 设置工具条的显示/隐藏
     */
    public void checkToolBarVisible(boolean isVisible) {
    }

    /**
     * Removes the child views and clears the references to them; afterwards getResult and
     * onFragReturn would find newLayout null, so call this only when the form is done.
     */
    public void release() {
        this.removeAllViews();
        this.main = null;
        this.drawArea = null;
        this.newLayout = null;
        this.pull2RefreshLayout = null;
    }
}

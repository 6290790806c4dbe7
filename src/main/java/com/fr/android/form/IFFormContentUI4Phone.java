/*
 * Phone form content view that loads either from an entry node or from a url. Both constructors
 * follow the same order: pass the title and cached view values up, store the source and
 * parameters, record the widgets still to refresh, build the root pane, and only then start the
 * load. The root is a full-size LinearLayout holding an IFViewFlipper. The parameter pane reloads
 * the form content on submit, and the form itself is built as an IFForm4Phone.
 */
package com.fr.android.form;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fr.android.base.IFEntryNode;
import com.fr.android.parameter.ui.IFParameterUI4Phone;
import com.fr.android.report.IFBaseViewCacheValue;
import com.fr.android.stable.IFReportShowType;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机上的表单内容界面. After a rotation the activity builds a new one from the cached values of
 * the old one, with the linked widgets the bubble still holds.
 */
public class IFFormContentUI4Phone extends IFFormContentUI {

    public IFFormContentUI4Phone(Context context, IFEntryNode node, String ui_title, Map<String, String> parameters) {
        // Fresh open, so there are no cached view values and no linked widgets waiting.
        this(context, node, ui_title, parameters, null, null);
    }

    public IFFormContentUI4Phone(Context context, IFEntryNode node, String ui_title, Map<String, String> parameters,
                                 IFBaseViewCacheValue baseViewCacheValue, List<String> needRefresh) {
        super(context, ui_title, baseViewCacheValue);
        this.node = node;
        this.parameters = parameters;
        // needRefresh is null on a fresh open.
        setLastWidgets(needRefresh);
        initRootPane(context);
        preLoad4FSID();
    }

    /**
     * 按路径打开时用, url 先于加载设好
     */
    protected IFFormContentUI4Phone(Context context, String url, String ui_title, Map<String, String> parameters,
                                    IFBaseViewCacheValue baseViewCacheValue, List<String> needRefresh) {
        super(context, ui_title, baseViewCacheValue);
        this.url = url;
        this.parameters = parameters;
        setLastWidgets(needRefresh);
        initRootPane(context);
        preLoad4Url();
    }

    /**
     * Protected so subclasses can build a different root; both constructors call it before their
     * load step.
     */
    protected void initRootPane(Context context) {
        root = new LinearLayout(context);
        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(root);
        // The flipper fills the whole root and is the slot where the form or the parameter pane is
        // later shown, one at a time.
        viewFlipper = new IFViewFlipper(myContext);
        root.addView(viewFlipper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The form's parameter pane (filter). Its values go to the session (fr_dialog/parameters_d),
     * then the form content is loaded again instead of a report page.
     */
    @Override
    protected void justInitParameterUI(JSONObject json) {
        parameterUI = new IFParameterUI4Phone(getContext(), jsCx, parentScope, json, getBaseUrl(), IFReportShowType.VIEW, getEntryID()) {
            @Override
            protected void loadPageContentBySheet() {
                loadFormContent();
            }
        };
    }

    /**
     * Builds the phone form from the loaded JSON, passing the session id, title and favourite
     * state with the entry id and the size available for display.
     */
    @Override
    protected IFForm createFormUI(JSONObject json, int entryinfoid, int showWidth, int showHeight) {
        return new IFForm4Phone(getContext(), jsCx, parentScope, uiTitle, json, sessionID,
                isFavourite(), entryinfoid, showWidth, showHeight);
    }
}

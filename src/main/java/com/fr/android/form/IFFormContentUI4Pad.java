/*
 * Pad content UI that puts a full-size LinearLayout root in itself and a view flipper inside that
 * root. One constructor loads from a URL through preLoad4Url; the other loads from an entry node
 * through preLoad4FSID. The parameter pane reloads the form content when confirmed.
 */
package com.fr.android.form;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fr.android.base.IFEntryNode;
import com.fr.android.parameter.ui.IFParameterUI4Pad;
import com.fr.android.stable.IFReportShowType;

import java.util.Map;

import org.json.JSONObject;

public class IFFormContentUI4Pad extends IFFormContentUI {

    public IFFormContentUI4Pad(Context context, String url, String ui_title, Map<String, String> parameters) {
        super(context, ui_title);
        this.url = url;
        this.parameters = parameters;

        // The root must exist before initFlipper, which adds the flipper into it; both run before
        // the preload starts.
        initRootPaneAndTitleActionBar(context);
        initFlipper();
        preLoad4Url();
    }

    public IFFormContentUI4Pad(Context context, IFEntryNode node, String ui_title, Map<String, String> parameters) {
        super(context, ui_title);
        this.node = node;
        this.parameters = parameters;
        initRootPaneAndTitleActionBar(context);
        initFlipper();
        preLoad4FSID();
    }

    protected void initRootPaneAndTitleActionBar(final Context context) {
        root = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(params);
        addView(root);
    }

    protected void initFlipper() {
        // Uses the context kept by the superclass, not the constructor argument.
        viewFlipper = new IFViewFlipper(myContext);
        root.addView(viewFlipper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The form's parameter pane (filter). Its values go to the session (fr_dialog/parameters_d),
     * then the form content is loaded again instead of a report page.
     */
    @Override
    protected void justInitParameterUI(JSONObject json) {
        parameterUI = new IFParameterUI4Pad(getContext(), jsCx, parentScope, json, getBaseUrl(), IFReportShowType.VIEW, getEntryID()) {
            @Override
            protected void loadPageContentBySheet() {
                loadFormContent();
            }
        };
    }
}

package com.fr.android.form;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fr.android.base.IFEntryNode;

import java.util.Map;

public class IFFormContentUI4Pad extends IFFormContentUI {

    /**
     * url is set before preLoad4Url and node before preLoad4FSID, because the preload reads these
     * fields.
     */
    public IFFormContentUI4Pad(Context context, String url, String ui_title, Map<String, String> parameters) {
        super(context, ui_title);
        this.url = url;
        this.parameters = parameters;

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

    /**
     * Must run before initFlipper, which adds the flipper into root.
     */
    protected void initRootPaneAndTitleActionBar(final Context context) {
        root = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(params);
        addView(root);
    }

    protected void initFlipper() {
        viewFlipper = new IFViewFlipper(myContext);
        root.addView(viewFlipper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}

/*
 * Base class for the layouts that IFLayoutFactory builds. It passes both constructor forms, with
 * or without a show size, to IFLayoutWidget. It also supplies do-nothing defaults for the
 * renderer, text, link and navigation hooks, so subclasses override only what they use.
 */
package com.fr.android.ui.layout;

import android.content.Context;
import android.view.View;

import com.fr.android.parameter.data.IFWidgetLinkHandler;
import com.fr.android.ui.IFLayoutWidget;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public abstract class IFLayout extends IFLayoutWidget {
    protected LayoutScrollListener layoutScrollListener;

    public IFLayout(Context context, org.mozilla.javascript.Context cx, Scriptable scope, JSONObject options, String sessionID, int entryinfoid) {
        super(context, cx, scope, options, sessionID, entryinfoid);
    }


    public IFLayout(Context context, org.mozilla.javascript.Context cx, Scriptable scope, JSONObject options, String sessionID, int entryinfoid, int showWidth, int showHeight) {
        super(context, cx, scope, options, sessionID, entryinfoid, showWidth, showHeight);
    }

    /**
     * The default renderer is null; each concrete layout returns its own view.
     */
    protected View createRenderer(Context context, org.mozilla.javascript.Context cx, JSONObject options) {
        return null;
    }


    public void onFragReturn(String jsKeyValue) {

    }

    public void getResult(int requestCode, String jsKeyValue, String desc) {

    }

    public void setHandler(IFWidgetLinkHandler hijacker) {

    }

    public void jump2Widget(String targetWidgetName) {

    }


    public void refreshLayout(String widgetName) {
    }

    public void setText(String text) {
    }

    public String getText() {
        return null;
    }

    /**
     * 设置 layout 整体的滚动监听
     */
    public void setLayoutScrollListener(LayoutScrollListener layoutScrollListener){
        // Only stored here; subclasses decide when to call onScrollUp and onScrollDown.
        this.layoutScrollListener = layoutScrollListener;
    }

}

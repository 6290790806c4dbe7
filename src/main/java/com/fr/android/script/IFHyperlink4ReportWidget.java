/*
 * Forwards the decoded dynamic-link parameters to a named widget instead of to the handler. The
 * constructor reads the widget name from "related", and doHyperlink looks it up with
 * IFLinkManager.getWidget by name and session id, doing nothing when no widget is found.
 */
package com.fr.android.script;

import android.content.Context;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.utils.IFHyperLinkDynamicHandler;
import com.fr.android.utils.IFLinkManager;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFHyperlink4ReportWidget extends IFHyperLink4Dynamic {
    
    private String target;
    
    public IFHyperlink4ReportWidget(Context context, org.mozilla.javascript.Context js,
            Scriptable scope, String sessionid, JSONObject options, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
        super(context, js, scope, sessionid, options, hyperLinkDynamicHandler);
        target = options.optString("related");
    }

    @Override
    public void doHyperlink() {
        IFBaseWidget widget = IFLinkManager.getWidget(target, sessionid);
        if (widget != null){
            widget.doHyperLinkDynamic(parameters);
        }
    }

}

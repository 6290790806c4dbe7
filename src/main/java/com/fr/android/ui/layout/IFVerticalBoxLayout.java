package com.fr.android.ui.layout;

import android.content.Context;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * Registered under "vertical". It adds nothing to IFLayout, whose createRenderer returns null.
 */
public class IFVerticalBoxLayout extends IFLayout {

    public IFVerticalBoxLayout(Context context, org.mozilla.javascript.Context cx, Scriptable scope, JSONObject options, String sessionID, int entryinfoid) {
        super(context, cx, scope, options, sessionID, entryinfoid);
    }

}

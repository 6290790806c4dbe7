/*
 * Tablet fit layout variant that adds no behaviour: every argument is passed straight to
 * IFFitLayout4Pad, which lays out the widgets.
 */
package com.fr.android.ui.layout;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFFitLayout4Pad4BI extends IFFitLayout4Pad {

    public IFFitLayout4Pad4BI(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope,
                              JSONObject info, String sessionID, int entryInfoID, int showWidth,
                              int showHeight)
            throws JSONException {
        super(context, jsCx, scope, info, sessionID, entryInfoID, showWidth, showHeight);
    }

}

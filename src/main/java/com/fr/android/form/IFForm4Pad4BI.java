/*
 * Subclass of IFForm4Pad that adds nothing: its constructor passes every argument straight
 * through, with sid as the session ID, so it builds and behaves exactly as the parent does.
 */
package com.fr.android.form;

import android.content.Context;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFForm4Pad4BI extends IFForm4Pad {

    public IFForm4Pad4BI(Context context, org.mozilla.javascript.Context cx, Scriptable parentScope, String uiTitle, JSONObject data, String sid,
                         boolean isFavourite, int entryinfoid, int showWidth, int showHeight) {
        super(context, cx, parentScope, uiTitle, data, sid, isFavourite, entryinfoid, showWidth, showHeight);
    }

}

/*
 * Declares a widget with no view of its own: createRenderer returns null, getText returns null and
 * setText does nothing.
 */
package com.fr.android.ui;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFWebPageLoader extends IFWidget{
    public IFWebPageLoader(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject options) {
        // A null renderer makes the base initialization return before layout, title and listener
        // registration.
        return null;
    }

    @Override
    public void setText(String text) {

    }

    @Override
    public String getText() {
        return null;
    }
}

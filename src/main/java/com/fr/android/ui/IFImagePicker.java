/*
 * An image picker widget that hands its Rhino context, scope, options, session and entry ID
 * straight to IFWidget. createRenderer returns null, setText ignores its argument, and getText
 * returns null.
 */
package com.fr.android.ui;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFImagePicker extends IFWidget {

    public IFImagePicker(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options,
    		String sessionID, int entryInfoID, boolean appRelayout) {

        super(context, jsCx, parentScope, options, sessionID, entryInfoID, appRelayout);
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject options) {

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

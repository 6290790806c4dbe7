/*
 * Button-like parameter whose title comes from the options' "text" instead of the label. The
 * inherited six-argument didClickItem still builds an editor fragment, but the two-argument method
 * that would show it does nothing here.
 */
package com.fr.android.parameter.convert;

import android.content.Context;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFParameterButton extends IFParameter {

    protected String mobileTitleLabel;

    public IFParameterButton(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String label, JSONObject options, String sessionID) {
        super(context, jsCx, parentScope, label, options, sessionID);
    }

    @Override
    protected void initTypeAttr() {
        super.initTypeAttr();
        if(!(this.initOptions == null)){
            // A missing "text" gives an empty title.
            this.mobileTitleLabel = initOptions.optString("text");
        }
    }

    @Override
    public String getMobileUITitleLabel() {
        return this.mobileTitleLabel;
    }

    @Override
    public void didClickItem(final Context context, final int index) {

    }

    @Override
    public int getImageID(Context context) {
        return 0;
    }
}

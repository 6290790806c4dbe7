/*
 * Drop-down parameter built on IFParameterCustomUseData. After the parent's init it resets value,
 * realValue and the label to the raw "value" option, derives them again through checkDataValues,
 * and shows the "icon_down_normal" drawable.
 */
package com.fr.android.parameter.convert;

import android.content.Context;

import com.fr.android.stable.IFResourceUtil;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFParameterCombo extends IFParameterCustomUseData {

    public IFParameterCombo(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String label, JSONObject options, String sessionID) {
        super(context, jsCx, parentScope, label, options, sessionID);
    }

    @Override
    public void initTypeAttr() {
        super.initTypeAttr();
        if(!(this.initOptions == null)) {
            String s= this.initOptions.optString("value");
            this.value = s;
            this.realValue = s;
            this.mobileLabel = s;
            // Uses whichever checkDataValues the class hierarchy provides; in IFParameter it
            // copies value into both realValue and the label.
            this.checkDataValues();
        }
    }

    @Override
    public int getImageID(Context context) {
        return IFResourceUtil.getDrawableId(context, "icon_down_normal");
    }

}

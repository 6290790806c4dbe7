/*
 * Switch-style parameter holding "true" or "false". Its title comes from "text", its icon follows
 * the current value, and a click flips the value through setValue instead of opening an editor.
 */
package com.fr.android.parameter.convert;

import android.content.Context;

import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFResourceUtil;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFParameterCheckBox extends IFParameter {

    protected String mobileTitleLabel;

    public IFParameterCheckBox(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String label, JSONObject options, String sessionID) {
        super(context, jsCx, parentScope, label, options, sessionID);
    }

    @Override
    protected void initTypeAttr() {
        super.initTypeAttr();
        if(!(this.initOptions == null)){
            String tmpStr= this.initOptions.optString("value");
            try{
                // parseBoolean yields true only for "true" in any case, so "TRUE" becomes "true"
                // and "1", "" or "yes" become "false".
                tmpStr = "" + Boolean.parseBoolean(tmpStr);
            } catch (Exception e){
            }
            // mobileLabel is not reset here, so it keeps the raw string the base init stored, for
            // example "TRUE".
            this.value = tmpStr;
            this.realValue = tmpStr;
            this.mobileTitleLabel = this.initOptions.optString("text");
        }
    }

    @Override
    public String getMobileUITitleLabel() {
        return this.mobileTitleLabel;
    }

    @Override
    public int getImageID(Context context) {
        String val = this.getValue();
        // Any value other than "true", as tested by equalsNoCap, shows the off icon.
        if(IFUIHelper.equalsNoCap("true", val)){
            return IFResourceUtil.getDrawableId(context, "switch_on");
        } else {
            return IFResourceUtil.getDrawableId(context, "switch_off");
        }
    }

    @Override
    public void didClickItem(final Context context, int index) {
        String val = this.getValue();
        if(IFUIHelper.equalsNoCap("true", val)){
            // setValue also updates realValue and the label through checkDataValues.
            setValue("false");
        } else {
            setValue("true");
        }
    }
}

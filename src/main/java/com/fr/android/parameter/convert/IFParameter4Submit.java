/*
 * Parameter widget that, before its scripts run, points the scope's options object at this
 * widget's cell: location comes from its own options and reportIndex from the script scope. It
 * does this at construction and again on every fireEvent, because the object is read from the
 * scope rather than owned by this widget and may have been changed since.
 */
package com.fr.android.parameter.convert;

import android.content.Context;

import org.json.JSONObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

public class IFParameter4Submit extends IFParameter {

    public IFParameter4Submit(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String label, JSONObject options, String sessionID) {
        super(context, jsCx, parentScope, label, options, sessionID);
        makeSureUseCurrentCellJS();
    }

    @Override
    public int getImageID(Context context) {
        return 0;
    }

    /**
     * Copies location and reportIndex into the scope's shared options object. reportIndex falls
     * back to 0 when it is missing or not a number.
     */
    public void makeSureUseCurrentCellJS() {
        if(!(this.initOptions == null)) {
            // options is non-null here, because the base constructor sets it whenever initOptions
            // is set.
            options.setLocation(this.initOptions.optString("location"));
            try {
                options.setReportIndex(((Number) ((NativeObject) parentScope).get("reportIndex")).intValue());
            } catch (Exception e) {
                options.setReportIndex(0);
            }
        }
    }

    @Override
    public void fireEvent(String eventName) {
        // Refreshed before the listeners run, so scripts see this widget's location and report
        // index.
        makeSureUseCurrentCellJS();
        super.fireEvent(eventName);
    }
}

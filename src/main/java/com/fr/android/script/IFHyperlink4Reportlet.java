/*
 * Opens a report or form template named by a hyperlink's options in a new activity. The
 * constructor reads the template path, the title and a raw parameter string from the options.
 * doHyperlink picks the target activity from the path's extension, copies these values and the
 * base server URL into the intent, and starts it. When a replace-view flag is set in either the
 * path or the parameters, the calling activity is finished after the new one starts.
 */
package com.fr.android.script;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.form.IFFormActivity;
import com.fr.android.form.IFFormActivityWithPath;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.report.IFReportActivityWithPath;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.stable.IFWebHelper;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFHyperlink4Reportlet extends IFHyperlink {
    /**
     * Template path taken from the "reportlet" option; optString gives an empty string when the
     * key is absent, and doHyperlink reports that case with a toast.
     */
    private String reportlet;
    private String title;
    private String parameters;

    public IFHyperlink4Reportlet(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, String sessionid, JSONObject options, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {

        super(context, jsCx, scope, sessionid, options);
        // With null options the three fields stay null, so doHyperlink stops at its empty check.
        if (options == null) {
            return;
        }
        reportlet = options.optString("reportlet");
        title = options.optString("name");
        parameters = options.optString("parameters");
    }

    @Override
    public void doHyperlink() {
        if (IFStringUtils.isEmpty(reportlet)) {
            String urlEmpty = IFInternationalUtil.getString("fr_url_empty");
            IFUIMessager.toast(IFContextManager.getDeviceContext(), urlEmpty, IFUIConstants.TOAST_LENGTH_NORMAL);
            return;
        }
        // A path with neither extension is ignored with no message. ".cpt" is tested first, so a
        // path containing both is opened as a report.
        if (reportlet.contains(".cpt") || reportlet.contains(".frm")) {
            Intent intent = new Intent();

            if (reportlet.contains(".cpt")) {
                intent.setClass(context, IFReportActivityWithPath.class);
                intent.putExtra("reportlet", reportlet);
            } else {
                intent.setClass(context, IFFormActivityWithPath.class);
                intent.putExtra("formlet", reportlet);
                if (context instanceof IFFormActivity) {
                    IFFormActivity.setIndex(-1);
                }
            }

            intent.putExtra("title", title);

            intent.putExtra("parameters", parameters);
            intent.putExtra("com.android.browser.application_id", context.getPackageName());
            intent.putExtra("url", IFBaseFSConfig.getBaseServerURL());

            // The parameters are parsed into a map only to look up the replace-view flag; the
            // intent still carries the raw string.
            Map<String, String> maps = new HashMap<String, String>();
            IFWebHelper.putParaStringIntMaps(parameters, maps);

            boolean replaceview = false;
            // Example: a path "a.cpt?__replaceview__=true" sets the flag without the parameters
            // being consulted; otherwise a parameter value that Boolean.parseBoolean reads as
            // true, such as "TRUE", sets it.
            if (reportlet.indexOf("__replaceview__=true") != -1) {
                replaceview = true;
            } else if (IFStringUtils.isNotEmpty(maps.get("__replaceview__")) && Boolean.parseBoolean(maps.get("__replaceview__"))) {
                replaceview = true;
            }
            intent.putExtra("replaceview", replaceview);

            context.startActivity(intent);
            // Finishing casts context to Activity, so a replace-view link needs an Activity
            // context.
            if (replaceview) {
                ((Activity) context).finish();
            }

        }
    }
}

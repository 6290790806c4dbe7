/*
 * Static helpers for scripts: chart lookup by name in the current form, logout and mail sending.
 * currentForm is shared static state, so getChart returns null until a form is set and then
 * searches whichever form was set last.
 */
package com.fr.android.script;

import android.content.Context;

import com.fr.android.app.activity.IFConfigActivity;
import com.fr.android.form.IFForm;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.IFWidget;
import com.fr.android.utils.IFContextManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFJSWebUtils {

    private static IFForm currentForm;

    /**
     * Passing null makes every later getChart call return null.
     */
    public static void setCurrentJSForm(IFForm form) {
        currentForm = form;
    }

    public static IFWidget getChart(String name) {
        if (currentForm != null) {
            return currentForm.getWidgetByName(name);
        }
        return null;
    }

    /**
     * Logs out through IFConfigActivity, which also finishes the given context.
     */
    public static void logoutApp(Context context, Scriptable scope) {
        IFConfigActivity.doLogoutWithFinish(context);
    }

    /**
     * mailParas is JSON with xmlconf and an optional paraMap, sent with the current session id.
     * Empty input returns early, and invalid JSON is logged without sending. A missing xmlconf
     * sends an empty mailXML.
     */
    public static void sentMail(Context context, String mailParas) {
        if (IFStringUtils.isEmpty(mailParas)) {
            return;
        }
        try {
            JSONObject mailJSON = new JSONObject(mailParas);
            if (mailJSON == null) {
                return;
            }
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("mailXML", mailJSON.optString("xmlconf"));
            String paraMap = mailJSON.optString("paraMap");
            if (IFStringUtils.isNotEmpty(paraMap)) {
                maps.put("paraMap", paraMap);
            }
            maps.put("sessionID", IFContextManager.getCurrentSessionid());
            IFHyperlink4Mail.sentMail(context, maps);
        } catch (Exception e) {
            IFLogger.error("error in sentMail paras");
        }
    }

}

/*
 * Opens a web, report or form link. doHyperlinkWithUrl decodes the url, only toasts when it is
 * empty, and hands parameters naming a reportlet or formlet to dealWithReportInParams; otherwise
 * it rebases relative urls onto the server and calls startIntent. startIntent sends .cpt urls to
 * the report activity, .frm urls to the form activity, BI urls to FineBIViewController and the
 * rest to IFWebViewActivity, with parameters appended to the url. When __replaceview__ is true the
 * calling Activity is finished after the new one starts.
 */
package com.fr.android.script;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.bi.FineBIViewController;
import com.fr.android.form.IFFormActivityWithPath;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.report.IFReportActivityWithPath;
import com.fr.android.report.IFWebViewActivity;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.stable.IFWebHelper;
import com.fr.android.utils.IFCodeUtils;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFHyperlink4Internet extends IFHyperlink {

    private String url;
    private String title;
    private String parameters;

    public IFHyperlink4Internet(Context context, org.mozilla.javascript.Context js, Scriptable scope, String sessionid, JSONObject options, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
        super(context, js, scope, sessionid, options);
        if (options == null) {
            return;
        }
        url = options.optString("url");
        title = options.optString("name");
        parameters = options.optString("parameters");
    }

    @Override
    public void doHyperlink() {
        doHyperlinkWithUrl(url, title, parameters, this.context);
    }

    public static void doHyperlinkWithUrl(String url, String title, String parameters, Context context) {
        if (context == null) {
            return;
        }
        String urlString;
        // The one-argument decode uses the platform default charset and throws on a malformed
        // percent escape, in which case the raw url is used instead.
        try {
            urlString = URLDecoder.decode(url);
        } catch (IllegalArgumentException e) {
            IFLogger.error("Error in doHyperlinkWithUrl: " + e.getMessage());
            urlString = url;
        }
        // An empty url only shows a toast, built from the device context rather than the given
        // one.
        if (IFStringUtils.isEmpty(urlString)) {
            String urlEmpty = IFInternationalUtil.getString("fr_url_empty");
            IFUIMessager.toast(IFContextManager.getDeviceContext(), urlEmpty, IFUIConstants.TOAST_LENGTH_NORMAL);
            return;
        }

        // Parameters that parse as a JSON object naming a reportlet or formlet open that report,
        // keeping only the url's query part; text that isn't a JSON object is logged and the link
        // goes on as a plain url.
        try {
            JSONObject parameterObject = new JSONObject(parameters);
            if (IFStringUtils.isNotEmpty(parameterObject.optString("reportlet")) || IFStringUtils.isNotEmpty(parameterObject.optString("formlet"))) {
                dealWithReportInParams(title, urlString, parameterObject, context);
                return;
            }
        } catch (JSONException e) {
            IFLogger.error("Error in doHyperlinkWithUrl: " + e.getMessage());
        }

        // A relative url keeps only its part from "?" on, placed after the base server url;
        // x/ReportServer?op=view becomes the base url followed by ?op=view. A relative url without
        // "?" stays unchanged.
        if (!urlString.startsWith("http")) {
            String baseUrl = IFBaseFSConfig.getBaseServerURL();
            if (urlString.contains("?")) {
                urlString = baseUrl + urlString.subSequence(urlString.indexOf("?"), urlString.length());
            }
        }

        startIntent(urlString, title, parameters, context);
    }

    private static void startIntent(String urlString, String title, String parameters, Context context) {
        Intent intent = new Intent();
        // 表单和报表链接
        if (urlString.contains(".cpt") || urlString.contains(".frm")) {
            // .cpt wins when the url contains both extensions.
            if (urlString.contains(".cpt")) {
                intent.setClass(context, IFReportActivityWithPath.class);
            } else {
                intent.setClass(context, IFFormActivityWithPath.class);
            }
            intent.putExtra("com.android.browser.application_id",
                    context.getPackageName());
        } else {
            // 外部链接
            if (isFromBIUrl(urlString)) {
                intent.setClass(context, FineBIViewController.class);
            } else {
                intent.setClass(context, IFWebViewActivity.class);
                intent.putExtra("normalLink", true);
            }
        }

        // The parameters are appended before the whole url is CJK-encoded.
        intent.putExtra("url", IFCodeUtils.cjkEncode(urlString + putParaJSONToURLString(urlString, parameters)));//按需编码
        intent.putExtra("title", title);
        Map<String, String> maps = new HashMap<String, String>();
        IFWebHelper.putParaStringIntMaps(parameters, maps);
        boolean replaceview = false;
        // Replacing the view is asked for by the literal text in the url or by a __replaceview__
        // parameter that Boolean.parseBoolean reads as true.
        if (urlString.indexOf("__replaceview__=true") != -1) {
            replaceview = true;
        } else if (IFStringUtils.isNotEmpty(maps.get("__replaceview__"))
                && Boolean.parseBoolean(maps.get("__replaceview__"))) {
            replaceview = true;
        }
        intent.putExtra("replaceview", replaceview);
        context.startActivity(intent);
        // Finishing the caller needs context to be an Activity; any other context throws
        // ClassCastException here.
        if (replaceview) {
            ((Activity) context).finish();
        }
    }

    /**
     * Turns a JSON object into &key=value pairs with values not URL-encoded, or falls back to the
     * raw text with a leading & ensured; when the url has no "?", the first & becomes "?".
     * Example: url a.cpt with {"p":"1"} gives ?p=1; url a.cpt?x=2 gives &p=1.
     */
    private static final String putParaJSONToURLString(String urlString, String para) {
        if (IFStringUtils.isEmpty(para)) {
            return "";
        }

        String result = "";
        JSONObject ob = null;
        try {
            ob = new JSONObject(para);
            Iterator keys = ob.keys();
            while (keys.hasNext()) {
                Object key = keys.next();
                result = result + "&" + key.toString() + "=" + ob.optString(key.toString());
            }
        } catch (JSONException e) {
            IFLogger.error("Error in ParaStringIntMaps");
            if (!para.startsWith("&")) {
                result = "&" + para;
            } else {
                result = para;
            }
        }

        boolean hasFirstPara = urlString.contains("?");
        if (hasFirstPara == false && IFStringUtils.isNotEmpty(result)) {
            result = "?" + result.substring(1, result.length());
        }

        return result;
    }

    /**
     * True only when both op=fr_bi and cmd=bi_init appear; null or empty gives false.
     */
    public static boolean isFromBIUrl(String biUrl) {
        if (IFStringUtils.isNotEmpty(biUrl)) {
            return biUrl.contains("op=fr_bi") && biUrl.contains("cmd=bi_init");
        }
        return false;
    }

    // Opens a reportlet or formlet given in the parameters against the current server url
    private static void dealWithReportInParams(String title, String url, JSONObject parameters, Context context) {
        // Only a url not starting with http is opened; for an absolute url this method starts
        // nothing.
        if (!url.startsWith("http")) {
            int index = url.indexOf("?");
            // Example: x?a=1 becomes the current url plus ?a=1& and then reportlet=r.cpt; a url
            // without "?" becomes the current url plus ?reportlet=r.cpt.
            if (index >= 0) {
                url = IFBaseFSConfig.getCurrentUrl() + url.substring(index) + "&";
            } else {
                url = IFBaseFSConfig.getCurrentUrl() + "?";
            }

            Intent intent = new Intent();
            // reportlet takes precedence when both are given; the caller has checked that one is
            // non-empty, so a class is always set.
            if (IFStringUtils.isNotEmpty(parameters.optString("reportlet"))) {
                url += ("reportlet=" + parameters.optString("reportlet"));
                intent.setClass(context, IFReportActivityWithPath.class);
            } else if (IFStringUtils.isNotEmpty(parameters.optString("formlet"))) {
                url += ("formlet=" + parameters.optString("formlet"));
                intent.setClass(context, IFFormActivityWithPath.class);
            }

            if (IFStringUtils.isNotEmpty(parameters.optString("op"))) {
                url += ("&op=" + parameters.optString("op"));
            }

            intent.putExtra("title", title);
            intent.putExtra("com.android.browser.application_id",
                    context.getPackageName());
            intent.putExtra("url", url);

            boolean replaceview = false;
            // optBoolean accepts a JSON true or the string "true".
            if (url.indexOf("__replaceview__=true") != -1 || parameters.optBoolean("__replaceview__")) {
                replaceview = true;
            }
            intent.putExtra("replaceview", replaceview);
            context.startActivity(intent);
            if (replaceview) {
                ((Activity) context).finish();
            }
        }
    }
}

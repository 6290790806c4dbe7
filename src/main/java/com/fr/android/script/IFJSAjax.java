/*
 * Carries out an ajax call made from report JavaScript. doAjax reads "url" and "data" from the
 * script's option object, resolves a relative URL against the base server URL and sends the
 * request through the network helper. The callback then invokes the script's "success", "error"
 * and "complete" handlers in the given scope. Handlers may be JavaScript functions or source
 * strings, which are compiled before they are called.
 */
package com.fr.android.script;

import android.content.Context;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFWebHelper;
import com.fr.android.ui.FinishCallBack;
import com.fr.android.utils.IFNetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class IFJSAjax {

    /**
     * Used, cast to int, as the duration of each error toast.
     */
    private static final long WAIT_TIME = 1000;

    public static void doAjax(final Context context, final Scriptable scope, final NativeObject jsonString) {
        if (context == null) {
            return;
        }
        if (jsonString == null) {
            IFUIMessager.toast(context,
                    IFInternationalUtil.getString(context, "fr_ajax_configuration_cannot_empty"), (int) WAIT_TIME);
            return;
        }
        try {
            if (!jsonString.containsKey("url")) {
                IFUIMessager.toast(context,
                        IFInternationalUtil.getString(context, "fr_url_cannot_empty"), (int) WAIT_TIME);
                return;
            }
            String url = jsonString.get("url").toString();

            Object dataObject = jsonString.get("data");
            Map<String, String> paraMaps = new HashMap<String, String>();
            IFWebHelper.nativeObjectToMaps(dataObject, paraMaps);

            String endUrl = getHttpUrl(url);

            IFNetworkHelper.loadTextStringWithAjax(endUrl, "", "", paraMaps,
                    new FinishCallBack<String>() {
                        @Override
                        public void load(String data) {
                            doFunction(jsonString, "success", scope,
                                    new Object[]{IFMozillaJSUtils.string2NativeObject(data, scope)});
                            doFunction(jsonString, "complete", scope,
                                    new Object[]{createResPara(data, scope), "success"});
                        }

                        @Override
                        public void loadFail() {
                        }

                        @Override
                        public void loadFail(String textStatus, Throwable throwable) {
                            // The same response object, built from the status text, is passed to
                            // both "error" and "complete".
                            Object firstPara = createResPara(textStatus, scope);
                            doFunction(jsonString, "error", scope, new Object[]{firstPara, textStatus, throwable});
                            doFunction(jsonString, "complete", scope, new Object[]{firstPara, "error", throwable});
                        }
                    });
        } catch (Exception e) {
            IFUIMessager.toast(context,
                    IFInternationalUtil.getString(context, "fr_ajax_configuration_error"), (int) WAIT_TIME);
        }
    }

    private static Object createResPara(String data, Scriptable scope) {
        NativeObject nativeObject = IFMozillaJSUtils.createJSNativeObject(scope);
        ScriptableObject.putProperty(nativeObject, "responseText", data);
        return nativeObject;
    }

    /**
     * Looks up the handler stored under name in the options. A missing value does nothing, and any
     * exception is logged, so a failing handler does not stop the calls that follow it.
     */
    private static void doFunction(NativeObject ajaxJson, String name, Scriptable scope, Object[] args4Function) {
        try {
            org.mozilla.javascript.Context ctx = org.mozilla.javascript.Context.getCurrentContext();
            Object functionName = ajaxJson.get(name);
            if (functionName instanceof BaseFunction) {
                BaseFunction function = (BaseFunction) functionName;
                function.call(ctx, scope, scope, args4Function);
            } else if (functionName != null) {
                String functionString = functionName.toString();
                // The source is compiled before the blank check, so blank source is compiled but
                // not called.
                Function fct = org.mozilla.javascript.Context.getCurrentContext().compileFunction(scope, functionString, name, 0, null);
                if (IFStringUtils.isNotBlank(functionString)) {
                    fct.call(ctx, scope, scope, args4Function);
                }
            }
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
    }

    private static String getHttpUrl(String url) {
        String baseUrl;
        // URLs starting with "http" pass through unchanged. A relative URL without "?" is treated
        // as a query and appended to the base URL. With "?", the part before the first "/" (or
        // before "?" if there is none) is matched against the base URL to rebuild the path.
        if (!url.startsWith("http")) {
            baseUrl = IFBaseFSConfig.getBaseServerURL();

            if (url.contains("?")) {
                String subUrl = url + "";
                if (subUrl.startsWith("/")) {
                    subUrl = subUrl.substring(1);
                }
                int firstIndex = subUrl.indexOf("/");
                if (firstIndex == -1) {
                    firstIndex = subUrl.indexOf("?");
                }
                String fragString = subUrl.substring(0, firstIndex + 1);
                if (baseUrl.contains(fragString)) {
                    int portNumIndex = baseUrl.indexOf(":");
                    int startIndex = baseUrl.indexOf(fragString);
                    if (portNumIndex < startIndex) {
                        url = baseUrl.substring(0, startIndex) + subUrl;
                    } else {
                        // Reached when the fragment sits before the first colon; only the query
                        // part of url is appended to the base URL.
                        url = baseUrl + url.subSequence(url.indexOf("?"), url.length());
                    }
                } else {
                    url = baseUrl + url.subSequence(url.indexOf("?"), url.length());
                }
            } else {
                // Example: "op=x" becomes the base URL + "?op=x".
                url = baseUrl + "?" + url;
            }
        }
        return url;
    }


}

/*
 * Opens a hyperlink whose URL and parameters may hold formulas that the server must evaluate
 * first. The entry point accepts either a JSON string carrying url, title and para, or a plain URL
 * with a separate config object, and the URL is decoded before use. Values marked by a leading "="
 * are sent one by one to the server's evaluate_formula action, with each reply restarting the
 * chain: config values come first, then those in the URL's query. When none remain, the link opens
 * with the literal config values and results collected in a static map, which is then cleared.
 */
package com.fr.android.script;

import android.content.Context;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFWebHelper;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFCodeUtils;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFNetworkHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

public class IFJSDoHyperlink {

    /**
     * Collects resolved parameter values across the asynchronous chain. Being static, it is shared
     * by chains running at the same time, and it is emptied only when a chain opens its link.
     */
    private static Map<String, String> maps = new HashMap<String, String>();

    public static String getSessionID() {
        return IFContextManager.getCurrentSessionid();
    }

    public static void doHyperlinkByPost(final Context context, final Scriptable scope, String url, Object config, String jssessionid) {
        try {
            // A url that is not JSON object text makes the constructor throw, and the catch treats
            // it as a plain URL with the given config and no title.
            JSONObject newJsonPara = new JSONObject(url);
            if (newJsonPara != null) {
                String newUrl = newJsonPara.optString("url");
                String title = newJsonPara.optString("title");
                // In the JSON form the para string replaces config. Because it is a String rather
                // than a NativeObject, it skips the config formula rounds in doHyperlink.
                String newConfig = newJsonPara.optString("para");
                doHyperOldParas(context, scope, newUrl, title, newConfig, jssessionid);
            }

        } catch (Exception e) {
            doHyperOldParas(context, scope, url, "", config, jssessionid);
        }
    }

    private static void doHyperOldParas(final Context context, final Scriptable scope, String url, String title, Object config, String jssessionid) {
        try {
            // If decoding throws, the undecoded url is used and the error is logged.
            doHyperlink(context, scope, IFCodeUtils.cjkDecode(url), title, config, jssessionid);
        } catch (Exception e) {
            doHyperlink(context, scope, url, title, config, jssessionid);
            IFLogger.error("error in decode");
        }
    }

    /**
     * The first pass moves every literal config value into maps and removes it from config, so
     * only "=" formulas remain. Each later round evaluates one formula asynchronously, removes its
     * key and recurses. When config is empty, url formulas are handled and maps is cleared when
     * the chain ends.
     */
    private static void doHyperlink(final Context context, final Scriptable scope, final String url, final String title, final Object config, final String jssessionid) {
        if (config instanceof NativeObject) {
            // Works on a copy of the key set, since literal entries are removed from config during
            // the loop.
            Object[] keysArray = ((NativeObject) config).keySet().toArray();
            for (int i = 0; i < keysArray.length; i++) {
                final Object key = keysArray[i];
                String tmp = ((NativeObject) config).get(key).toString();
                if (!tmp.startsWith("=")) {
                    maps.put(key.toString(), tmp);
                    ((NativeObject) config).remove(key);
                }
            }

            Iterator<Object> keys = ((NativeObject) config).keySet().iterator();
            // Each round starts one request and returns at once. The callback removes the key it
            // handled and calls doHyperlink again, so config loses one key per round until it is
            // empty. A failed request drops the key without adding anything to maps.
            if (!((NativeObject) config).keySet().isEmpty()) {
                while (keys.hasNext()) {
                    final String key = keys.next().toString();
                    final String tmp = ((NativeObject) config).get(key).toString();
                    if (tmp.startsWith("=")) {
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("expression", tmp);
                        parameters.put("sessionID", jssessionid);
                        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getBaseServerURL(), "fr_base", "evaluate_formula", parameters,
                                new Callback<JSONObject>() {
                                    @Override
                                    public void load(JSONObject data) {
                                        if (data != null) {
                                            String value = ((NativeObject) config).get(key).toString();
                                            ((NativeObject) config).remove(key);
                                            String newValue = data.optString("result");
                                            // The formula text in the url is also replaced by its
                                            // result; for example, "a.cpt?x==1+1" becomes
                                            // "a.cpt?x=2" when the server answers 2.
                                            String newUrl = url.replace(value, newValue);
                                            maps.put(key, newValue);
                                            doHyperlink(context, scope, newUrl, title, config, jssessionid);
                                        } else {
                                            loadFail();
                                        }
                                    }

                                    @Override
                                    public void loadFail() {
                                        ((NativeObject) config).remove(key);
                                        doHyperlink(context, scope, url, title, config, jssessionid);
                                    }

                                });
                        return;
                    }
                }
            } else {
                dealUrlFormula(context, url, title, config, jssessionid);
                return;
            }

        } else {
            dealUrlFormula(context, url, title, config, jssessionid);
        }
    }

    private static void dealUrlFormula(final Context context, final String url, final String title, final Object config, String jssessionid) {
        Map<String, String> urlParas = new HashMap<String, String>();
        String newUrl = getBasePathUrl(url);
        // Only the query after the first "?" is split on "&"; a url without "?" is split whole.
        String[] keyValues = getkeyValuesInUrl(newUrl);
        putFormulaValuesToMap(keyValues, urlParas);
        // With no formulas in the query, the link opens at once with the parameter string built
        // from config and maps, and then maps is cleared.
        if (urlParas.isEmpty()) {
            IFHyperlink4Internet.doHyperlinkWithUrl(url, getUrlTitle(url, title), changeConfigToParaString(config, maps), context);
            maps.clear();
        } else {
            dealMapFormula(context, url, title, urlParas, config, jssessionid);
        }
    }

    private static String getBasePathUrl(String url) {
        if (IFStringUtils.isNotEmpty(url)) {
            int index = url.indexOf("?");
            if (index != -1) {
                return url.substring(index + 1, url.length());
            }
        }
        return url;
    }

    private static String[] getkeyValuesInUrl(String url) {
        if (IFStringUtils.isNotEmpty(url)) {
            try {

                String[] keyValues = url.split("&");
                if (keyValues != null) {
                    return keyValues;
                }
            } catch (Exception e) {

            }
        }
        return new String[0];
    }

    private static void putFormulaValuesToMap(String[] keyValues, Map<String, String> urlParas) {
        int size = keyValues == null ? 0 : keyValues.length;
        String tmp;
        for (int i = 0; i < size; i++) {
            tmp = keyValues[i];
            if (IFStringUtils.isNotEmpty(tmp)) {
                // Only the first "=" splits name from value, so "x==1+1" gives the value "=1+1",
                // which is kept and keyed by the text from that first "=" onward. Entries with
                // plain values are ignored.
                int firstEqu = tmp.indexOf("=");
                if (firstEqu != -1) {
                    String values = tmp.substring(firstEqu + 1, tmp.length());
                    if (values.startsWith("=")) {
                        urlParas.put(tmp.substring(firstEqu), values);
                    }
                }
            }
        }
    }

    /**
     * Resolves entries one at a time, like doHyperlink. Each callback removes its key and
     * recurses, and the link opens once the map is empty. A null reply is taken as a failed
     * request.
     */
    private static void dealMapFormula(final Context context, final String url, final String title, final Map<String, String> formulaMaps, final Object config, final String jssessionid) {
        if (!formulaMaps.isEmpty()) {
            Iterator iterator = formulaMaps.keySet().iterator();
            while (iterator.hasNext()) {
                final String key = iterator.next().toString();
                final String value = formulaMaps.get(key);
                if (value.startsWith("=")) {
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("expression", value);

                    // Unlike the config rounds, the session id is sent only when it is non-empty.
                    if (IFStringUtils.isNotEmpty(jssessionid)) {
                        parameters.put("sessionID", jssessionid);
                    }
                    IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getBaseServerURL(), "fr_base", "evaluate_formula", parameters,
                            new Callback<JSONObject>() {
                                @Override
                                public void load(JSONObject data) {
                                    if (data != null) {
                                        String newValue = data.optString("result");
                                        // The formula text in the url is replaced by the server's
                                        // result; after a failure the url keeps the formula text.
                                        String newUrl = url.replace(value, newValue);
                                        formulaMaps.remove(key);
                                        dealMapFormula(context, newUrl, title, formulaMaps, config, jssessionid);
                                    } else {
                                        loadFail();
                                    }

                                }

                                @Override
                                public void loadFail() {
                                    formulaMaps.remove(key);
                                    dealMapFormula(context, url, title, formulaMaps, config, jssessionid);
                                }

                            });
                    return;
                }
            }
        } else {
            IFHyperlink4Internet.doHyperlinkWithUrl(url, getUrlTitle(url, title), changeConfigToParaString(config, maps), context);
            maps.clear();
        }
    }

    /**
     * GET links take the same path as POST ones.
     */
    public static void doHyperlinkByGet(Context context, Scriptable scope, String url, Object config, String jssessionid) {
        doHyperlinkByPost(context, scope, url, config, jssessionid);
    }

    private static String changeConfigToParaString(Object config, Map paraMaps) {
        // Hands config and the collected map to the web helper and returns the URL parameter
        // string it builds from the map.
        IFWebHelper.nativeObjectToMaps(config, paraMaps);
        return IFWebHelper.putMapsToURLString(paraMaps);
    }

    /**
     * 获取当前跳转窗口的title
     *
     * @param url 跳转的地址
     * @param customTitle 自定义看有没有title
     */
    private static String getUrlTitle(String url, String customTitle) {

        // A non-empty custom title wins. Otherwise, for a template URL, the title is the file name
        // without its extension, taken from the reportlet or formlet parameter when present and
        // from the whole query otherwise. Any other URL gives an empty title.
        if (IFStringUtils.isNotEmpty(customTitle)) {
            return customTitle;
        } else if (IFStringUtils.isNotEmpty(url) && (url.contains(".cpt") || url.contains(".frm"))) {

            String endUrl = url.trim();
            if (url.contains("?")) {
                endUrl = "" + url.subSequence(url.indexOf("?") + 1, url.length());
            }
            String[] params = endUrl.split("&");

            if (params.length > 0) {
                for (int i = 0; i < params.length; i++) {
                    if (params[i].contains("reportlet=")) {
                        endUrl = params[i].substring("reportlet=".length(), params[i].length());
                        break;
                    } else if (params[i].contains("formlet=")) {
                        endUrl = params[i].substring("formlet=".length(), params[i].length());
                        break;
                    }
                }
            }

            String[] paths = endUrl.split("/");
            if (paths.length > 0) {
                String result = paths[paths.length - 1];

                if (result.endsWith(".cpt")) {
                    // Example: "x?reportlet=sales/q1.cpt&y=1" gives "sales/q1.cpt", whose last
                    // path part "q1.cpt" yields the title "q1".
                    return result.substring(0, result.length() - ".cpt".length());
                } else if (result.endsWith(".frm")) {
                    return result.substring(0, result.length() - ".frm".length());
                }

            }
        }
        return "";
    }

}

/*
 * Builds hyperlink objects from a JSON array by looking up each entry's "type" in a static table
 * of implementation classes and calling their six-argument constructor reflectively. It also
 * decides which type strings get special handling: "widget" links count as related modules, and
 * bubble-related ones only when not on a pad, while "chartRelate" links count as chart-related.
 */
package com.fr.android.script;

import android.content.Context;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFHyperlinkFactory {

    /**
     * Maps a type string to its class. Each class listed must declare a public constructor with
     * exactly the six parameter types looked up below, or creation fails and the entry is dropped
     * with a log message.
     */
    private static Map<String, Class<? extends IFHyperlink>> map = new HashMap<String, Class<? extends IFHyperlink>>();

    static {
        map.put("javascript", IFHyperlink4JS.class);
        map.put("report", IFHyperlink4Reportlet.class);
        map.put("web", IFHyperlink4Internet.class);
        map.put("email", IFHyperlink4Mail.class);
        map.put("chartRelate", IFChartRelateHyperlink.class);
        map.put("chartpop", IFHyperlink4ChartPop.class);
        map.put("dynamic", IFHyperLink4Dynamic.class);
        map.put("widget", IFHyperlink4ReportWidget.class);
    }

    public static IFHyperlink[] createPopArrayHyperlinks(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, String sessionid, JSONArray hyperlinkArr, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
        if (hyperlinkArr == null) {
            return new IFHyperlink[0];
        }

        List<IFHyperlink> hyperlinks = new ArrayList<IFHyperlink>();
        // Entries with an unknown type, or whose construction throws, are skipped. The result can
        // therefore be shorter than the input array, and it keeps the input order.
        for (int i = 0, len = hyperlinkArr.length(); i < len; i++) {
            JSONObject jo = hyperlinkArr.optJSONObject(i);
            String type = jo.optString("type");
            Class<? extends IFHyperlink> clazz = map.get(type);
            if (clazz != null) {
                try {
                    Constructor<? extends IFHyperlink> constructor = clazz.getConstructor(Context.class, org.mozilla.javascript.Context.class, Scriptable.class, String.class, JSONObject.class, IFHyperLinkDynamicHandler.class);
                    hyperlinks.add(constructor.newInstance(context, jsCx, scope, sessionid, jo, hyperLinkDynamicHandler));
                } catch (Exception e) {
                    IFLogger.error(e.getMessage());
                }
            }
        }

        return hyperlinks.toArray(new IFHyperlink[hyperlinks.size()]);
    }

    public static boolean isBubbleRelatedModule(String type) {
        // True only for "widget" links on a device that is not a pad.
        return isRelatedModule(type) && !IFContextManager.isPad();
    }

    public static boolean isRelatedModule(String hyperType) {
        return IFComparatorUtils.equals(hyperType, "widget");
    }

    public static boolean isChartRelated(String hyperType) {
        return IFComparatorUtils.equals(hyperType, "chartRelate");
    }

}

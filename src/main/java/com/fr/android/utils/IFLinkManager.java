/*
 * Static, process-wide registry mapping a session ID to the IFFormLinkHelper for that session's
 * parameter layout. A helper must be registered with addHelper before the other calls have any
 * effect; releaseSessionIDLayout or clears removes it. Each forwarding method looks the helper up
 * and delegates to it. When no helper exists for the ID, void calls do nothing and lookups return
 * null, -1 or an empty JSONObject.
 */
package com.fr.android.utils;

import com.fr.android.ui.IFWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 根据sessionID获取对应参数界面布局的实体.
 * 参数布局实体需要维护部件与部件间的联动关系.
 */
public class IFLinkManager {
    /**
     * Being static, entries stay until they are removed explicitly.
     */
    private static Map<String, IFFormLinkHelper> linkHelperMap = new HashMap<String, IFFormLinkHelper>();

    public static void addHelper(String sessionID, IFFormLinkHelper helper){
        if(linkHelperMap == null){
            return;
        }
        // Adding a second helper with the same ID replaces the earlier one.
        linkHelperMap.put(sessionID, helper);
    }

    public static IFFormLinkHelper getHelper(String sessionID){
        return linkHelperMap.get(sessionID);
    }

    /**
     * Drops the helpers of every session at once.
     */
    public static void clears(){
        if (linkHelperMap == null) {
            return;
        }
        linkHelperMap.clear();
    }

    public static void releaseSessionIDLayout(String sessionID){
        if(linkHelperMap == null){
            return;
        }
        linkHelperMap.remove(sessionID);
    }

    public static void dealRelateReport(String name, String para, String sessionID){
        IFFormLinkHelper helper = getHelper(sessionID);
        if (helper != null){
            helper.dealRelateReport(name, para);
        }
    }

    public static void dealRelateAction4Phone(String name, ArrayList<String> dep, String sessionID){
        IFFormLinkHelper helper = getHelper(sessionID);
        if (helper != null){
            helper.dealRelateAction4Phone(name, dep);
        }
    }

    public static void addWidgetName(String name, String sessionID) {
        IFFormLinkHelper helper = getHelper(sessionID);
        if (helper != null){
            helper.addWidgetName(name);
        }
    }

    public static void addDependence(JSONObject value, String sessionID) {
        IFFormLinkHelper helper = getHelper(sessionID);
        if (helper != null){
            helper.addDependence(value);
        }
    }

    public static JSONObject getWidgetOptions(String name, String sessionID) {
        IFFormLinkHelper helper = getHelper(sessionID);
        if (helper != null){
            return helper.getWidgetOption(name);
        }
        return null;
    }

    public static void generalLink(String name, String value, String realValue, String sessionID) {
        IFFormLinkHelper helper = getHelper(sessionID);
        if (helper != null){
            helper.generalLink(name, value, realValue);
        }
    }

    public static void addWidget(IFWidget widget, String sessionID) {
        IFFormLinkHelper helper = getHelper(sessionID);
        if (helper != null){
            helper.addWidget(widget);
        }
    }

    /**
     * Returns null both when the session is unknown and when no widget has the name.
     */
    public static IFWidget getWidget(String name, String sessionID) {
        IFFormLinkHelper helper = getHelper(sessionID);
        if (helper != null){
            return helper.getWidget(name);
        }
        return null;
    }

    public static IFWidget getWidget(int reques, String sessionID) {
        IFFormLinkHelper helper = getHelper(sessionID);
        if (helper != null){
            return helper.getWidget(reques);
        }
        return null;
    }

    public static void reloadAllWidgetWithDefaultPara(String sessionID){
        IFFormLinkHelper helper = getHelper(sessionID);
        if (helper != null){
            helper.reloadAllWidgetWithDefaultPara();
        }
    }

    /**
     * The -1 fallback equals indexWidget's not-found result, so callers cannot tell a missing
     * session from a missing name.
     */
    public static int indexWidget(String widgetName , String sessionID){
        IFFormLinkHelper helper = getHelper(sessionID);
        if (helper != null){
            return helper.indexWidget(widgetName);
        }
        return -1;
    }

    /**
     * Returns a fresh empty object rather than null for an unknown session, so callers can read
     * from the result without a null check.
     */
    public static JSONObject getCollectionValue(String sessionID) {
        IFFormLinkHelper helper = getHelper(sessionID);
        if (helper != null){
            return helper.getCollectionValue();
        }
        return new JSONObject();
    }

    /**
     * Unlike the other methods, this one takes sessionID as its first parameter.
     */
    public static void refreshLayout(String sessionID,String widgetName){
        IFFormLinkHelper helper = getHelper(sessionID);
        if (helper != null){
            helper.refreshLayout(widgetName);
        }
    }
}

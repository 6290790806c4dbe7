/*
 * Keeps the widgets of one parameter form and the dependence links between them, and turns a value
 * change into refresh and bubble calls on the link handler. Widgets and their upper-cased names go
 * into two lists that are read by shared index, so each name must be added in the same order as
 * its widget. Each widget's options and dependence list are stored under its lower-cased name. The
 * link methods clear and refill tmpLinkedWidget as scratch output.
 */
package com.fr.android.utils;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.data.IFWidgetLinkHandler;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.ui.IFWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFFormLinkHelper {
    private List<String> formWidgetNameList = new ArrayList<String>();
    private List<IFWidget> widgetList = new ArrayList<IFWidget>();
    /**
     * Maps a lower-cased widget name to the names it depends on, each with one leading $ removed;
     * only widgets whose dependence array is non-empty get a key, and the list can still be empty
     * if every entry is blank.
     */
    private HashMap<String, ArrayList<String>> depMap = new HashMap<String, ArrayList<String>>();
    private Map<String, JSONObject> optionsMaps = new HashMap<String, JSONObject>();
    private IFWidgetLinkHandler linkHandler;

    /**
     * Cleared and refilled by generalLink, generateLinkage4Chart and dealRelateAction4Phone;
     * generalLink and dealRelateAction4Phone hand this same list object to the link handler, not a
     * copy.
     */
    private transient List<String> tmpLinkedWidget = new ArrayList<String>();


    public IFFormLinkHelper(IFWidgetLinkHandler linkHandler){
        this.linkHandler = linkHandler;
        widgetList.clear();
        tmpLinkedWidget.clear();
        depMap.clear();
        optionsMaps.clear();
        formWidgetNameList.clear();
    }
    public void addWidget(IFWidget widget) {
        widgetList.add(widget);
    }

    /**
     * Null or empty names are skipped and the rest are stored upper-cased.
     */
    public void addWidgetName(String widgetName) {
        if (formWidgetNameList == null || IFStringUtils.isEmpty(widgetName)) {
            return;
        }
        formWidgetNameList.add(widgetName.toUpperCase());
    }

    /**
     * Example: widgetName "Area" with dependence ["$city", "", "zone"] stores the options under
     * "area", appends "AREA" to the name list and maps "area" to [city, zone].
     */
    public void addDependence(JSONObject options) {
        String widgetName = options.optString("widgetName");

        addWidgetName(widgetName);
        optionsMaps.put(widgetName.toLowerCase(), options);

        JSONArray depArray = options.optJSONArray("dependence");
        int size = depArray == null ? 0 : depArray.length();
        if (size > 0) {
            ArrayList<String> depList = new ArrayList<String>();
            for (int i = 0; i < size; i++) {
                String dep = depArray.optString(i);
                if (IFStringUtils.isNotEmpty(dep)) {
                    // Only one leading $ is removed, so "$$a" becomes "$a".
                    if (dep.startsWith("$")) {
                        dep = dep.substring(1);
                    }
                    depList.add(dep);
                }
            }
            depMap.put(widgetName.toLowerCase(), depList);
        }
    }

    public JSONObject getWidgetOption(String widgetName) {
        if (IFStringUtils.isNotEmpty(widgetName)) {
            return optionsMaps.get(widgetName.toLowerCase());
        }
        return null;
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for an index outside the name list.
     */
    public String getWidgetName(int index) {
        return formWidgetNameList.get(index);
    }

    /**
     * Pairs each widget with the name at the same index in formWidgetNameList, compares with
     * IFUIHelper.equalsNoCap, and returns the first match or null.
     */
    public IFWidget getWidget(String name) {
        for (int i = 0; i < widgetList.size(); i++) {
            if (IFUIHelper.equalsNoCap(formWidgetNameList.get(i), name)) {
                return widgetList.get(i);
            }
        }
        return null;
    }

    /**
     * Negative or too large indexes return null instead of throwing.
     */
    public IFWidget getWidget(int request) {
        if (request >= 0 && request < widgetList.size()) {
            return widgetList.get(request);
        }
        return null;
    }

    /**
     * Collects every widget whose dependence list contains sourceName, asks the handler to refresh
     * them with sourceName upper-cased mapped to realValue, then shows a bubble. The bubble is
     * clicked at once only when exactly one widget is linked. Example: depMap {b:[a], c:[a,x]}
     * with sourceName "a" links b and c in HashMap order, so there is no click.
     */
    public void generalLink(String sourceName, String value, String realValue) {
        boolean hasDep = false;
        tmpLinkedWidget.clear();
        for (String key : depMap.keySet()) {
            // Keys are already lower-case, so this returns the list stored under key.
            List<String> depList = depMap.get(key.toLowerCase());
            if (IFUIHelper.listContains(depList, sourceName)) {
                tmpLinkedWidget.add(key);
                hasDep = true;
            }
        }
        if (hasDep) {
            List<String> linkedWidgetList = tmpLinkedWidget;
            Map<String, String> map = new HashMap<String, String>();
            map.put(sourceName.toUpperCase(), realValue);
            linkHandler.doRefreshLinkedWidget(map, linkedWidgetList);
            linkHandler.doMakeNotificationBubble(linkedWidgetList);
            if (linkedWidgetList.size() == 1) {
                linkHandler.doClickBubble();
            }
        }
    }

    /**
     * 生成联动...获取当前部件是否与其他部件存在联动...
     *
     * @param name 部件名
     *
     */
    public boolean generateLinkage4Chart(String name) {
        boolean hasDep = false;
        tmpLinkedWidget.clear();
        // depMap keys are lower case, so name is lower-cased before the lookup.
        List<String> dep = depMap.get(name.toLowerCase());
        // Scans the form in index order and keeps each form name found in name's dependence list,
        // so tmpLinkedWidget ends up holding the widgets this one depends on, in form order.
        for (int j = 0; j < widgetList.size(); j++) {
            if (IFUIHelper.listContains(dep, formWidgetNameList.get(j))) {
                tmpLinkedWidget.add(formWidgetNameList.get(j));
                hasDep = true;
            }
        }
        return hasDep;
    }


    /**
     * Copies dep into tmpLinkedWidget and shows a bubble for it. The bubble is clicked only when
     * the single linked name matches sourceWidgetName under IFComparatorUtils.equalsNoCap. A null
     * or empty dep does nothing.
     */
    public void dealRelateAction4Phone(String sourceWidgetName, ArrayList<String> dep) {
        int depSize = dep == null ? 0 : dep.size();

        boolean hasDep = false;
        tmpLinkedWidget.clear();

        for (int i = 0; i < depSize; i++) {
            tmpLinkedWidget.add(dep.get(i));
            hasDep = true;
        }

        if (hasDep) {
            linkHandler.doMakeNotificationBubble(tmpLinkedWidget);
            if (tmpLinkedWidget.size() == 1 && IFComparatorUtils.equalsNoCap(sourceWidgetName, tmpLinkedWidget.get(0))) {
                linkHandler.doClickBubble();
            }
        }
    }

    /**
     * Passes para to every widget whose lower-cased name equals the lower-cased name. The loop
     * stops at the first null widget, so later widgets are not reached.
     */
    public void dealRelateReport(String name, String para) {
        for (int i = 0; i < widgetList.size(); i++) {
            IFWidget widget = widgetList.get(i);
            if (widget == null) {
                return;
            }
            if (IFComparatorUtils.equals(name.toLowerCase(), widget.getWidgetName().toLowerCase())) {
                widget.dealRelateReport(para);
            }
        }
    }

    /**
     * Reloads widgets in insertion order and returns at the first null entry.
     */
    public void reloadAllWidgetWithDefaultPara(){
        for(int i=0;i<widgetList.size();i++){
            IFWidget widget = widgetList.get(i);
            if (widget == null){
                return;
            }
            widget.loadWithDefaultParaInWidget();
        }
    }

    /**
     * 返回部件在所有部件中的位置, 找不到时返回-1
     */
    public int indexWidget(String widgetName) {
        int id = -1;
        for (int i = 0; i < formWidgetNameList.size(); i++) {
            String formWidgetName = formWidgetNameList.get(i);
            // The loop breaks on the first match, so a duplicated name yields its lowest index.
            if (IFComparatorUtils.equalsNoCap(widgetName, formWidgetName)) {
                id = i;
                break;
            }
        }
        return id;
    }

    /**
     * 返回部件在图表部件中的序号(从1开始), 找不到时返回图表部件的个数
     */
    public int indexChartWidget(String widgetName) {
        // Counts only chart widgets while scanning names in form order. Example: A (chart), B, C
        // (chart): "C" returns 2. "B" is never matched because it is not a chart, so it also
        // returns the total, 2.
        int id = 0;
        for (int i = 0; i < formWidgetNameList.size(); i++) {
            String formWidgetName = formWidgetNameList.get(i);
            IFWidget widget = getWidget(formWidgetName);
            if(widget.isChart()) {
                id ++;
                if (IFComparatorUtils.equalsNoCap(widgetName, formWidgetName)) {
                    return id;
                }
            }
        }
        return id;
    }

    /**
     * Builds an object keyed by each widget's upper-cased name. A widget whose put throws is
     * skipped silently, and a later widget with the same upper-cased name overwrites an earlier
     * one.
     */
    public JSONObject getCollectionValue() {
        JSONObject para = new JSONObject();
        for (int i = 0; i < widgetList.size(); i++) {
            IFWidget widget = widgetList.get(i);
            try {
                para.put(widget.getWidgetName().toUpperCase(), widget.getValue());
            } catch (Exception e) {
            }
        }
        return para;
    }

    public void refreshLayout(String widgetName){
        // Does nothing when the helper was built with a null handler.
        if (linkHandler != null){
            linkHandler.doRefreshLayout(widgetName);
        }
    }
}

/*
 * Keeps static registries of charts keyed by chart ID: one map for glyph charts and one for
 * script-interface charts. A session map records which chart IDs were installed under each
 * session. chartInstall stores a chart and records its ID under the session;
 * releaseAllChartsWithSessionID later removes each recorded ID from both maps, releasing
 * script-interface charts, and drops the session. changeParameter and changeParameter4Form locate
 * charts by substring match on their keys and pass a parameter string on to them. Only
 * addSessionID holds a lock; the two chart maps are plain HashMaps.
 */
package com.fr.android.chart;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.script.IFJSJavaScriptInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 把图表放入到一缓存(HashMap)中进行管理
 */

public class IFChartManager {

    private static HashMap<String, IFChartGlyph> idsCharts = new HashMap<String, IFChartGlyph>();
    private static HashMap<String, IFJSJavaScriptInterface> idsNewCharts = new HashMap<String, IFJSJavaScriptInterface>();

    /**
     * Raw Map holding session ID to ArrayList of chart IDs.
     */
    private static Map sessionIds = new ConcurrentHashMap<String, ArrayList<String>>();
    /**
     * Once more than 1000 sessions are recorded, the next addSessionID clears the whole session
     * map; entries in the chart maps are left in place.
     */
    private static final int MAX_SOURCE_SIZE = 1000;
    /**
     * The length of the "__index__" marker, used to skip past it in chartGetIDIndex.
     */
    private static final int PREFIX_LENGTH = 9;

    /**
     * Clears only the chart maps; session lists are kept.
     */
    public static void clearAllMapsLoad() {
        idsCharts.clear();
        idsNewCharts.clear();
    }

    /**
     * @param sessionID sessionID
     */
    public static void releaseAllChartsWithSessionID(String sessionID) {
        if (IFStringUtils.isEmpty(sessionID)) {
            return;
        }
        if (getSessionIds().containsKey(sessionID)) {
            ArrayList<String> idsList = (ArrayList<String>) sessionIds.get(sessionID);

            // An ID listed twice is harmless: the second pass finds nothing left to remove.
            int size = idsList == null ? 0 : idsList.size();

            // 从idsCharts或idsNewCharts中都移除
            for (int i = 0; i < size; i++) {
                String id = idsList.get(i);

                if (idsCharts.containsKey(id)) {
                    idsCharts.remove(id);
                }
                if (idsNewCharts.containsKey(id)) {
                    if (idsNewCharts.get(id) != null) {
                        idsNewCharts.get(id).release();
                    }
                    idsNewCharts.remove(id);
                }
            }

            getSessionIds().remove(sessionID);


        }
    }

    private static Map getSessionIds() {
        if (sessionIds == null) {
            sessionIds = new ConcurrentHashMap<String, ArrayList<String>>();
        }
        return sessionIds;
    }

    /**
     * 对当前产生的图表的信息进行记录
     *
     * @param sessionID sessionID
     * @param id        id
     */
    public static void addSessionID(String sessionID, String id) {

        // A null session is rejected before taking the lock. An empty one is rejected only after
        // the size check, so it can still trigger the clear.
        if (sessionID == null) {
            return;
        }

        // This locks on the class, so all callers are serialized regardless of string instance.
        synchronized (IFChartManager.class) {

            // 清理缓存
            if (getSessionIds().size() > MAX_SOURCE_SIZE) {
                getSessionIds().clear();
            }

            // 对sessionID的验证
            if (IFStringUtils.isEmpty(sessionID)) {
                return;
            }


            // 每个sessionID对应一个chartID列表

            if (getSessionIds().get(sessionID) == null) {
                getSessionIds().put(sessionID, new ArrayList<String>());
            }

            ArrayList<String> idsList = (ArrayList<String>) getSessionIds().get(sessionID);
            // Duplicates are not filtered, so installing the same ID twice lists it twice.
            idsList.add(id);


        }
    }


    /**
     * 放入一个图表到管理器中去
     *
     * @param chart     工厂创建出来的图表
     * @param chartID   图表ID，用来标识图表
     * @param sessionID sessionID
     */
    public static void chartInstall(IFChartGlyph chart, String chartID, String sessionID) {

        // 对chartID的验证
        if (IFStringUtils.isEmpty(chartID)) {
            return;
        }


        // For glyph charts the first install under an ID wins and later ones are ignored, yet the
        // session is still recorded.
        if (!idsCharts.containsKey(chartID)) {
            idsCharts.put(chartID, chart);
        }

        addSessionID(sessionID, chartID);

    }

    public static void chartInstall(IFJSJavaScriptInterface chart, String chartID, String sessionID) {

        // 对chartID的验证
        if (IFStringUtils.isEmpty(chartID)) {
            return;
        }

        // 已存在则先释放旧的再替换
        if (idsNewCharts.containsKey(chartID)) {
            // Unlike glyph charts, a script-interface chart replaces the existing one, which is
            // released first.
            idsNewCharts.get(chartID).release();
        }
        idsNewCharts.put(chartID, chart);


        addSessionID(sessionID, chartID);

    }

    /**
     * 通过ID找到在IDsCharts这个HashMap缓存中对应的图表
     *
     * @param ids 缓存中对应这个图表的ID
     * @return 图表对象
     */
    public static IFChartGlyph getChartGlyph(String ids) {
        return idsCharts.get(ids);
    }

    public static IFJSJavaScriptInterface getNewChart(String ids) {
        return idsNewCharts.get(ids);
    }

    /**
     * Example: "Chart__abc__index__3" gives index "3" and "Chart__abc". Because that starts with
     * "Chart", the text after its first "__" is kept, so the result is {"abc", "3"}. Without the
     * marker, the index is "".
     */
    public static String[] chartGetIDIndex(String id) {
        String chartId = id;

        String index = "";
        if (chartId.indexOf("__index__") >= 0) {
            index = chartId.substring(chartId.indexOf("__index__") + PREFIX_LENGTH, chartId.length());
            chartId = chartId.substring(0, chartId.indexOf("__index__"));
        }
        if (chartId.indexOf("Chart") == 0) {
            if (chartId.indexOf("__") >= 0) {
                chartId = chartId.substring(chartId.indexOf("__") + 2, chartId.length());
            }
        }
        return new String[]{chartId, index};
    }

    public static void changeParameter(String cellsOrFloats, String names, String para) {

        String chartID = "";

        // For "Cells" a trailing "__" is added, so "Cells__A1__" cannot match a key containing
        // "Cells__A10__".
        String arg = cellsOrFloats + "__" + names;

        if (arg.startsWith("Cells")) {
            arg = arg + "__";
        }

        // When several keys match, the last one in HashMap iteration order wins. When none match,
        // the ID stays empty and no chart is found, since chartInstall rejects empty IDs.
        for (Iterator iterator = idsCharts.keySet().iterator(); iterator.hasNext(); ) {
            String keyname = iterator.next().toString();
            if (keyname.indexOf(arg) >= 0) {
                chartID = keyname;
            }
        }

        IFChartGlyph chartSet = getChartGlyph(chartID);
        if (chartSet != null) {
            chartSet.dealChartAjax(para);
        }
    }

    public static void changeParameter4Form(String name, String para) {

        // Every matching chart in both maps receives the parameter, not just the first.
        for (String keyName : idsCharts.keySet()) {
            if (keyName.contains(name)) {//从属于当前表单的chart
                IFChartGlyph chartSet = getChartGlyph(keyName);

                if (chartSet != null) {
                    chartSet.dealChartAjax4Form(para);
                }
            }
        }

        for (String keyName : idsNewCharts.keySet()) {
            if (keyName.contains(name)) {//从属于当前表单的chart
                IFJSJavaScriptInterface chartSet = getNewChart(keyName);

                if (chartSet != null) {
                    chartSet.dealChartAjax4Form(para);
                }
            }
        }
    }


}

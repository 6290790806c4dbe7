/*
 * Stand-in for the report server (not the real server): charts. The real server draws charts
 * and computes their full attribute set; the stand-in answers plainly from the data: it sums a
 * value column per category of the (filtered) rows and hands out categories, series and data
 * points, nothing about looks.
 */
package com.fr.stub.reportserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chart spec (in report sheets, form widgets and BI widgets):
 * {@code {key (names the chart within its session; a chart asked again under the same key replaces it), title, plotType ("Bar2DPlotGlyph", "PiePlotGlyph", "LinePlotGlyph", ...), template, sheet,
 * category (column), value (column) or values [columns], link (hyperlink with ${category} / ${value}
 * holes), autoRefresh (seconds), actionModel (0 animate, 1 not), chartAttr (a chart already drawn up, e.g. the
 * sheets of data/charts/kinds.json: served as it is, no rows summed), chartAttrs (a live chart: several drawn up,
 * writer_out_html serves the first and each chart_auto_refresh the next, the last one staying), wrapperName
 * ("VanChart..." asks the app's web chart page to draw it, form widgets only; else ""), more ([chart spec, ...]:
 * further charts of the same cell, each one more item of the collection)}}.
 *
 * <p>Chart collection (chart cell value, form_getsource answer, BI "html"): {@code {items:[{isJS:true,
 * chartJSDraw:true, url:"?op=chart&cmd=writer_out_html&sessionID=..&chartID=..", simpleIconType}],
 * selectedIndex:0, chartWidth, chartHeight, chartpainter_id_web_change_selected, sessionid, plotType}}.
 *
 * <p>Chart JSON (chart/writer_out_html): {@code {chartID, autoRefreshTime, actionModel, wrapperName,
 * chartAttr:{plotType, chartType, title:{text}, categories:[..], series:[{name, data:[{x, y, hyperlink}]}],
 * legend:{position}, plotGlyph:{categoryLabelList:[..], hotTooltipStyle:{seriesLabel}, seriesList:[{seriesName, seriesIndex, dataPoints:[{categoryName,
 * categoryIndex, seriesName, seriesIndex, value, valueString, hyperlink}]}]}}}}.
 *
 * <p>Requests: chart/writer_out_html (sessionID, chartID), chartlink/refresh_relate_data and
 * chartauto/chart_auto_refresh (sessionID, chartID, chartWidth, chartHeight, + parameter values) ->
 * {relateChartList:[{id, chartAttr}]}, chartrelate/* (a chart pop link: sessionID, ChartHyperlink_ID) ->
 * {url: the template the pop opens, from the session template's "chartPops" {ChartHyperlink_ID: path}},
 * or {} for an unknown link.
 */
public class ChartArea {
    private final ServerState state;

    public ChartArea(ServerState state) {
        this.state = state;
    }

    public void register(ReportServer server) {
        server.on("chart", "writer_out_html", this::chart);
        server.on("chartlink", "refresh_relate_data", this::relateData);
        server.on("chartauto", "chart_auto_refresh", this::autoRefresh);
        server.on("chartrelate", "*", this::pop);
    }

    /** The template a chart pop link opens (see the class comment). */
    Reply pop(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null) {
            return Reply.exception("Session timeout");
        }
        JSONObject pops = session.template.optJSONObject("chartPops");
        String path = pops == null ? "" : pops.optString(req.first("ChartHyperlink_ID"));
        return Reply.json(path.isEmpty() ? new JSONObject() : Json.obj("url", path));
    }

    /**
     * Registers a chart in the session and answers its collection. filters and values are the
     * parameter definitions and values the chart's rows are filtered with.
     */
    public static JSONObject collection(ServerState.Session session, JSONObject spec, JSONArray filters,
                                        JSONObject values, int width, int height) {
        String key = spec.optString("key", "");
        String chartID = (key.isEmpty() ? "chart" + (session.charts.size() + 1) : key) + "_" + session.id;
        session.charts.put(chartID, Json.obj("spec", spec, "filters", filters == null ? new JSONArray() : filters,
                "values", values == null ? new JSONObject() : values));
        String url = "?op=chart&cmd=writer_out_html&sessionID=" + session.id + "&chartID=" + chartID;
        JSONObject collection = Json.obj(
                "items", Json.arr(Json.obj("isJS", true, "chartJSDraw", true, "url", url,
                        "simpleIconType", spec.optString("iconType", ""))),
                "selectedIndex", 0,
                "chartWidth", width,
                "chartHeight", height,
                "chartpainter_id_web_change_selected", chartID,
                "sessionid", session.id,
                "plotType", spec.optString("plotType", "Bar2DPlotGlyph"));
        addMore(session, spec, filters, values, collection);
        return collection;
    }

    /**
     * Several charts in one cell: each spec of "more" (template and sheet default to the first
     * chart's) is registered under its own key and served as one more item of the collection.
     */
    private static void addMore(ServerState.Session session, JSONObject spec, JSONArray filters, JSONObject values,
                                JSONObject collection) {
        JSONArray more = spec.optJSONArray("more");
        for (int i = 0; more != null && i < more.length(); i++) {
            JSONObject extra = Json.copy(more.optJSONObject(i));
            if (!extra.has("template")) {
                Json.put(extra, "template", spec.optString("template"));
                Json.put(extra, "sheet", spec.optInt("sheet", 0));
            }
            String key = extra.optString("key", "");
            String chartID = (key.isEmpty() ? "chart" + (session.charts.size() + 1) : key) + "_" + session.id;
            session.charts.put(chartID, Json.obj("spec", extra, "filters", filters == null ? new JSONArray() : filters,
                    "values", values == null ? new JSONObject() : values));
            collection.optJSONArray("items").put(Json.obj("isJS", true, "chartJSDraw", true,
                    "url", "?op=chart&cmd=writer_out_html&sessionID=" + session.id + "&chartID=" + chartID,
                    "simpleIconType", extra.optString("iconType", "")));
        }
    }

    Reply chart(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null) {
            return Reply.exception("Session timeout");
        }
        String chartID = req.first("chartID");
        JSONObject chart = session.charts.get(chartID);
        if (chart == null) {
            return Reply.exception("No such chart: " + chartID);
        }
        JSONObject spec = chart.optJSONObject("spec");
        return Reply.json(Json.obj(
                "chartID", chartID,
                "autoRefreshTime", spec.optInt("autoRefresh", 0),
                "actionModel", spec.optInt("actionModel", 0),
                "wrapperName", spec.optString("wrapperName", ""),
                "chartAttr", chartAttr(state, spec, chart.optJSONArray("filters"), chart.optJSONObject("values"))));
    }

    /** Other charts of the session, filtered with the values of the clicked point added. */
    Reply relateData(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null) {
            return Reply.exception("Session timeout");
        }
        String source = req.first("chartID");
        JSONArray list = new JSONArray();
        for (String id : session.charts.keySet()) {
            if (id.equals(source)) {
                continue;
            }
            JSONObject chart = session.charts.get(id);
            JSONObject values = Json.copy(chart.optJSONObject("values"));
            for (String name : req.params().keySet()) {
                if (!isRequestField(name)) {
                    Json.put(values, name.toUpperCase(), req.param(name));
                }
            }
            JSONArray filters = Json.copy(chart.optJSONArray("filters"));
            JSONObject spec = chart.optJSONObject("spec");
            JSONObject sheet = sheet(state, spec);
            for (String name : req.params().keySet()) {
                if (!isRequestField(name) && sheet != null && ReportModel.column(sheet, name) >= 0) {
                    filters.put(Json.obj("name", name.toUpperCase(), "column", name));
                }
            }
            list.put(Json.obj("id", id, "chartAttr", chartAttr(state, spec, filters, values)));
        }
        return Reply.json(Json.obj("relateChartList", list));
    }

    /** The chart itself, recomputed from the data as it is now. */
    Reply autoRefresh(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null) {
            return Reply.exception("Session timeout");
        }
        String id = req.first("chartID");
        JSONObject chart = session.charts.get(id);
        JSONArray list = new JSONArray();
        if (chart != null) {
            JSONObject spec = chart.optJSONObject("spec");
            JSONArray live = spec.optJSONArray("chartAttrs");
            int refreshes = chart.optInt("refreshes") + 1;
            Json.put(chart, "refreshes", refreshes);
            list.put(Json.obj("id", id, "chartAttr", live != null
                    ? live.optJSONObject(Math.min(refreshes, live.length() - 1))
                    : chartAttr(state, spec, chart.optJSONArray("filters"), chart.optJSONObject("values"))));
        }
        return Reply.json(Json.obj("relateChartList", list));
    }

    private static boolean isRequestField(String name) {
        String n = name.toLowerCase();
        return n.equals("op") || n.equals("cmd") || n.equals("sessionid") || n.equals("chartid")
                || n.equals("chartwidth") || n.equals("chartheight") || n.equals("sheetindex") || n.equals("_");
    }

    static JSONObject sheet(ServerState state, JSONObject spec) {
        JSONObject template = state.template(spec.optString("template"));
        return ReportModel.sheets(template).optJSONObject(spec.optInt("sheet", 0));
    }

    /** Sums per category of the filtered rows (see the class comment for the shape). */
    public static JSONObject chartAttr(ServerState state, JSONObject spec, JSONArray filters, JSONObject values) {
        if (spec.optJSONObject("chartAttr") != null) {
            return spec.optJSONObject("chartAttr");
        }
        if (spec.optJSONArray("chartAttrs") != null) {
            return spec.optJSONArray("chartAttrs").optJSONObject(0);
        }
        JSONObject sheet = sheet(state, spec);
        String plotType = spec.optString("plotType", "Bar2DPlotGlyph");
        List<String> categories = new ArrayList<String>();
        List<String> seriesNames = new ArrayList<String>();
        JSONArray valueColumns = spec.optJSONArray("values");
        if (valueColumns == null) {
            valueColumns = Json.arr(spec.optString("value"));
        }
        for (int i = 0; i < valueColumns.length(); i++) {
            seriesNames.add(valueColumns.optString(i));
        }
        List<double[]> sums = new ArrayList<double[]>();
        if (sheet != null) {
            int catCol = ReportModel.column(sheet, spec.optString("category"));
            List<JSONArray> rows = ReportModel.filter(sheet.optJSONArray("rows"), sheet, filters,
                    n -> ParameterArea.valueOf(n, values == null ? new JSONObject() : values, null));
            for (JSONArray row : rows) {
                String category = catCol < 0 ? "" : ReportModel.text(row.opt(catCol), null);
                int index = categories.indexOf(category);
                if (index < 0) {
                    categories.add(category);
                    sums.add(new double[seriesNames.size()]);
                    index = categories.size() - 1;
                }
                for (int s = 0; s < seriesNames.size(); s++) {
                    int col = ReportModel.column(sheet, seriesNames.get(s));
                    Double number = col < 0 ? Double.valueOf(1) : ReportModel.number(row.opt(col));
                    sums.get(index)[s] += number == null ? 0 : number;
                }
            }
        }
        JSONObject link = spec.optJSONObject("link");
        JSONArray series = new JSONArray();
        JSONArray seriesList = new JSONArray();
        for (int s = 0; s < seriesNames.size(); s++) {
            JSONArray data = new JSONArray();
            JSONArray points = new JSONArray();
            for (int c = 0; c < categories.size(); c++) {
                double value = sums.get(c)[s];
                String valueText = ReportModel.text(value, null);
                JSONObject point = Json.obj("x", categories.get(c), "y", value);
                JSONObject glyphPoint = Json.obj("categoryName", categories.get(c), "categoryIndex", c,
                        "seriesName", seriesNames.get(s), "seriesIndex", s, "value", value, "valueString", valueText);
                if (link != null) {
                    String hyperlink = Json.arr(Json.parseObject(link.toString()
                            .replace("${category}", categories.get(c)).replace("${value}", valueText))).toString();
                    Json.put(point, "hyperlink", hyperlink);
                    Json.put(glyphPoint, "hyperlink", hyperlink);
                }
                data.put(point);
                points.put(glyphPoint);
            }
            series.put(Json.obj("name", seriesNames.get(s), "data", data));
            seriesList.put(Json.obj("seriesName", seriesNames.get(s), "seriesIndex", s, "dataPoints", points));
        }
        return Json.obj(
                "plotType", plotType,
                "chartType", chartType(plotType),
                "title", Json.obj("text", spec.optString("title")),
                "categories", Json.arr(categories),
                "series", series,
                "legend", Json.obj("position", 4),
                "plotGlyph", Json.obj("categoryLabelList", Json.arr(categories), "seriesList", seriesList,
                        "hotTooltipStyle", Json.obj("seriesLabel", "${SERIES}${CATEGORY}${VALUE}")));
    }

    private static String chartType(String plotType) {
        String p = plotType.toLowerCase();
        if (p.contains("donut")) {
            return "donut";
        }
        if (p.contains("pie")) {
            return "pie";
        }
        if (p.contains("line")) {
            return "line";
        }
        if (p.contains("area")) {
            return "area";
        }
        return "column";
    }
}

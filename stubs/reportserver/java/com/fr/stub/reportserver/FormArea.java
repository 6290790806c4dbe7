/*
 * Stand-in for the report server (not the real server): forms (dashboards), answered from
 * data/forms/*.json: a list of widgets placed on a fit layout. Control widgets with "filters"
 * filter the rows behind the form's charts and report blocks by their current values.
 */
package com.fr.stub.reportserver;

import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opening (fs_main/entry_report with the id of a form entry, or formlet=...), fr_form/load_content
 * (sessionID: the content again), fr_form/form_getsource (value dependence: __widgetname__,
 * __parameters__ -> {name: value}; with __chartsourcename__ a chart collection, see ChartArea),
 * fr_form/load_content_mobile (sessionID, widgetName, pageIndex, __parameters__ -> page JSON of a
 * report block), fr_form/recalculate_element_title (widgetName=TITLE_x -> {TITLE_x: title}).
 *
 * <p>Form data: {@code {title, width, height, background, widgets:[{widgetName, type, x, y, width,
 * height, label, value (text, may hold ${NAME} holes), options, dependence, valueDependence, filters
 * (column), title, chart:{chart spec}, report:{template, sheet, rowsPerPage}}]}}. A form may also
 * have report-style {@code parameters} (see ParameterArea; they then filter its blocks and charts)
 * with {@code isShowWindow} and {@code delay}: the opening answer then carries {@code parameter[]},
 * {@code isShowWindow} and {@code delay}, and the pane's values come in by fr_dialog/parameters_d.
 *
 * <p>Content JSON: {@code {sessionID, sessionid, title, items:[{el:{type:"fit", widgetName:"BODY",
 * fitLayoutWidth, fitLayoutHeight, compState, appRelayout, widgetBackground, itemsIndex, items:[widget
 * items]}}]}}; widget item: {@code {type, widgetName, x, y, width, height, label, value,
 * controlAttr:{data, value}, dependence, valueDependence, widget_title:{value, color}, plotType,
 * showToolbar, horFit, verFit, disabled, invisible, listeners}}.
 */
public class FormArea {
    private final ServerState state;

    public FormArea(ServerState state) {
        this.state = state;
    }

    public void register(ReportServer server) {
        server.on("fr_form", "load_content", this::content);
        server.on("fr_form", "form_getsource", this::source);
        server.on("fr_form", "load_content_mobile", this::reportBlock);
        server.on("fr_form", "recalculate_element_title", this::title);
    }

    /** Opens a form into a new session; widget values come from the request, else from the data. */
    static Reply open(ServerState state, Request req, String path, String user) {
        JSONObject template = state.template(path);
        if (template == null || !template.has("widgets") || template.has("controls")) {
            return Reply.exception("Form not found: " + path);
        }
        ServerState.Session session = state.open("form", path, template, user);
        JSONArray widgets = template.optJSONArray("widgets");
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject w = widgets.optJSONObject(i);
            if (isControl(w)) {
                String name = w.optString("widgetName");
                String given = req.param(name);
                session.setParam(name, given != null ? given : w.optString("value", ""));
            }
        }
        JSONArray defs = template.optJSONArray("parameters");
        if (defs != null) {
            // a form with a parameter pane: defaults (or the request's values), then the pane's widgets
            for (int i = 0; i < defs.length(); i++) {
                String name = defs.optJSONObject(i).optString("name");
                String given = req.param(name);
                session.setParam(name, given != null ? given : defs.optJSONObject(i).optString("default", ""));
            }
            JSONObject answer = content(state, session);
            Json.put(answer, "parameter", ParameterArea.widgets(state, session));
            Json.put(answer, "isShowWindow", template.optBoolean("isShowWindow", true));
            Json.put(answer, "delay", template.optBoolean("delay", false));
            return Reply.json(answer);
        }
        return Reply.json(content(state, session));
    }

    static boolean isControl(JSONObject widget) {
        String type = widget.optString("type");
        return !"label".equals(type) && !"chartwidget".equals(type) && !"elementcase".equals(type);
    }

    Reply content(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null || !"form".equals(session.kind)) {
            return Reply.exception("Session timeout");
        }
        return Reply.json(content(state, session));
    }

    static JSONObject content(ServerState state, ServerState.Session session) {
        JSONObject template = session.template;
        JSONArray items = new JSONArray();
        JSONArray index = new JSONArray();
        JSONArray widgets = template.optJSONArray("widgets");
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject w = widgets.optJSONObject(i);
            items.put(item(state, session, w));
            index.put(w.optString("widgetName"));
        }
        JSONObject body = Json.obj(
                "type", "fit",
                "widgetName", "BODY",
                "fitLayoutWidth", template.optInt("width", 960),
                "fitLayoutHeight", template.optInt("height", 640),
                "compState", 0,
                "appRelayout", true,
                "widgetBackground", Json.obj("backgroundType", "ColorBackground",
                        "color", template.optString("background", "rgb(255,255,255)")),
                "itemsIndex", index,
                "items", items);
        return Json.obj("sessionID", session.id, "sessionid", session.id, "title", template.optString("title"),
                "items", Json.arr(Json.obj("el", body)));
    }

    private static JSONObject item(ServerState state, ServerState.Session session, JSONObject w) {
        String type = w.optString("type");
        String name = w.optString("widgetName");
        JSONObject item = Json.obj("type", type, "widgetName", name,
                "x", w.optInt("x"), "y", w.optInt("y"), "width", w.optInt("width"), "height", w.optInt("height"),
                "disabled", false, "invisible", false, "listeners", new JSONArray());
        if (w.has("title")) {
            Json.put(item, "widget_title", Json.obj("value", fill(w.optString("title"), session::param),
                    "color", "rgb(51,51,51)"));
        }
        if ("label".equals(type)) {
            Json.put(item, "value", fill(w.optString("value"), session::param));
        } else if ("chartwidget".equals(type)) {
            JSONObject chart = w.optJSONObject("chart");
            Json.put(item, "plotType", chart == null ? "" : chart.optString("plotType"));
        } else if ("elementcase".equals(type)) {
            Json.put(item, "showToolbar", true);
            Json.put(item, "horFit", 0);
            Json.put(item, "verFit", 0);
        } else {
            String value = session.param(name);
            Json.put(item, "label", w.optString("label", name));
            Json.put(item, "value", value);
            if (w.has("options")) {
                JSONArray values = ParameterArea.optionValues(state, session, w, new JSONObject());
                JSONArray data = new JSONArray();
                for (int k = 0; k < values.length(); k++) {
                    data.put(Json.obj("text", values.optString(k), "value", values.optString(k)));
                }
                Json.put(item, "controlAttr", Json.obj("data", data, "value", value));
            }
            if (w.has("dependence")) {
                Json.put(item, "dependence", w.optJSONArray("dependence"));
            }
            if (w.has("valueDependence")) {
                Json.put(item, "valueDependence", w.optJSONArray("valueDependence"));
            }
        }
        return item;
    }

    static JSONObject widget(ServerState.Session session, String name) {
        JSONArray widgets = session.template.optJSONArray("widgets");
        for (int i = 0; widgets != null && i < widgets.length(); i++) {
            JSONObject w = widgets.optJSONObject(i);
            if (w.optString("widgetName").equalsIgnoreCase(name)) {
                return w;
            }
        }
        return null;
    }

    /** ${NAME} holes filled with the values given. */
    static String fill(String text, Function<String, String> valueOf) {
        StringBuilder sb = new StringBuilder();
        int at = 0;
        while (true) {
            int start = text.indexOf("${", at);
            int end = start < 0 ? -1 : text.indexOf('}', start);
            if (end < 0) {
                sb.append(text.substring(at));
                return sb.toString();
            }
            sb.append(text, at, start);
            sb.append(valueOf.apply(text.substring(start + 2, end)));
            at = end + 1;
        }
    }

    /** Keeps the values the client sent as the session's current widget values. */
    private static JSONObject takeValues(ServerState.Session session, Request req) {
        JSONObject values = req.jsonObject("__parameters__");
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (widget(session, key.replace("$", "")) != null) {
                session.setParam(key.replace("$", ""), ParameterArea.plain(values.opt(key)));
            }
        }
        return values;
    }

    Reply source(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null) {
            return Reply.exception("Session timeout");
        }
        if (req.has("__chartsourcename__")) {
            return chartSource(req, session);
        }
        JSONObject values = takeValues(session, req);
        JSONObject answer = new JSONObject();
        List<String> names = Json.strings(req.jsonArray("__widgetname__"));
        for (String name : names) {
            JSONObject w = widget(session, name);
            if (w == null) {
                continue;
            }
            String value;
            String given = w.optString("value", "");
            if (given.contains("${")) {
                value = fill(given, n -> ParameterArea.valueOf(n, values, session));
            } else if (w.has("options")) {
                JSONArray options = ParameterArea.optionValues(state, session, w, values);
                value = options.length() > 0 ? options.optString(0) : "";
            } else {
                value = given;
            }
            session.setParam(w.optString("widgetName"), value);
            Json.put(answer, name, value);
        }
        return Reply.json(answer);
    }

    private Reply chartSource(Request req, ServerState.Session session) {
        JSONObject values = takeValues(session, req);
        JSONObject w = widget(session, req.param("__chartsourcename__"));
        if (w == null || w.optJSONObject("chart") == null) {
            return Reply.exception("No chart widget " + req.param("__chartsourcename__"));
        }
        JSONObject size = req.jsonObject("__chartsize__");
        JSONObject current = ReportModel.paramValues(session);
        for (String key : Json.keys(values)) {
            Json.put(current, key.replace("$", "").toUpperCase(), ParameterArea.plain(values.opt(key)));
        }
        JSONObject spec = Json.copy(w.optJSONObject("chart"));
        Json.put(spec, "key", w.optString("widgetName"));
        return Reply.json(ChartArea.collection(session, spec,
                ParameterArea.filterDefs(session.template), current,
                size.optInt("width", w.optInt("width")), size.optInt("height", w.optInt("height"))));
    }

    Reply reportBlock(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null || !"form".equals(session.kind)) {
            return Reply.exception("Session timeout");
        }
        takeValues(session, req);
        JSONObject w = widget(session, req.first("widgetName"));
        JSONObject spec = w == null ? null : w.optJSONObject("report");
        JSONObject template = spec == null ? null : state.template(spec.optString("template"));
        JSONObject sheet = ReportModel.sheets(template).optJSONObject(spec == null ? 0 : spec.optInt("sheet", 0));
        if (sheet == null) {
            return Reply.exception("No report block " + req.first("widgetName"));
        }
        JSONArray filters = ParameterArea.filterDefs(session.template);
        List<JSONArray> rows = ReportModel.filter(sheet.optJSONArray("rows"), sheet, filters, session::param);
        int perPage = spec.optInt("rowsPerPage", sheet.optInt("rowsPerPage", ReportModel.DEFAULT_ROWS_PER_PAGE));
        int total = ReportModel.pageCount(rows.size(), perPage);
        int page = Math.min(Math.max(req.intParam("pageIndex", 1), 1), total);
        JSONArray charts = new JSONArray();
        JSONObject block = ReportModel.block(session, spec.optString("template"), sheet, spec.optInt("sheet", 0), rows,
                page, perPage, false, charts, new JSONArray(), filters, ReportModel.paramValues(session));
        return Reply.json(Json.obj(
                "sessionID", session.id,
                "reportTotalPage", total,
                "currentPageIndex", page,
                "nodeType", 4,
                "showToolbar", true,
                "fitConfig", Json.obj("horFit", 0, "verFit", 0),
                "pageContent", Json.obj("detail", Json.arr(block)),
                "charts", charts,
                "needcaches", new JSONArray()));
    }

    Reply title(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null || !"form".equals(session.kind)) {
            return Reply.exception("Session timeout");
        }
        JSONObject values = takeValues(session, req);
        String key = req.first("widgetName");
        String name = key.startsWith("TITLE_") ? key.substring("TITLE_".length()) : key;
        JSONObject w = widget(session, name);
        String title = w == null ? "" : fill(w.optString("title"), n -> ParameterArea.valueOf(n, values, session));
        return Reply.json(Json.obj(key, title));
    }
}

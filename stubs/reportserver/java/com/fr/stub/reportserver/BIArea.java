/*
 * Stand-in for the report server (not the real server): BI dashboards, answered from
 * data/bi/*.json. The real server runs an analysis engine; the stand-in sums a target column per
 * dimension value of one report sheet's rows, filtered by the control values the client set.
 */
package com.fr.stub.reportserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fr_bi/bi_init (id = catalogue entry or path), fr_bi/mobile_widget_setting (config, sessionID ->
 * {html: chart collection}), fr_bi_dezi/set_control_value, remove_control (sessionID, name,
 * config/value), fr_bi_dezi/get_dimension_field_value (sessionID, name, keyword -> [{value}]).
 *
 * <p>BI data: {@code {title, source:{template, sheet}, controls:[{name, label, type (6 = list of
 * strings), column}], widgets:[{name, title, viewType, plotType, dimension (column), target (column),
 * bounds:{x,y,w,h}, bind (name of the widget it follows)}]}}.
 *
 * <p>bi_init answer: {@code {sessionID, title, popConfig:{widgets:{name: widget config}},
 * widgetList:[{name, label, type, value, config:[{field_name}], foreignTable, rank}], items:[{el:{type:"fit",
 * widgetName:"BODY", widget:[widget configs], detail:[], items:[{type:"chartwidget4bi", widgetName, x, y,
 * width, height, config}]}}]}}; widget config: {@code {name, widgetName, type:"chartwidget4bi", bounds,
 * view:{type, groups_of_dimensions:[[dim]], groups_of_targets:[[target]], style}, dimensions:[{name,
 * column}], targets:[{name, column, style_of_chart, color_condition, style_conditions}], targetSort:{},
 * bind_target?}}.
 */
public class BIArea {
    private final ServerState state;

    public BIArea(ServerState state) {
        this.state = state;
    }

    public void register(ReportServer server) {
        server.on("fr_bi", "bi_init", this::init);
        server.on("fr_bi", "mobile_widget_setting", this::widgetSetting);
        server.on("fr_bi_dezi", "set_control_value", this::setControl);
        server.on("fr_bi_dezi", "remove_control", this::removeControl);
        server.on("fr_bi_dezi", "get_dimension_field_value", this::fieldValues);
    }

    Reply init(Request req) {
        String path = req.first("path");
        String id = req.first("id");
        if (path.isEmpty()) {
            JSONObject entry = state.entry(id);
            if (entry == null || !"bi".equals(entry.optString("kind"))) {
                return Reply.json(Json.obj("message", "No such BI dashboard: " + id));
            }
            if (state.loggedInUser(req) == null) {
                return Reply.json(Json.obj("message", "Not logged in"));
            }
            path = entry.optString("path");
        }
        return open(state, req, path, state.loggedInUser(req));
    }

    /** Opens a dashboard into a new session (also for fs_main/entry_report of a BI entry). */
    static Reply open(ServerState state, Request req, String path, String user) {
        JSONObject template = state.template(path);
        if (template == null || !template.has("controls")) {
            return Reply.json(Json.obj("message", "No such BI dashboard: " + path));
        }
        ServerState.Session session = state.open("bi", path, template, user);
        Json.put(session.extra, "controls", new JSONObject());
        JSONObject popWidgets = new JSONObject();
        JSONArray configs = new JSONArray();
        JSONArray items = new JSONArray();
        JSONArray widgets = template.optJSONArray("widgets");
        for (int i = 0; widgets != null && i < widgets.length(); i++) {
            JSONObject w = widgets.optJSONObject(i);
            JSONObject config = config(w);
            Json.put(popWidgets, w.optString("name"), config);
            configs.put(config);
            JSONObject b = w.optJSONObject("bounds");
            items.put(Json.obj("type", "chartwidget4bi", "widgetName", w.optString("name"),
                    "x", b.optInt("x"), "y", b.optInt("y"), "width", b.optInt("w"), "height", b.optInt("h"),
                    "config", config));
        }
        JSONArray controls = new JSONArray();
        JSONArray defs = template.optJSONArray("controls");
        for (int i = 0; defs != null && i < defs.length(); i++) {
            JSONObject c = defs.optJSONObject(i);
            controls.put(Json.obj("name", c.optString("name"), "label", c.optString("label"), "type", c.optInt("type"),
                    "value", new JSONArray(), "config", Json.arr(Json.obj("field_name", c.optString("column"))),
                    "foreignTable", new JSONObject(), "rank", i));
        }
        JSONObject body = Json.obj("type", "fit", "widgetName", "BODY", "widget", configs, "detail", new JSONArray(),
                "items", items, "fitLayoutWidth", template.optInt("width", 960),
                "fitLayoutHeight", template.optInt("height", 640));
        return Reply.json(Json.obj(
                "sessionID", session.id,
                "title", template.optString("title"),
                "popConfig", Json.obj("widgets", popWidgets),
                "widgetList", controls,
                "items", Json.arr(Json.obj("el", body))));
    }

    static JSONObject config(JSONObject w) {
        String dim = w.optString("dimension");
        String target = w.optString("target");
        JSONObject config = Json.obj(
                "name", w.optString("name"),
                "widgetName", w.optString("name"),
                "type", "chartwidget4bi",
                "title", w.optString("title"),
                "bounds", w.optJSONObject("bounds"),
                "view", Json.obj("type", w.optInt("viewType", 6),
                        "groups_of_dimensions", Json.arr(Json.arr(dim)),
                        "groups_of_targets", Json.arr(Json.arr(target)),
                        "style", Json.obj("tableStyle", 0, "showDataPointLabel", true)),
                "dimensions", Json.arr(Json.obj("name", dim, "column", dim)),
                "targets", Json.arr(Json.obj("name", target, "column", target, "style_of_chart", 0,
                        "color_condition", new JSONArray(),
                        "style_conditions", Json.obj("format", Json.obj("decimal_format", 0, "symbol_format", 0),
                                "scale_condition", new JSONArray(),
                                "symbol_condition", Json.obj("symbol_type", 0, "symbol_value", 1)))),
                "targetSort", new JSONObject());
        if (w.has("bind")) {
            Json.put(config, "bind_target", Json.obj("name_of_widget", w.optString("bind"), "name_of_target", target));
        }
        return config;
    }

    private ServerState.Session biSession(Request req) {
        ServerState.Session session = state.session(req);
        return session != null && "bi".equals(session.kind) ? session : null;
    }

    private static JSONObject widgetDef(ServerState.Session session, String name) {
        JSONArray widgets = session.template.optJSONArray("widgets");
        for (int i = 0; widgets != null && i < widgets.length(); i++) {
            if (widgets.optJSONObject(i).optString("name").equals(name)) {
                return widgets.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject controlDef(ServerState.Session session, String name) {
        JSONArray controls = session.template.optJSONArray("controls");
        for (int i = 0; controls != null && i < controls.length(); i++) {
            if (controls.optJSONObject(i).optString("name").equals(name)) {
                return controls.optJSONObject(i);
            }
        }
        return null;
    }

    /** config = widget config (+ drill_target): {html: chart collection} filtered by controls and drills. */
    Reply widgetSetting(Request req) {
        ServerState.Session session = biSession(req);
        if (session == null) {
            return Reply.exception("Session timeout");
        }
        JSONObject config = req.jsonObject("config");
        String name = config.optString("name", config.optString("widgetName"));
        JSONObject w = widgetDef(session, name);
        if (w == null) {
            w = widgetDef(session, config.optString("widgetName"));
        }
        if (w == null) {
            return Reply.exception("No such BI widget: " + name);
        }
        JSONObject source = session.template.optJSONObject("source");
        JSONObject spec = Json.obj("template", source.optString("template"), "sheet", source.optInt("sheet", 0),
                "plotType", w.optString("plotType", "Bar2DPlotGlyph"), "title", w.optString("title"),
                "category", w.optString("dimension"), "value", w.optString("target"), "key", name);
        JSONArray filters = new JSONArray();
        JSONObject values = new JSONObject();
        JSONObject controls = session.extra.optJSONObject("controls");
        for (String control : Json.keys(controls)) {
            JSONObject def = controlDef(session, control);
            if (def != null) {
                filters.put(Json.obj("name", control.toUpperCase(), "column", def.optString("column")));
                Json.put(values, control.toUpperCase(), ParameterArea.plain(controls.opt(control)));
            }
        }
        JSONArray drills = config.optJSONArray("drill_target");
        for (int i = 0; drills != null && i < drills.length(); i++) {
            JSONArray widgetValues = drills.optJSONObject(i).optJSONArray("widget_value");
            for (int k = 0; widgetValues != null && k < widgetValues.length(); k++) {
                JSONObject dimValue = widgetValues.optJSONObject(k);
                for (String dim : Json.keys(dimValue)) {
                    String key = "DRILL_" + dim.toUpperCase();
                    filters.put(Json.obj("name", key, "column", dim));
                    Json.put(values, key, dimValue.optString(dim));
                }
            }
        }
        JSONObject bounds = w.optJSONObject("bounds");
        int width = config.optInt("width", bounds == null ? 480 : bounds.optInt("w"));
        int height = config.optInt("height", bounds == null ? 300 : bounds.optInt("h"));
        return Reply.json(Json.obj("html", ChartArea.collection(session, spec, filters, values, width, height)));
    }

    /** name + config {value, ...} (or value {value, ...} for trees): kept as the control's value. */
    Reply setControl(Request req) {
        ServerState.Session session = biSession(req);
        if (session == null) {
            return Reply.exception("Session timeout");
        }
        String name = req.first("name");
        Object value;
        if (req.has("value")) {
            value = req.jsonObject("value").opt("value");
        } else {
            value = req.jsonObject("config").opt("value");
        }
        Json.put(session.extra.optJSONObject("controls"), name, value == null ? new JSONArray() : value);
        return Reply.text(Json.obj("success", true, "name", name).toString());
    }

    Reply removeControl(Request req) {
        ServerState.Session session = biSession(req);
        if (session == null) {
            return Reply.exception("Session timeout");
        }
        Object removed = session.extra.optJSONObject("controls").remove(req.first("name"));
        return Reply.text(Json.obj("success", removed != null).toString());
    }

    /** Distinct values of the control's column containing keyword: [{value}]. */
    Reply fieldValues(Request req) {
        ServerState.Session session = biSession(req);
        if (session == null) {
            return Reply.exception("Session timeout");
        }
        JSONObject def = controlDef(session, req.first("name"));
        String column = def != null ? def.optString("column") : "";
        if (column.isEmpty()) {
            JSONObject field = req.jsonArray("config").optJSONObject(0);
            column = field == null ? "" : field.optString("field_name");
        }
        JSONObject source = session.template.optJSONObject("source");
        JSONObject sheet = ChartArea.sheet(state, source);
        String keyword = req.first("keyword").toLowerCase();
        JSONArray answer = new JSONArray();
        if (sheet != null) {
            List<String> values = Json.strings(ReportModel.distinct(sheet, column, null, n -> ""));
            for (String value : values) {
                if (value.toLowerCase().contains(keyword)) {
                    answer.put(Json.obj("value", value));
                }
            }
        }
        return Reply.json(answer);
    }
}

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
 * {html: chart collection}, or for a table / detail table {column: [{text, children}]}), fr_bi_dezi/set_control_value,
 * remove_control (sessionID, name, config/value), fr_bi_dezi/get_dimension_field_value (sessionID, name,
 * keyword -> [{value}]); widget (sessionID, widgetname of a tree control, id of the parent node ("" = roots) or
 * keyword -> [{id, text, value, isParent, parentValue?}]; other widgets are answered by ParameterArea).
 *
 * <p>BI data: {@code {title, source:{template, sheet}, controls:[{name, label, type (the app's BI widget
 * code, "32" = text: a list of values, "34" = tree), column, or columns:[one per tree level]}],
 * widgets:[{name, title, viewType (0 = table, 8 = detail table), plotType, dimension (column), target (column)
 * or targets:[columns], details:[columns] (detail table), bounds:{x,y,w,h}, bind (name of the widget it
 * follows), bindTarget (the target of that widget whose points it follows)}]}}.
 *
 * <p>bi_init answer: {@code {sessionID, title, popConfig:{widgets:{name: widget config or control}},
 * widgetList:[{name, label, type, value:{value:[..]}, config:[{field_name}], foreignTable, rank}],
 * items:[{el:{type:"fit", widgetName:"BODY", widget:[chart and table configs], detail:[detail table
 * configs], items:[every config + x, y, width, height]}}]}}; widget config: {@code {name, widgetName,
 * type:"chartwidget4bi" (every BI widget; the client's model tells a chart from a table by view.type),
 * bounds, view:{type, groups_of_dimensions:[[dim]], groups_of_targets:[[targets]], style},
 * dimensions:[{name, column}], targets:[{name, column, style_of_chart, color_condition,
 * style_conditions}], targetSort:{}, bind_target?:[{widget_name, target_name}]}}; detail table config:
 * {@code {name, widgetName, type, bounds, view:{type:8, dimensions:[names]}, details:[{name,
 * statistics_element:{field_name}}]}}. Controls are only in popConfig and widgetList.
 *
 * <p>mobile_widget_setting draws the first dimension and the first target of the config's view (so a
 * reordered or narrowed settings pane changes the chart), filtered by the control values and by
 * drill_target [{widget_value:[{dimension: value}]}]. A detail table lists the filtered rows, one node per
 * row with the view's dimensions joined by " | ". A tree control's value [{value, childs}] filters level by
 * level, a level only where every chosen node above it has children (exact for single paths).
 */
public class BIArea {
    private static final int ID_DIGITS = 4;

    private final ServerState state;
    private final ParameterArea parameters;

    public BIArea(ServerState state) {
        this.state = state;
        this.parameters = new ParameterArea(state);
    }

    public void register(ReportServer server) {
        server.on("fr_bi", "bi_init", this::init);
        server.on("fr_bi", "mobile_widget_setting", this::widgetSetting);
        server.on("fr_bi_dezi", "set_control_value", this::setControl);
        server.on("fr_bi_dezi", "remove_control", this::removeControl);
        server.on("fr_bi_dezi", "get_dimension_field_value", this::fieldValues);
        server.on("widget", "", this::treeNodes);
        server.on("widget", "*", this::treeNodes);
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
        JSONArray details = new JSONArray();
        JSONArray items = new JSONArray();
        JSONArray widgets = template.optJSONArray("widgets");
        for (int i = 0; widgets != null && i < widgets.length(); i++) {
            JSONObject w = widgets.optJSONObject(i);
            JSONObject config = config(w);
            Json.put(popWidgets, w.optString("name"), config);
            (w.optInt("viewType", 6) == 8 ? details : configs).put(config);
            JSONObject b = w.optJSONObject("bounds");
            JSONObject item = Json.copy(config);
            Json.put(item, "x", b.optInt("x"));
            Json.put(item, "y", b.optInt("y"));
            Json.put(item, "width", b.optInt("w"));
            Json.put(item, "height", b.optInt("h"));
            items.put(item);
        }
        JSONArray controls = new JSONArray();
        JSONArray defs = template.optJSONArray("controls");
        for (int i = 0; defs != null && i < defs.length(); i++) {
            JSONObject c = defs.optJSONObject(i);
            JSONArray columns = c.has("columns") ? c.optJSONArray("columns") : Json.arr(c.optString("column"));
            JSONArray fields = new JSONArray();
            for (int k = 0; k < columns.length(); k++) {
                fields.put(Json.obj("field_name", columns.optString(k)));
            }
            JSONObject control = Json.obj("name", c.optString("name"), "label", c.optString("label"), "type", c.optString("type"),
                    "value", new JSONObject(), "config", fields, "foreignTable", new JSONObject(), "rank", i);
            controls.put(control);
            Json.put(popWidgets, c.optString("name"), Json.copy(control));
        }
        JSONObject body = Json.obj("type", "fit", "widgetName", "BODY", "widget", configs, "detail", details,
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
        if (w.optInt("viewType", 6) == 8) {
            JSONArray names = w.optJSONArray("details");
            JSONArray details = new JSONArray();
            for (int i = 0; i < names.length(); i++) {
                details.put(Json.obj("name", names.optString(i), "statistics_element", Json.obj("field_name", names.optString(i))));
            }
            return Json.obj("name", w.optString("name"), "widgetName", w.optString("name"), "type", "chartwidget4bi",
                    "title", w.optString("title"),
                    "bounds", w.optJSONObject("bounds"), "view", Json.obj("type", 8, "dimensions", Json.copy(names)),
                    "details", details);
        }
        String dim = w.optString("dimension");
        JSONArray targetNames = w.optJSONArray("targets");
        if (targetNames == null) {
            targetNames = Json.arr(w.optString("target"));
        }
        JSONArray targets = new JSONArray();
        for (int i = 0; i < targetNames.length(); i++) {
            String target = targetNames.optString(i);
            targets.put(Json.obj("name", target, "column", target, "style_of_chart", 0,
                    "color_condition", new JSONArray(),
                    "style_conditions", Json.obj("format", Json.obj("decimal_format", 0, "symbol_format", 0),
                            "scale_condition", new JSONArray(),
                            "symbol_condition", Json.obj("symbol_type", 0, "symbol_value", 1))));
        }
        int viewType = w.optInt("viewType", 6);
        JSONObject config = Json.obj(
                "name", w.optString("name"),
                "widgetName", w.optString("name"),
                "type", "chartwidget4bi",
                "title", w.optString("title"),
                "bounds", w.optJSONObject("bounds"),
                "view", Json.obj("type", viewType,
                        "groups_of_dimensions", Json.arr(Json.arr(dim)),
                        "groups_of_targets", Json.arr(Json.copy(targetNames)),
                        "style", Json.obj("tableStyle", 0, "showDataPointLabel", true)),
                "dimensions", Json.arr(Json.obj("name", dim, "column", dim)),
                "targets", targets,
                "targetSort", new JSONObject());
        if (w.has("bind")) {
            Json.put(config, "bind_target", Json.arr(Json.obj("widget_name", w.optString("bind"),
                    "target_name", w.optString("bindTarget", targetNames.optString(0)))));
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
            if (controls.optJSONObject(i).optString("name").equalsIgnoreCase(name)) {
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
        String category = chosen(config, "groups_of_dimensions", "dimensions", w.optString("dimension"));
        String value = chosen(config, "groups_of_targets", "targets",
                w.has("targets") ? w.optJSONArray("targets").optString(0) : w.optString("target"));
        JSONObject spec = Json.obj("template", source.optString("template"), "sheet", source.optInt("sheet", 0),
                "plotType", w.optString("plotType", "Bar2DPlotGlyph"), "title", w.optString("title"),
                "category", category, "value", value, "key", name);
        JSONArray filters = new JSONArray();
        JSONObject values = new JSONObject();
        JSONObject controls = session.extra.optJSONObject("controls");
        for (String control : Json.keys(controls)) {
            JSONObject def = controlDef(session, control);
            if (def != null && def.has("columns")) {
                treeFilters(control, def.optJSONArray("columns"), controls.optJSONArray(control), filters, values);
            } else if (def != null) {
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
        if (w.optInt("viewType", 6) == 8) {
            // the phone's widget model (IFBIWidgetDataModel) sends no detail fields: the dashboard's own then
            JSONArray fields = config.optJSONObject("view").optJSONArray("dimensions");
            return Reply.json(Json.obj("column", detailTable(ChartArea.sheet(state, source),
                    fields == null || fields.length() == 0 ? config(w) : config, filters, values)));
        }
        if (w.optInt("viewType", 6) == 0) {
            return Reply.json(Json.obj("column", groupTable(ChartArea.sheet(state, source), category,
                    config.optJSONObject("view").optJSONArray("groups_of_targets").optJSONArray(0), filters, values)));
        }
        JSONObject bounds = w.optJSONObject("bounds");
        int width = config.optInt("width", bounds == null ? 480 : bounds.optInt("w"));
        int height = config.optInt("height", bounds == null ? 300 : bounds.optInt("h"));
        return Reply.json(Json.obj("html", ChartArea.collection(session, spec, filters, values, width, height)));
    }

    /**
     * The column of the first field of view[group][0] (looked up by name in the config's list), or the
     * fallback when the view names none.
     */
    private static String chosen(JSONObject config, String group, String list, String fallback) {
        JSONObject view = config.optJSONObject("view");
        JSONArray groups = view == null ? null : view.optJSONArray(group);
        JSONArray first = groups == null ? null : groups.optJSONArray(0);
        if (first == null || first.length() == 0) {
            return fallback;
        }
        String fieldName = first.optString(0);
        JSONArray fields = config.optJSONArray(list);
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            if (field != null && fieldName.equals(field.optString("name"))) {
                return field.optString("column", fieldName);
            }
        }
        return fieldName;
    }

    /**
     * A tree value [{value, childs}] as one filter per level (name CONTROL_level); the next level counts
     * only when every chosen node of this one has children.
     */
    private static void treeFilters(String control, JSONArray columns, JSONArray nodes, JSONArray filters, JSONObject values) {
        for (int level = 0; nodes != null && nodes.length() > 0 && level < columns.length(); level++) {
            JSONArray chosen = new JSONArray();
            JSONArray next = new JSONArray();
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.optJSONObject(i);
                JSONArray childs = node == null ? null : node.optJSONArray("childs");
                chosen.put(node == null ? "" : node.optString("value"));
                for (int k = 0; childs != null && k < childs.length(); k++) {
                    next.put(childs.opt(k));
                }
                if (childs == null || childs.length() == 0) {
                    next = null;
                }
            }
            String key = control.toUpperCase() + "_" + level;
            filters.put(Json.obj("name", key, "column", columns.optString(level)));
            Json.put(values, key, chosen);
            nodes = next;
        }
    }

    /** A detail table: one node per filtered row, the columns of the view's dimensions joined by " | ". */
    private static JSONArray detailTable(JSONObject sheet, JSONObject config, JSONArray filters, JSONObject values) {
        JSONArray column = new JSONArray();
        JSONObject view = config.optJSONObject("view");
        JSONArray names = view == null ? null : view.optJSONArray("dimensions");
        JSONArray details = config.optJSONArray("details");
        if (sheet == null || names == null) {
            return column;
        }
        int[] cols = new int[names.length()];
        for (int i = 0; i < names.length(); i++) {
            String field = names.optString(i);
            for (int k = 0; details != null && k < details.length(); k++) {
                JSONObject element = details.optJSONObject(k).optJSONObject("statistics_element");
                if (field.equals(details.optJSONObject(k).optString("name")) && element != null) {
                    field = element.optString("field_name", field);
                }
            }
            cols[i] = ReportModel.column(sheet, field);
        }
        for (JSONArray row : ReportModel.filter(sheet.optJSONArray("rows"), sheet, filters,
                n -> ParameterArea.valueOf(n, values, null))) {
            List<String> cells = new java.util.ArrayList<String>();
            for (int col : cols) {
                cells.add(col < 0 ? "" : ReportModel.text(row.opt(col), null));
            }
            column.put(Json.obj("text", String.join(" | ", cells)));
        }
        return column;
    }

    /** A grouped table as a header tree: one node per category value, its children "target: sum". */
    private static JSONArray groupTable(JSONObject sheet, String category, JSONArray targets, JSONArray filters,
                                        JSONObject values) {
        JSONArray column = new JSONArray();
        if (sheet == null) {
            return column;
        }
        int catCol = ReportModel.column(sheet, category);
        List<String> categories = new java.util.ArrayList<String>();
        List<double[]> sums = new java.util.ArrayList<double[]>();
        int count = targets == null ? 0 : targets.length();
        for (JSONArray row : ReportModel.filter(sheet.optJSONArray("rows"), sheet, filters,
                n -> ParameterArea.valueOf(n, values, null))) {
            String text = catCol < 0 ? "" : ReportModel.text(row.opt(catCol), null);
            int index = categories.indexOf(text);
            if (index < 0) {
                categories.add(text);
                sums.add(new double[count]);
                index = categories.size() - 1;
            }
            for (int t = 0; t < count; t++) {
                int col = ReportModel.column(sheet, targets.optString(t));
                Double number = col < 0 ? null : ReportModel.number(row.opt(col));
                sums.get(index)[t] += number == null ? 0 : number;
            }
        }
        for (int c = 0; c < categories.size(); c++) {
            JSONArray children = new JSONArray();
            for (int t = 0; t < count; t++) {
                children.put(Json.obj("text", targets.optString(t) + ": " + ReportModel.text(sums.get(c)[t], null)));
            }
            column.put(Json.obj("text", categories.get(c), "children", children));
        }
        return column;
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

    /**
     * Nodes of a tree control: the distinct values of its level's column among the rows of the parent's
     * path; a node id is its parent's id plus its 1-based place, in ID_DIGITS digits. With keyword: the
     * nodes containing it and their ancestors, level by level, each with its parent's value.
     */
    Reply treeNodes(Request req) {
        ServerState.Session session = biSession(req);
        JSONObject def = session == null ? null : controlDef(session, req.first("widgetname", "widgetName"));
        JSONArray columns = def == null ? null : def.optJSONArray("columns");
        if (columns == null) {
            return parameters.options(req);
        }
        JSONObject sheet = ChartArea.sheet(state, session.template.optJSONObject("source"));
        if (!req.has("keyword")) {
            return Reply.json(children(sheet, columns, req.first("id")));
        }
        List<JSONArray> levels = new java.util.ArrayList<JSONArray>();
        search(sheet, columns, "", "", req.first("keyword").toLowerCase(), levels);
        JSONArray answer = new JSONArray();
        for (JSONArray level : levels) {
            for (int i = 0; i < level.length(); i++) {
                answer.put(level.opt(i));
            }
        }
        return Reply.json(answer);
    }

    private static boolean search(JSONObject sheet, JSONArray columns, String id, String parentValue, String keyword,
                                  List<JSONArray> levels) {
        boolean any = false;
        JSONArray nodes = children(sheet, columns, id);
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.optJSONObject(i);
            boolean below = node.optBoolean("isParent")
                    && search(sheet, columns, node.optString("id"), node.optString("value"), keyword, levels);
            if (below || node.optString("text").toLowerCase().contains(keyword)) {
                int level = id.length() / ID_DIGITS;
                while (levels.size() <= level) {
                    levels.add(new JSONArray());
                }
                levels.get(level).put(Json.put(node, "parentValue", parentValue));
                any = true;
            }
        }
        return any;
    }

    private static JSONArray children(JSONObject sheet, JSONArray columns, String id) {
        JSONArray nodes = new JSONArray();
        int level = id.length() / ID_DIGITS;
        if (sheet == null || level >= columns.length()) {
            return nodes;
        }
        JSONArray filters = new JSONArray();
        JSONObject path = new JSONObject();
        for (int l = 0; l < level; l++) {
            JSONArray values = ReportModel.distinct(sheet, columns.optString(l), filters, path::optString);
            filters.put(Json.obj("name", "L" + l, "column", columns.optString(l)));
            Json.put(path, "L" + l, values.optString(Integer.parseInt(id.substring(l * ID_DIGITS, (l + 1) * ID_DIGITS)) - 1));
        }
        JSONArray values = ReportModel.distinct(sheet, columns.optString(level), filters, path::optString);
        for (int i = 0; i < values.length(); i++) {
            nodes.put(Json.obj("id", id + String.format("%0" + ID_DIGITS + "d", i + 1), "text", values.optString(i),
                    "value", values.optString(i), "isParent", level + 1 < columns.length()));
        }
        return nodes;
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

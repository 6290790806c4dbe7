/*
 * Stand-in for the report server (not the real server): parameter panes and widget options,
 * answered from the "parameters" of data/reports/*.json and the widgets of data/forms/*.json.
 * Option lists declared as {"column": ...} are the distinct values of that column in the data.
 */
package com.fr.stub.reportserver;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fr_dialog/parameters_d (sessionID, __parameters__ = {name: value | [values]}) sets the
 * session's values, which then filter the rows of every page; widget (sessionID, widgetname,
 * dependence = {name: value}, limitIndex; or col + reportIndex for a write cell) answers a
 * widget's options [{value, text}].
 *
 * <p>Parameter widget JSON: {@code {type, widgetName, label, value, controlAttr:{data:[{text,
 * value}], value}, dependence:[names], x, y, width, height}}; types as in the data files (text,
 * combo, checkboxgroup, datetime, number ...).
 */
public class ParameterArea {
    private final ServerState state;

    public ParameterArea(ServerState state) {
        this.state = state;
    }

    public void register(ReportServer server) {
        server.on("fr_dialog", "parameters_d", this::setParameters);
        server.on("widget", "", this::options);
        server.on("widget", "*", this::options);
    }

    Reply setParameters(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null) {
            return Reply.exception("Session timeout");
        }
        JSONObject values = req.jsonObject("__parameters__");
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            session.setParam(name, plain(values.opt(name)));
        }
        // parameters sent as plain request fields (hyperlink drill) count as well
        JSONArray defs = session.template.optJSONArray("parameters");
        for (int i = 0; defs != null && i < defs.length(); i++) {
            String name = defs.optJSONObject(i).optString("name");
            if (req.has(name)) {
                session.setParam(name, req.param(name));
            }
        }
        return Reply.text(Json.obj("success", true, "parameters", ReportModel.paramValues(session)).toString());
    }

    /** A submitted value as kept: arrays stay arrays, {date_milliseconds} and others become text. */
    static Object plain(Object value) {
        if (value instanceof JSONArray) {
            return value;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.has("date_milliseconds")) {
                return object.optString("date_milliseconds");
            }
            if (object.has("value")) {
                return plain(object.opt("value"));
            }
        }
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    Reply options(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null) {
            return Reply.exception("Session timeout");
        }
        String name = req.first("widgetname", "widgetName");
        JSONObject dependence = req.jsonObject("dependence");
        JSONObject def = definition(session, name);
        if (def == null && req.has("col")) {
            // a write cell given by position: col (+ reportIndex)
            JSONObject sheet = ReportModel.sheets(session.template).optJSONObject(req.intParam("reportIndex", 0));
            JSONObject editable = sheet == null ? null : sheet.optJSONObject("editable");
            JSONArray columns = sheet == null ? null : sheet.optJSONArray("columns");
            def = editable == null || columns == null ? null : editable.optJSONObject(columns.optString(req.intParam("col", -1), ""));
        }
        if (def == null) {
            return Reply.json(new JSONArray());
        }
        JSONArray values = optionValues(state, session, def, dependence);
        int limit = req.intParam("limitIndex", Integer.MAX_VALUE);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < values.length() && i < limit; i++) {
            rows.put(Json.obj("value", values.optString(i), "text", values.optString(i)));
        }
        return Reply.json(rows);
    }

    /** The parameter (report) or widget (form) of that name, or the edit widget of a write cell. */
    static JSONObject definition(ServerState.Session session, String name) {
        JSONArray defs = session.template.optJSONArray("parameters");
        if (defs == null) {
            defs = session.template.optJSONArray("widgets");
        }
        for (int i = 0; defs != null && i < defs.length(); i++) {
            JSONObject def = defs.optJSONObject(i);
            if (def.optString("name", def.optString("widgetName")).equalsIgnoreCase(name)) {
                return def;
            }
        }
        JSONArray sheets = ReportModel.sheets(session.template);
        for (int i = 0; i < sheets.length(); i++) {
            JSONObject editable = sheets.optJSONObject(i).optJSONObject("editable");
            for (String column : Json.keys(editable)) {
                if (name != null && name.toUpperCase().startsWith(column.toUpperCase())) {
                    return editable.optJSONObject(column);
                }
            }
        }
        return null;
    }

    /**
     * The option values of a parameter or widget: its "options" list, or for {template?, sheet,
     * column} the distinct values of that column among the rows matching the values it depends
     * on (taken from dependence, else from the session).
     */
    static JSONArray optionValues(ServerState state, ServerState.Session session, JSONObject def, JSONObject dependence) {
        Object options = def.opt("options");
        if (options instanceof JSONArray) {
            return (JSONArray) options;
        }
        if (!(options instanceof JSONObject)) {
            return new JSONArray();
        }
        JSONObject source = (JSONObject) options;
        JSONObject template = source.has("template") ? state.template(source.optString("template")) : session.template;
        JSONObject sheet = ReportModel.sheets(template).optJSONObject(source.optInt("sheet", 0));
        if (sheet == null) {
            return new JSONArray();
        }
        JSONArray filters = new JSONArray();
        JSONArray dependsOn = def.optJSONArray("dependence");
        JSONArray all = filterDefs(session.template);
        for (int i = 0; dependsOn != null && i < dependsOn.length(); i++) {
            String parent = dependsOn.optString(i).replace("$", "");
            for (int k = 0; k < all.length(); k++) {
                if (all.optJSONObject(k).optString("name").equalsIgnoreCase(parent)) {
                    filters.put(all.optJSONObject(k));
                }
            }
        }
        return ReportModel.distinct(sheet, source.optString("column"), filters,
                n -> valueOf(n, dependence, session));
    }

    /** Filters of a template: report parameters as they are; form widgets with "filters": column. */
    static JSONArray filterDefs(JSONObject template) {
        JSONArray params = template.optJSONArray("parameters");
        if (params != null) {
            return params;
        }
        JSONArray filters = new JSONArray();
        JSONArray widgets = template.optJSONArray("widgets");
        for (int i = 0; widgets != null && i < widgets.length(); i++) {
            JSONObject w = widgets.optJSONObject(i);
            if (w.has("filters")) {
                filters.put(Json.obj("name", w.optString("widgetName"), "column", w.optString("filters"),
                        "match", w.optString("match", "equals")));
            }
        }
        return filters;
    }

    /** A value from the object given (names without case, "$" dropped), else the session's. */
    static String valueOf(String name, JSONObject values, ServerState.Session session) {
        for (String key : Json.keys(values)) {
            if (key.replace("$", "").equalsIgnoreCase(name)) {
                Object value = plain(values.opt(key));
                return value instanceof JSONArray ? String.join(",", Json.strings((JSONArray) value)) : String.valueOf(value);
            }
        }
        return session == null ? "" : session.param(name);
    }

    /** The parameter pane of a report session: one widget per template parameter. */
    static JSONArray widgets(ServerState state, ServerState.Session session) {
        JSONArray widgets = new JSONArray();
        JSONArray defs = session.template.optJSONArray("parameters");
        for (int i = 0; defs != null && i < defs.length(); i++) {
            JSONObject def = defs.optJSONObject(i);
            String name = def.optString("name");
            String value = session.param(name);
            JSONObject widget = Json.obj(
                    "type", def.optString("type", "text"),
                    "widgetName", name,
                    "label", def.optString("label", name),
                    "value", value,
                    "x", 0, "y", i * 40, "width", 300, "height", 30);
            if (def.has("options")) {
                JSONArray values = optionValues(state, session, def, new JSONObject());
                JSONArray data = new JSONArray();
                for (int k = 0; k < values.length(); k++) {
                    data.put(Json.obj("text", values.optString(k), "value", values.optString(k)));
                }
                Json.put(widget, "controlAttr", Json.obj("data", data, "value", value));
            }
            if (def.has("dependence")) {
                Json.put(widget, "dependence", def.optJSONArray("dependence"));
            }
            if (def.has("format")) {
                Json.put(widget, "format", def.optString("format"));
            }
            widgets.put(widget);
        }
        return widgets;
    }
}

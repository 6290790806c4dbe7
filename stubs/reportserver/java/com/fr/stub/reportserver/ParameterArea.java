/*
 * Stand-in for the report server (not the real server): parameter panes and widget options,
 * answered from the "parameters" of data/reports/*.json and the widgets of data/forms/*.json.
 * Option lists declared as {"column": ...} are the distinct values of that column in the data;
 * trees declared as {"levels": [columns]} are built level by level from those columns.
 */
package com.fr.stub.reportserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fr_dialog/parameters_d (sessionID, __parameters__ = {name: value | [values] | "[values]"}) sets
 * the session's values, which then filter the rows of every page.
 *
 * <p>widget (sessionID, widgetname, dependence = {name: value}; or col + reportIndex for a write
 * cell) answers a widget's options: a list [{value, text}] from startIndex, at most limitIndex
 * rows; for a tree (options {sheet, levels:[columns]}) the children {id, text, value, isParent}
 * of the node id ("" = first level; a child's id is its parent's id and two digits), the nodes
 * matching keyword with their ancestors (level by level, each with parentValue), or with
 * isAutoLoad=true every node, parents first.
 *
 * <p>Parameter widget JSON: {@code {type, widgetName, label, value, controlAttr:{data:[{text,
 * value}], value}, x, y, width, height}} and every other key of the definition as it is
 * (dependence, format, allowBlank, errorMsg, multiSelect, leafOnly, customData, returnArray,
 * delimiter ...); types as the app's factories name them (text, combo, radiogroup, checkboxgroup,
 * tagcombobox, treecombobox, datetime, number ...). A tree has no controlAttr: it loads lazily.
 */
public class ParameterArea {
    /** Keys of a parameter definition that only the stand-in reads; the others go to the widget. */
    private static final List<String> OWN_KEYS = Arrays.asList("name", "label", "column", "match", "default", "options");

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
            session.setParam(name, submitted(values.opt(name)));
        }
        // parameters sent as plain request fields (hyperlink drill) count as well
        JSONArray defs = session.template.optJSONArray("parameters");
        for (int i = 0; defs != null && i < defs.length(); i++) {
            String name = defs.optJSONObject(i).optString("name");
            if (req.has(name)) {
                session.setParam(name, req.param(name));
            }
        }
        for (int i = 0; defs != null && i < defs.length(); i++) {
            applyRange(session, defs.optJSONObject(i), values);
        }
        return Reply.text(Json.obj("success", true, "parameters", ReportModel.paramValues(session)).toString());
    }

    /**
     * A number range {min, max, closemin, closemax} (object or its text) submitted for a definition
     * with "maxName": its own value becomes min (match "min") and the parameter named by maxName
     * (match "max") gets max; both bounds count as closed.
     */
    static void applyRange(ServerState.Session session, JSONObject def, JSONObject values) {
        if (def == null || !def.has("maxName") || !values.has(def.optString("name"))) {
            return;
        }
        String name = def.optString("name");
        Object value = values.opt(name);
        JSONObject range = value instanceof JSONObject ? (JSONObject) value : null;
        if (range == null && String.valueOf(value).trim().startsWith("{")) {
            try {
                range = new JSONObject(String.valueOf(value));
            } catch (JSONException e) {
                return;
            }
        }
        if (range != null) {
            session.setParam(name, range.optString("min"));
            session.setParam(def.optString("maxName"), range.optString("max"));
        }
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

    /** A submitted value: as plain(), with "[a,b]" / "[[a,b],[c]]" texts (trees) as one flat array. */
    static Object submitted(Object value) {
        Object plain = plain(value);
        if (plain instanceof String && ((String) plain).trim().startsWith("[")) {
            try {
                plain = new JSONArray((String) plain);
            } catch (JSONException e) {
                return plain;
            }
        }
        if (!(plain instanceof JSONArray)) {
            return plain;
        }
        JSONArray flat = new JSONArray();
        for (int i = 0; i < ((JSONArray) plain).length(); i++) {
            Object one = submitted(((JSONArray) plain).opt(i));
            if (one instanceof JSONArray) {
                for (int k = 0; k < ((JSONArray) one).length(); k++) {
                    flat.put(((JSONArray) one).opt(k));
                }
            } else {
                flat.put(one);
            }
        }
        return flat;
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
        if (isTree(def)) {
            Tree tree = new Tree(state, session, def, dependence);
            if (req.has("keyword")) {
                return Reply.json(tree.search(req.param("keyword")));
            }
            if ("true".equalsIgnoreCase(req.param("isAutoLoad"))) {
                return Reply.json(tree.all());
            }
            return Reply.json(tree.children(req.first("id")));
        }
        JSONArray data = optionData(optionValues(state, session, def, dependence));
        int start = Math.max(0, req.intParam("startIndex", 0));
        int limit = req.intParam("limitIndex", Integer.MAX_VALUE);
        JSONArray rows = new JSONArray();
        for (int i = start; i < data.length() && i - start < limit; i++) {
            rows.put(data.opt(i));
        }
        return Reply.json(rows);
    }

    /** Option rows {text, value} of option values. */
    static JSONArray optionData(JSONArray values) {
        JSONArray data = new JSONArray();
        for (int i = 0; i < values.length(); i++) {
            data.put(Json.obj("text", values.optString(i), "value", values.optString(i)));
        }
        return data;
    }

    static boolean isTree(JSONObject def) {
        JSONObject options = def.optJSONObject("options");
        return options != null && options.has("levels");
    }

    /**
     * The tree of a parameter with options {template?, sheet, levels:[columns]}: the nodes of
     * level k are the distinct values of column k among the rows (matching the values it
     * depends on) under the node's ancestors.
     */
    static class Tree {
        private final JSONObject sheet;
        private final List<JSONArray> rows;
        private final JSONArray levels;

        Tree(ServerState state, ServerState.Session session, JSONObject def, JSONObject dependence) {
            JSONObject source = def.optJSONObject("options");
            JSONObject template = source.has("template") ? state.template(source.optString("template")) : session.template;
            JSONObject found = ReportModel.sheets(template).optJSONObject(source.optInt("sheet", 0));
            sheet = found == null ? new JSONObject() : found;
            rows = ReportModel.filter(sheet.optJSONArray("rows"), sheet, dependenceFilters(session, def),
                    n -> valueOf(n, dependence, session));
            levels = source.optJSONArray("levels");
        }

        /** Distinct values of the next level under the path of values given. */
        private List<String> values(List<String> path) {
            List<String> values = new ArrayList<String>();
            if (path.size() >= levels.length()) {
                return values;
            }
            int col = ReportModel.column(sheet, levels.optString(path.size()));
            for (JSONArray row : rows) {
                boolean under = true;
                for (int k = 0; k < path.size() && under; k++) {
                    under = path.get(k).equals(ReportModel.text(row.opt(ReportModel.column(sheet, levels.optString(k))), null));
                }
                String value = ReportModel.text(row.opt(col), null);
                if (under && col >= 0 && !values.contains(value)) {
                    values.add(value);
                }
            }
            return values;
        }

        private JSONObject node(String id, List<String> path, String value) {
            return Json.obj("id", id, "text", value, "value", value, "isParent", path.size() + 1 < levels.length(),
                    "parentValue", path.isEmpty() ? "" : path.get(path.size() - 1));
        }

        /** The children of node id ("" = the first level); none for an unknown id. */
        JSONArray children(String id) {
            List<String> path = new ArrayList<String>();
            for (int i = 0; i + 2 <= id.length(); i += 2) {
                List<String> values = values(path);
                int index = Integer.parseInt(id.substring(i, i + 2)) - 1;
                if (index < 0 || index >= values.size()) {
                    return new JSONArray();
                }
                path.add(values.get(index));
            }
            JSONArray nodes = new JSONArray();
            List<String> values = values(path);
            for (int i = 0; i < values.size(); i++) {
                nodes.put(node(id + String.format("%02d", i + 1), path, values.get(i)));
            }
            return nodes;
        }

        /** Every node, each parent before its children. */
        JSONArray all() {
            JSONArray nodes = new JSONArray();
            collect("", new ArrayList<String>(), nodes);
            return nodes;
        }

        private void collect(String id, List<String> path, JSONArray nodes) {
            List<String> values = values(path);
            for (int i = 0; i < values.size(); i++) {
                String childId = id + String.format("%02d", i + 1);
                nodes.put(node(childId, path, values.get(i)));
                List<String> childPath = new ArrayList<String>(path);
                childPath.add(values.get(i));
                collect(childId, childPath, nodes);
            }
        }

        /** The nodes whose text holds the keyword (no case) and their ancestors, level by level. */
        JSONArray search(String keyword) {
            JSONArray all = all();
            List<String> kept = new ArrayList<String>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject node = all.optJSONObject(i);
                if (node.optString("text").toLowerCase().contains(keyword.toLowerCase())) {
                    String id = node.optString("id");
                    for (int end = 2; end <= id.length(); end += 2) {
                        if (!kept.contains(id.substring(0, end))) {
                            kept.add(id.substring(0, end));
                        }
                    }
                }
            }
            JSONArray found = new JSONArray();
            for (int level = 1; level <= levels.length(); level++) {
                for (int i = 0; i < all.length(); i++) {
                    String id = all.optJSONObject(i).optString("id");
                    if (id.length() == level * 2 && kept.contains(id)) {
                        found.put(all.optJSONObject(i));
                    }
                }
            }
            return found;
        }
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
        return ReportModel.distinct(sheet, source.optString("column"), dependenceFilters(session, def),
                n -> valueOf(n, dependence, session));
    }

    /** The filters of the parameters or widgets a definition depends on (its "dependence" names). */
    static JSONArray dependenceFilters(ServerState.Session session, JSONObject def) {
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
        return filters;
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
            for (String key : Json.keys(def)) {
                if (!OWN_KEYS.contains(key)) {
                    Json.put(widget, key, def.opt(key));
                }
            }
            if (def.has("options") && !isTree(def)) {
                JSONArray data = optionData(optionValues(state, session, def, new JSONObject()));
                Json.put(widget, "controlAttr", Json.obj("data", data, "value", value));
            }
            widgets.put(widget);
        }
        return widgets;
    }
}

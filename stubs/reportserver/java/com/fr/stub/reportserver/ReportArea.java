/*
 * Stand-in for the report server (not the real server): opening entries and viewing report
 * pages, answered from data/reports/*.json. The real server evaluates report templates; the
 * stand-in lays out its plain rows (see ReportModel).
 */
package com.fr.stub.reportserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fs_main/entry_report (id of a catalogue entry: report, form or BI), requests without op
 * (reportlet=..., formlet=..., or sessionID alone = keep-alive), op=view / op=write with
 * reportlet, page_content/json.
 *
 * <p>Report content JSON: {@code {sessionid, title, reportAttr:{unloadCheck, hasSubmitButton,
 * listeners}, fitConfig, sheets:[names], parameter:[widgets], parameters:[{widget:{widgetName,
 * value}}], isShowWindow, delay}}. The listeners are the template's own "listeners" array,
 * {@code [{eventName ("afterload", "beforewrite", ...), action (a function's source)}]}.
 */
public class ReportArea {
    private final ServerState state;

    public ReportArea(ServerState state) {
        this.state = state;
    }

    public void register(ReportServer server) {
        server.on("fs_main", "entry_report", this::entry);
        server.on("", "", this::noOp);
        server.on("view", "", req -> openByPath(req, false));
        server.on("write", "", req -> openByPath(req, true));
        server.on("page_content", "json", this::page);
        server.on("fr_dialog", "closesessionid", this::close);
        server.on("closesessionid", "", this::close);
    }

    /**
     * id = catalogue entry (needs the login cookie), or reportlet/formlet. isWriteOfflinePage=true
     * answers only {"sessionID": ...} as text (a write session for offline filling).
     */
    Reply entry(Request req) {
        String id = req.first("id");
        boolean offline = "true".equalsIgnoreCase(req.param("isWriteOfflinePage"));
        if (id.isEmpty()) {
            if (req.has("formlet")) {
                return FormArea.open(state, req, req.param("formlet"), state.loggedInUser(req));
            }
            String path = req.first("reportlet");
            if (path.isEmpty()) {
                return Reply.exception("No entry given");
            }
            return open(req, path, offline, offline, state.loggedInUser(req));
        }
        String user = state.loggedInUser(req);
        if (user == null) {
            return Reply.exception("Not logged in");
        }
        JSONObject entry = state.entry(id);
        if (entry == null) {
            return Reply.exception("No such entry: " + id);
        }
        String kind = entry.optString("kind");
        if ("form".equals(kind)) {
            return FormArea.open(state, req, entry.optString("path"), user);
        }
        if ("bi".equals(kind)) {
            return BIArea.open(state, req, entry.optString("path"), user);
        }
        if (!"report".equals(kind)) {
            return Reply.exception("Entry " + id + " is not a report");
        }
        boolean write = offline || "write".equals(entry.optString("mode"));
        return open(req, entry.optString("path"), write, offline, user);
    }

    /** No op: reportlet / formlet open a template; sessionID alone keeps that session alive. */
    Reply noOp(Request req) {
        if (req.has("reportlet")) {
            return openByPath(req, false);
        }
        if (req.has("formlet")) {
            return FormArea.open(state, req, req.param("formlet"), state.loggedInUser(req));
        }
        if (req.has("sessionID")) {
            ServerState.Session session = state.session(req);
            return Reply.text(Json.obj("sessionID", req.param("sessionID"), "alive", session != null).toString());
        }
        return Reply.html("<html><body><p>Stand-in report server " + state.version() + "</p></body></html>");
    }

    Reply openByPath(Request req, boolean write) {
        String path = req.first("reportlet");
        if (path.isEmpty()) {
            return Reply.exception("No reportlet given");
        }
        return open(req, path, write, false, state.loggedInUser(req));
    }

    Reply open(Request req, String path, boolean write, boolean offline, String user) {
        JSONObject template = state.template(path);
        if (template == null || template.has("widgets") || template.has("controls")) {
            return Reply.exception("Template not found: " + path);
        }
        ServerState.Session session = state.open("report", path, template, user);
        session.write = write;
        session.paged = !"false".equalsIgnoreCase(req.first("__bypagesize__"));
        JSONArray defs = template.optJSONArray("parameters");
        for (int i = 0; defs != null && i < defs.length(); i++) {
            JSONObject def = defs.optJSONObject(i);
            String name = def.optString("name");
            String given = req.param(name);
            session.setParam(name, given != null ? given : def.optString("default", ""));
        }
        if (write) {
            JSONArray sheets = ReportModel.sheets(template);
            for (int i = 0; i < sheets.length(); i++) {
                if (sheets.optJSONObject(i).optBoolean("write")) {
                    session.workingRows.put(i, Json.copy(sheets.optJSONObject(i).optJSONArray("rows")));
                }
            }
        }
        if (offline) {
            return Reply.text(Json.obj("sessionID", session.id).toString());
        }
        return Reply.json(content(state, session));
    }

    /** The report content JSON of a session (see the class comment). */
    static JSONObject content(ServerState state, ServerState.Session session) {
        JSONObject template = session.template;
        JSONArray widgets = ParameterArea.widgets(state, session);
        JSONArray defaults = new JSONArray();
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject w = widgets.optJSONObject(i);
            defaults.put(Json.obj("widget", Json.obj("widgetName", w.optString("widgetName"), "value", w.opt("value"))));
        }
        JSONObject fit = template.optJSONObject("fitConfig");
        JSONArray listeners = template.optJSONArray("listeners");
        return Json.obj(
                "sessionid", session.id,
                "title", template.optString("title"),
                "reportAttr", Json.obj("unloadCheck", true, "hasSubmitButton", session.write,
                        "listeners", listeners == null ? new JSONArray() : listeners),
                "fitConfig", fit == null ? Json.obj("horFit", 0, "verFit", 0) : fit,
                "sheets", ReportModel.sheetNames(template),
                "parameter", widgets,
                "parameters", defaults,
                "isShowWindow", widgets.length() > 0,
                "delay", template.optBoolean("delay", false));
    }

    /** sessionID, pn (1-based over all sheets). */
    Reply page(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null || !"report".equals(session.kind)) {
            return Reply.exception("Session timeout");
        }
        if (req.has("reportIndex") && session.write) {
            return Reply.json(ReportModel.writePage(session, req.intParam("reportIndex", 0), req.intParam("pn", 1)));
        }
        return Reply.json(ReportModel.viewPage(session, req.intParam("pn", 1)));
    }

    Reply close(Request req) {
        String id = req.first("sessionID", "sessionid");
        boolean known = state.session(id) != null;
        state.close(id);
        return Reply.text(Json.obj("success", known).toString());
    }
}

/*
 * Stand-in for the report server (not the real server): filling in writeable reports. Cells
 * come as the app's reportXML (<Report name=sheet><C c r><O t><![CDATA[urlencoded]]></O></C>);
 * the stand-in checks them against the "editable" columns of the sheet, keeps them in the
 * session's working rows and, on submit, in the shared report data (and the submissions list).
 */
package com.fr.stub.reportserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fr_write/read_by_json (sessionID, pn, reportIndex), fr_write/append_w_data and delete_w_data
 * (crow, ccolumn, reportIndex, pn, count, reportXML), fr_write/write_verify and submit_w_report
 * (reportXML [, pn]), fr_off_write/write_offline_import (dataClip = reportXML), dbcommit
 * (__parameters__ = JSON kept as is; answers {callback}).
 */
public class WriteArea {
    private static final Pattern REPORT = Pattern.compile("<Report[^>]*name=\"(\\d+)\"[^>]*>(.*?)</Report>", Pattern.DOTALL);
    private static final Pattern CELL = Pattern.compile("<C c=\"(\\d+)\" r=\"(\\d+)\">(.*?)</C>", Pattern.DOTALL);
    private static final Pattern VALUE = Pattern.compile("<O t=\"([^\"]*)\">.*?<!\\[CDATA\\[(.*?)\\]\\]>", Pattern.DOTALL);

    private final ServerState state;

    public WriteArea(ServerState state) {
        this.state = state;
    }

    public void register(ReportServer server) {
        server.on("fr_write", "read_by_json", this::read);
        server.on("fr_write", "append_w_data", req -> appendOrDelete(req, true));
        server.on("fr_write", "delete_w_data", req -> appendOrDelete(req, false));
        server.on("fr_write", "write_verify", this::verify);
        server.on("fr_write", "submit_w_report", this::submit);
        server.on("fr_off_write", "write_offline_import", this::offlineImport);
        server.on("dbcommit", "", this::dbCommit);
        server.on("dbcommit", "*", this::dbCommit);
    }

    Reply read(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null || !"report".equals(session.kind)) {
            return Reply.exception("Session timeout");
        }
        return Reply.json(ReportModel.writePage(session, req.intParam("reportIndex", 0), req.intParam("pn", 1)));
    }

    /** One cell of a reportXML. */
    static class Cell {
        int sheet;
        int col;
        int row;
        String type;
        String value;
    }

    static List<Cell> parse(String xml) {
        List<Cell> cells = new ArrayList<Cell>();
        if (xml == null) {
            return cells;
        }
        Matcher report = REPORT.matcher(xml);
        while (report.find()) {
            int sheet = Integer.parseInt(report.group(1));
            Matcher c = CELL.matcher(report.group(2));
            while (c.find()) {
                Cell cell = new Cell();
                cell.sheet = sheet;
                cell.col = Integer.parseInt(c.group(1));
                cell.row = Integer.parseInt(c.group(2));
                Matcher v = VALUE.matcher(c.group(3));
                if (v.find()) {
                    cell.type = v.group(1);
                    cell.value = decode(v.group(2));
                } else {
                    cell.type = "S";
                    cell.value = "";
                }
                cells.add(cell);
            }
        }
        return cells;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Index into the session's filtered rows of grid row r on the sheet's current page, or -1. */
    private static int dataIndex(ServerState.Session session, int sheetIndex, int gridRow, int page) {
        JSONObject sheet = ReportModel.sheets(session.template).optJSONObject(sheetIndex);
        if (sheet == null) {
            return -1;
        }
        int header = sheet.optBoolean("header", true) ? 1 : 0;
        if (gridRow < header) {
            return -1;
        }
        return (page - 1) * ReportModel.rowsPerPage(session, sheet) + gridRow - header;
    }

    private static int page(ServerState.Session session, Request req, int sheet) {
        if (req.has("pn")) {
            return Math.max(1, req.intParam("pn", 1));
        }
        Integer last = session.lastPage.get(sheet);
        return last == null ? 1 : last;
    }

    /** Problems of the cells against the sheet's editable columns: [{reportIndex, row, col, location, message}]. */
    static JSONArray check(ServerState.Session session, List<Cell> cells) {
        JSONArray problems = new JSONArray();
        for (Cell cell : cells) {
            JSONObject sheet = ReportModel.sheets(session.template).optJSONObject(cell.sheet);
            String message = null;
            if (sheet == null || !sheet.optBoolean("write")) {
                message = "Sheet " + cell.sheet + " is not writeable";
            } else {
                JSONArray columns = sheet.optJSONArray("columns");
                String column = columns == null ? "" : columns.optString(cell.col, "");
                JSONObject edit = sheet.optJSONObject("editable") == null ? null
                        : sheet.optJSONObject("editable").optJSONObject(column);
                if (edit == null) {
                    message = "Cell " + ReportModel.location(cell.col, cell.row) + " is not editable";
                } else if ("number".equals(edit.optString("type")) && !cell.value.isEmpty()
                        && ReportModel.number(cell.value) == null) {
                    message = column + " must be a number";
                } else if (edit.optJSONArray("options") != null && !cell.value.isEmpty()
                        && !Json.strings(edit.optJSONArray("options")).contains(cell.value)) {
                    message = column + " must be one of " + Json.strings(edit.optJSONArray("options"));
                }
            }
            if (message != null) {
                problems.put(Json.obj("reportIndex", cell.sheet, "row", cell.row, "col", cell.col,
                        "location", ReportModel.location(cell.col, cell.row), "message", message));
            }
        }
        return problems;
    }

    /** Puts the cells into the session's working rows; answers how many landed. */
    static int apply(ServerState.Session session, List<Cell> cells, Request req) {
        int applied = 0;
        for (Cell cell : cells) {
            JSONArray working = session.workingRows.get(cell.sheet);
            if (working == null) {
                continue;
            }
            List<JSONArray> rows = ReportModel.rows(session, cell.sheet);
            int index = dataIndex(session, cell.sheet, cell.row, page(session, req, cell.sheet));
            if (index < 0 || index >= rows.size()) {
                continue;
            }
            Object value = cell.value;
            if (("I".equals(cell.type) || "D".equals(cell.type) || "BigDecimal".equals(cell.type))
                    && ReportModel.number(cell.value) != null) {
                double d = ReportModel.number(cell.value);
                value = d == Math.rint(d) ? (Object) Long.valueOf((long) d) : (Object) Double.valueOf(d);
            }
            try {
                rows.get(index).put(cell.col, value);
                applied++;
            } catch (org.json.JSONException e) {
                // column outside the row: ignored
            }
        }
        return applied;
    }

    Reply appendOrDelete(Request req, boolean append) {
        ServerState.Session session = state.session(req);
        if (session == null || !session.write) {
            return Reply.exception("Session timeout");
        }
        int sheetIndex = req.intParam("reportIndex", 0);
        List<Cell> cells = parse(req.param("reportXML"));
        if (check(session, cells).length() == 0) {
            apply(session, cells, req);
        }
        JSONArray working = session.workingRows.get(sheetIndex);
        if (working == null) {
            return Reply.exception("Sheet " + sheetIndex + " is not writeable");
        }
        List<JSONArray> visible = ReportModel.rows(session, sheetIndex);
        int index = dataIndex(session, sheetIndex, req.intParam("crow", 0), page(session, req, sheetIndex));
        int count = Math.max(1, req.intParam("count", 1));
        int width = ReportModel.sheets(session.template).optJSONObject(sheetIndex).optJSONArray("columns").length();
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < working.length(); i++) {
            list.add(working.opt(i));
        }
        int at = -1;
        for (int i = 0; index >= 0 && index < visible.size() && i < list.size(); i++) {
            if (list.get(i) == visible.get(index)) {
                at = i;
            }
        }
        if (append) {
            int insertAt = at < 0 ? list.size() : at + 1;
            for (int i = 0; i < count; i++) {
                JSONArray empty = new JSONArray();
                for (int c = 0; c < width; c++) {
                    empty.put("");
                }
                list.add(insertAt, empty);
            }
        } else if (at >= 0) {
            for (int i = 0; i < count && at < list.size(); i++) {
                list.remove(at);
            }
        } else {
            return Reply.exception("No data row at row " + req.first("crow"));
        }
        session.workingRows.put(sheetIndex, Json.arr(list));
        return Reply.json(Json.obj("success", true, "rows", list.size()));
    }

    Reply verify(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null) {
            return Reply.exception("Session timeout");
        }
        return Reply.json(check(session, parse(req.param("reportXML"))));
    }

    /**
     * Checks, applies and commits: the working rows of every writeable sheet become the shared
     * rows of the template. Answers [{success, message, cells}] or [{success:false, errors}].
     */
    Reply submit(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null || !session.write) {
            return Reply.exception("Session timeout");
        }
        List<Cell> cells = parse(req.param("reportXML"));
        JSONArray problems = check(session, cells);
        if (problems.length() > 0) {
            return Reply.json(Json.arr(Json.obj("success", false, "message", "Verification failed", "errors", problems)));
        }
        int applied = apply(session, cells, req);
        commit(session, "submit", applied);
        return Reply.json(Json.arr(Json.obj("success", true, "message", "Submitted", "cells", applied)));
    }

    private void commit(ServerState.Session session, String how, int cells) {
        JSONArray sheets = ReportModel.sheets(session.template);
        synchronized (state) {
            for (Integer index : session.workingRows.keySet()) {
                JSONObject sheet = sheets.optJSONObject(index);
                Json.put(sheet, "rows", Json.copy(session.workingRows.get(index)));
            }
        }
        state.recordSubmission(Json.obj("path", session.path, "user", session.user, "how", how,
                "cells", cells, "sessionID", session.id));
    }

    /** dataClip holds reportXML filled offline: checked, applied and committed like a submit. */
    Reply offlineImport(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null || !session.write) {
            return Reply.exception("Session timeout");
        }
        List<Cell> cells = parse(req.first("dataClip", "reportXML"));
        JSONArray problems = check(session, cells);
        if (problems.length() > 0) {
            return Reply.text(Json.obj("success", false, "errors", problems).toString());
        }
        int applied = apply(session, cells, req);
        commit(session, "offline", applied);
        return Reply.text(Json.obj("success", true, "cells", applied).toString());
    }

    /** __parameters__ = {fields..., location, sheetNum, sessionID}: kept in the commits list. */
    Reply dbCommit(Request req) {
        JSONObject fields = req.jsonObject("__parameters__");
        ServerState.Session session = state.session(fields.optString("sessionID", req.first("sessionID")));
        if (session == null) {
            return Reply.exception("Session timeout");
        }
        state.commits().add(Json.obj("path", session.path, "user", session.user, "fields", fields));
        return Reply.json(Json.obj("success", true, "count", state.commits().size(), "callback", ""));
    }
}

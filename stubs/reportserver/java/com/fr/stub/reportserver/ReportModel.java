/*
 * Stand-in for the report server (not the real server): turns the plain report data of
 * data/reports/*.json (columns, rows, a few attributes) into the page JSON the app's report
 * renderer reads. The real server evaluates templates; the stand-in only filters its rows by the
 * parameter values, pages them and lays them out as cells.
 */
package com.fr.stub.reportserver;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Report data (data/reports/*.json):
 * <pre>
 * {"title", "parameters":[{name, label, type, column, match ("equals"|"contains"|"min"|"max"), default, options}],
 *  "sheets":[{name, columns:[..], columnWidths:[..], rowHeight, frozenRows, frozenColumns, rowsPerPage,
 *             rows:[[..],..], formats:{column:"0.00"}, links:{column:{hyperlink with ${Column} holes} or [such links]},
 *             chart:{title, plotType, category, value, height, cellRelate (id names its cell)}, write:true, editable:{column:{type, options, listeners}}}]}
 * a sheet may also give merge:[{row (index among the sheet's rows), col, rowSpan, colSpan}] and
 * html:[columns whose text is HTML; their cells get showAsHTML:true]
 * </pre>
 * Page JSON (page_content/json, fr_write/read_by_json, fr_form/load_content_mobile):
 * <pre>
 * {reportTotalPage, currentPageIndex, sheetIndex, sheetName, sheetTotalPage (write), sessionID, fitConfig,
 *  pageContent:{detail:[block]}, charts:[{location, value:chart collection}], needcaches:[{location, type}]}
 * block: {x:0, y:0, width, height, pageLayoutInfo:{colWidth, rowHeight, colCount, rowCount, frozenRow, frozenColumn},
 *         cellData:{rows:[{row, cells:[cell]}]}, floats:[]}   (write mode repeats the layout keys at the top of the block)
 * cell:  {row, col, rowSpan, colSpan, text, value, location, style:{bold, background, color, align},
 *         hyperlink:[{type, name, reportlet|url|..., parameters:{..}}],
 *         chart cell: type "chart", chart:true, value = chart collection (see ChartArea);
 *         write cell: editable:true, widget:{type, widgetName, value, controlAttr:{data:[{text,value}], value}}}
 * </pre>
 * Cell rows are numbered within the page (header row 0); the frozen header repeats on every page.
 */
public final class ReportModel {
    public static final int DEFAULT_ROWS_PER_PAGE = 30;

    private ReportModel() {
    }

    public static JSONArray sheets(JSONObject template) {
        JSONArray sheets = template == null ? null : template.optJSONArray("sheets");
        return sheets == null ? new JSONArray() : sheets;
    }

    public static JSONArray sheetNames(JSONObject template) {
        JSONArray names = new JSONArray();
        JSONArray sheets = sheets(template);
        for (int i = 0; i < sheets.length(); i++) {
            names.put(sheets.optJSONObject(i).optString("name", "Sheet" + (i + 1)));
        }
        return names;
    }

    public static int column(JSONObject sheet, String name) {
        JSONArray columns = sheet.optJSONArray("columns");
        for (int i = 0; columns != null && i < columns.length(); i++) {
            if (columns.optString(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Column letters of a 0-based index: 0 -> A, 26 -> AA. */
    public static String columnLetters(int col) {
        StringBuilder sb = new StringBuilder();
        int c = col + 1;
        while (c > 0) {
            int m = (c - 1) % 26;
            sb.insert(0, (char) ('A' + m));
            c = (c - 1) / 26;
        }
        return sb.toString();
    }

    public static String location(int col, int row) {
        return columnLetters(col) + (row + 1);
    }

    // ---- rows ----

    /** The rows a session sees of one sheet: its working copy (write) or the shared rows, filtered by the template parameters. */
    public static List<JSONArray> rows(ServerState.Session session, int sheetIndex) {
        JSONObject sheet = sheets(session.template).optJSONObject(sheetIndex);
        if (sheet == null) {
            return new ArrayList<JSONArray>();
        }
        JSONArray source = session.workingRows.get(sheetIndex);
        if (source == null) {
            source = sheet.optJSONArray("rows");
        }
        return filter(source, sheet, session.template.optJSONArray("parameters"), session::param);
    }

    /**
     * Keeps the rows that match every filter with a value: filters are {name, column, match};
     * valueOf gives the current value of a filter's name ("" = no filter; "a,b" = any of them).
     */
    public static List<JSONArray> filter(JSONArray rows, JSONObject sheet, JSONArray filters, Function<String, String> valueOf) {
        List<JSONArray> kept = new ArrayList<JSONArray>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            if (row != null && matches(row, sheet, filters, valueOf)) {
                kept.add(row);
            }
        }
        return kept;
    }

    private static boolean matches(JSONArray row, JSONObject sheet, JSONArray filters, Function<String, String> valueOf) {
        for (int i = 0; filters != null && i < filters.length(); i++) {
            JSONObject filter = filters.optJSONObject(i);
            int col = column(sheet, filter.optString("column"));
            if (col < 0) {
                continue;
            }
            String wanted = valueOf.apply(filter.optString("name"));
            if (wanted == null || wanted.trim().isEmpty()) {
                continue;
            }
            String match = filter.optString("match", "equals");
            String cell = text(row.opt(col), null);
            boolean any = false;
            for (String value : wanted.split(",")) {
                if (matchOne(cell, row.opt(col), value.trim(), match)) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchOne(String cell, Object raw, String value, String match) {
        if ("contains".equals(match)) {
            return cell.toLowerCase().contains(value.toLowerCase());
        }
        if ("min".equals(match) || "max".equals(match)) {
            Double a = number(raw);
            Double b = number(value);
            if (a == null || b == null) {
                return true;
            }
            return "min".equals(match) ? a >= b : a <= b;
        }
        Double a = number(raw);
        Double b = number(value);
        if (a != null && b != null) {
            return a.doubleValue() == b.doubleValue();
        }
        return cell.equalsIgnoreCase(value);
    }

    public static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Display text of a value, with an optional DecimalFormat pattern for numbers. */
    public static String text(Object value, String pattern) {
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (pattern != null && !pattern.isEmpty()) {
                return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT)).format(d);
            }
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
            return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }

    public static int rowsPerPage(ServerState.Session session, JSONObject sheet) {
        if (!session.paged) {
            return Integer.MAX_VALUE;
        }
        return Math.max(1, sheet.optInt("rowsPerPage", DEFAULT_ROWS_PER_PAGE));
    }

    public static int pageCount(int rows, int perPage) {
        if (rows <= 0) {
            return 1;
        }
        return (int) ((rows + (long) perPage - 1) / perPage);
    }

    public static int sheetPages(ServerState.Session session, int sheetIndex) {
        JSONObject sheet = sheets(session.template).optJSONObject(sheetIndex);
        if (sheet == null) {
            return 1;
        }
        return pageCount(rows(session, sheetIndex).size(), rowsPerPage(session, sheet));
    }

    public static int totalPages(ServerState.Session session) {
        int total = 0;
        for (int i = 0; i < sheets(session.template).length(); i++) {
            total += sheetPages(session, i);
        }
        return Math.max(1, total);
    }

    // ---- pages ----

    /** View mode: page pn (1-based) counted over all sheets one after the other. */
    public static JSONObject viewPage(ServerState.Session session, int pn) {
        int total = totalPages(session);
        int page = Math.min(Math.max(pn, 1), total);
        int sheetIndex = 0;
        int inSheet = page;
        JSONArray sheets = sheets(session.template);
        for (int i = 0; i < sheets.length(); i++) {
            int pages = sheetPages(session, i);
            if (inSheet <= pages) {
                sheetIndex = i;
                break;
            }
            inSheet -= pages;
        }
        JSONObject json = page(session, sheetIndex, inSheet, false);
        Json.put(json, "reportTotalPage", total);
        Json.put(json, "currentPageIndex", page);
        return json;
    }

    /** Write mode: page pn (1-based) of sheet reportIndex. */
    public static JSONObject writePage(ServerState.Session session, int sheetIndex, int pn) {
        int sheetCount = Math.max(1, sheets(session.template).length());
        int sheet = Math.min(Math.max(sheetIndex, 0), sheetCount - 1);
        int pages = sheetPages(session, sheet);
        int page = Math.min(Math.max(pn, 1), pages);
        session.lastPage.put(sheet, page);
        JSONObject json = page(session, sheet, page, true);
        Json.put(json, "sheetTotalPage", pages);
        Json.put(json, "reportTotalPage", totalPages(session));
        Json.put(json, "currentPageIndex", page);
        return json;
    }

    /** One page of one sheet. */
    public static JSONObject page(ServerState.Session session, int sheetIndex, int page, boolean write) {
        JSONObject sheet = sheets(session.template).optJSONObject(sheetIndex);
        JSONArray charts = new JSONArray();
        JSONArray needcaches = new JSONArray();
        JSONObject block = sheet == null ? new JSONObject()
                : block(session, session.path, sheet, sheetIndex, rows(session, sheetIndex), page, rowsPerPage(session, sheet),
                write && sheet.optBoolean("write"), charts, needcaches, session.template.optJSONArray("parameters"),
                paramValues(session));
        JSONObject fit = session.template.optJSONObject("fitConfig");
        return Json.obj(
                "sessionID", session.id,
                "sheetIndex", sheetIndex,
                "sheetName", sheet == null ? "" : sheet.optString("name"),
                "fitConfig", fit == null ? Json.obj("horFit", 0, "verFit", 0) : fit,
                "pageContent", Json.obj("detail", Json.arr(block)),
                "charts", charts,
                "needcaches", needcaches);
    }

    /**
     * The cell block of one page of a sheet (of the template at templatePath), from the rows given.
     * Chart cells and write widgets go into charts / needcaches too; a chart cell's chart is
     * registered in the session, filtered with the filters and values given.
     */
    public static JSONObject block(ServerState.Session session, String templatePath, JSONObject sheet, int sheetIndex,
                                   List<JSONArray> rows, int page, int perPage, boolean write, JSONArray charts,
                                   JSONArray needcaches, JSONArray filters, JSONObject values) {
        JSONArray columns = sheet.optJSONArray("columns");
        int colCount = columns == null ? 0 : columns.length();
        JSONArray widths = new JSONArray();
        JSONArray definedWidths = sheet.optJSONArray("columnWidths");
        int width = 0;
        for (int c = 0; c < colCount; c++) {
            int w = definedWidths != null && c < definedWidths.length() ? definedWidths.optInt(c) : 80;
            widths.put(w);
            width += w;
        }
        int rowHeight = sheet.optInt("rowHeight", 24);
        JSONArray heights = new JSONArray();
        JSONArray gridRows = new JSONArray();
        int r = 0;

        if (sheet.optBoolean("header", true)) {
            JSONArray cells = new JSONArray();
            for (int c = 0; c < colCount; c++) {
                cells.put(cell(r, c, columns.optString(c), columns.optString(c),
                        Json.obj("bold", true, "background", "rgb(221,235,247)", "align", "center")));
            }
            gridRows.put(Json.obj("row", r, "cells", cells));
            heights.put(rowHeight);
            r++;
        }

        int from = (int) Math.min((page - 1) * (long) perPage, rows.size());
        int to = (int) Math.min(from + (long) perPage, rows.size());
        JSONObject formats = sheet.optJSONObject("formats");
        JSONObject links = sheet.optJSONObject("links");
        JSONObject editable = sheet.optJSONObject("editable");
        for (int i = from; i < to; i++) {
            JSONArray row = rows.get(i);
            JSONArray cells = new JSONArray();
            for (int c = 0; c < colCount; c++) {
                if (coveredByMerge(sheet, i, c, from)) {
                    continue;
                }
                String column = columns.optString(c);
                Object value = row.opt(c);
                JSONObject cell = cell(r, c, text(value, formats == null ? null : formats.optString(column, null)),
                        value == null ? "" : value, null);
                spanMerge(sheet, cell, i, c, to);
                if (contains(sheet.optJSONArray("html"), column)) {
                    Json.put(cell, "showAsHTML", true);
                }
                Object link = links == null ? null : links.opt(column);
                if (link instanceof JSONObject) {
                    Json.put(cell, "hyperlink", Json.arr(fillHoles((JSONObject) link, sheet, row)));
                } else if (link instanceof JSONArray) {
                    JSONArray filled = new JSONArray();
                    for (int k = 0; k < ((JSONArray) link).length(); k++) {
                        filled.put(fillHoles(((JSONArray) link).optJSONObject(k), sheet, row));
                    }
                    Json.put(cell, "hyperlink", filled);
                }
                JSONObject edit = editable == null ? null : editable.optJSONObject(column);
                if (write && edit != null) {
                    JSONObject widget = widget(edit, column + (i + 1), value);
                    Json.put(cell, "editable", true);
                    Json.put(cell, "widget", widget);
                    needcaches.put(Json.obj("location", location(c, r), "type", widget.optString("type")));
                }
                cells.put(cell);
            }
            gridRows.put(Json.obj("row", r, "cells", cells));
            heights.put(rowHeight);
            r++;
        }

        JSONObject chart = sheet.optJSONObject("chart");
        int lastPage = pageCount(rows.size(), perPage);
        if (chart != null && page >= lastPage && colCount > 0) {
            int chartHeight = chart.optInt("height", 200);
            JSONObject spec = Json.copy(chart);
            Json.put(spec, "template", templatePath);
            Json.put(spec, "sheet", sheetIndex);
            Json.put(spec, "key", "sheet" + sheetIndex + "chart");
            if (chart.optBoolean("cellRelate")) {
                // a chart a cell's chartRelate link names: its id carries "Cells__<chart cell>__",
                // the form the app looks the chart up by (IFChartManager.changeParameter)
                Json.put(spec, "key", "Cells__" + location(0, r) + "__sheet" + sheetIndex + "chart");
            }
            JSONObject collection = ChartArea.collection(session, spec, filters, values, width, chartHeight);
            JSONObject cell = cell(r, 0, "", collection, null);
            Json.put(cell, "colSpan", colCount);
            Json.put(cell, "type", "chart");
            Json.put(cell, "chart", true);
            gridRows.put(Json.obj("row", r, "cells", Json.arr(cell)));
            heights.put(chartHeight);
            charts.put(Json.obj("location", location(0, r), "value", collection));
            r++;
        }

        int height = 0;
        for (int i = 0; i < heights.length(); i++) {
            height += heights.optInt(i);
        }
        int frozenRow = Math.min(sheet.optInt("frozenRows", 0), r);
        int frozenColumn = Math.min(sheet.optInt("frozenColumns", 0), colCount);
        JSONObject layout = Json.obj("colWidth", widths, "rowHeight", heights, "colCount", colCount,
                "rowCount", r, "frozenRow", frozenRow, "frozenColumn", frozenColumn);
        JSONObject block = Json.obj("x", 0, "y", 0, "width", width, "height", height,
                "pageLayoutInfo", layout, "cellData", Json.obj("rows", gridRows), "floats", new JSONArray());
        if (write) {
            for (String key : Json.keys(layout)) {
                Json.put(block, key, layout.opt(key));
            }
        }
        return block;
    }

    private static JSONObject cell(int row, int col, String text, Object value, JSONObject style) {
        JSONObject cell = Json.obj("row", row, "col", col, "rowSpan", 1, "colSpan", 1,
                "text", text, "value", value, "location", location(col, row));
        if (style != null) {
            Json.put(cell, "style", style);
        }
        return cell;
    }

    /** True for a cell another merged cell covers; merges starting before the page (row from) are not continued. */
    private static boolean coveredByMerge(JSONObject sheet, int dataRow, int col, int from) {
        JSONArray merges = sheet.optJSONArray("merge");
        for (int m = 0; merges != null && m < merges.length(); m++) {
            JSONObject merge = merges.optJSONObject(m);
            int row = merge.optInt("row");
            int c = merge.optInt("col");
            if (row >= from && dataRow >= row && dataRow < row + merge.optInt("rowSpan", 1)
                    && col >= c && col < c + merge.optInt("colSpan", 1) && !(dataRow == row && col == c)) {
                return true;
            }
        }
        return false;
    }

    /** Gives the first cell of a merge its spans, its rows cut at the end of the page (row to). */
    private static void spanMerge(JSONObject sheet, JSONObject cell, int dataRow, int col, int to) {
        JSONArray merges = sheet.optJSONArray("merge");
        for (int m = 0; merges != null && m < merges.length(); m++) {
            JSONObject merge = merges.optJSONObject(m);
            if (merge.optInt("row") == dataRow && merge.optInt("col") == col) {
                Json.put(cell, "rowSpan", Math.min(merge.optInt("rowSpan", 1), to - dataRow));
                Json.put(cell, "colSpan", merge.optInt("colSpan", 1));
            }
        }
    }

    private static boolean contains(JSONArray names, String name) {
        for (int i = 0; names != null && i < names.length(); i++) {
            if (names.optString(i).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The edit widget of a write cell. */
    static JSONObject widget(JSONObject edit, String name, Object value) {
        JSONObject widget = Json.obj("type", edit.optString("type", "text"), "widgetName", name.toUpperCase(),
                "value", value == null ? "" : value);
        if (edit.has("listeners")) {
            Json.put(widget, "listeners", edit.optJSONArray("listeners"));
        }
        JSONArray options = edit.optJSONArray("options");
        if (options != null) {
            JSONArray data = new JSONArray();
            for (int i = 0; i < options.length(); i++) {
                data.put(Json.obj("text", options.optString(i), "value", options.optString(i)));
            }
            Json.put(widget, "controlAttr", Json.obj("data", data, "value", value == null ? "" : value));
        }
        return widget;
    }

    /** A copy of a hyperlink with every ${Column} replaced by the row's value. */
    static JSONObject fillHoles(JSONObject link, JSONObject sheet, JSONArray row) {
        String text = link.toString();
        JSONArray columns = sheet.optJSONArray("columns");
        for (int c = 0; columns != null && c < columns.length(); c++) {
            text = text.replace("${" + columns.optString(c) + "}", text(row.opt(c), null));
        }
        return Json.parseObject(text);
    }

    /** The session's parameter values as an object (upper-case names). */
    public static JSONObject paramValues(ServerState.Session session) {
        JSONObject values = new JSONObject();
        for (String name : session.params.keySet()) {
            Json.put(values, name, session.param(name));
        }
        return values;
    }

    /** Distinct values of a column of a sheet, in order of appearance, among rows matching the filters. */
    public static JSONArray distinct(JSONObject sheet, String column, JSONArray filters, Function<String, String> valueOf) {
        JSONArray values = new JSONArray();
        List<String> seen = new ArrayList<String>();
        int col = column(sheet, column);
        if (col < 0) {
            return values;
        }
        for (JSONArray row : filter(sheet.optJSONArray("rows"), sheet, filters, valueOf)) {
            String value = text(row.opt(col), null);
            if (!seen.contains(value)) {
                seen.add(value);
                values.put(value);
            }
        }
        return values;
    }
}

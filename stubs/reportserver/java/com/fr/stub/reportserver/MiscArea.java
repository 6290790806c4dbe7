/*
 * Stand-in for the report server (not the real server), and for the update and feedback servers
 * the app names: formulas, mail, version check, monitor and crash posts, web pages. The real
 * server evaluates a full formula language; the stand-in evaluates plain arithmetic, text joining
 * (&), parameter values ($name) and cell references / ranges of the session's first sheet (row 1
 * = header, SUM AVERAGE COUNT MAX MIN ABS ROUND LEN UPPER LOWER), and sends no mail: it keeps it.
 */
package com.fr.stub.reportserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fr_base/evaluate_formula (expression "=...", sessionID -> {result}), fr_email/sent_email
 * (mailTo, cc, bcc, title, mailText, showTplContent, sessionID; or mailXML, paraMap -> {status}),
 * GET /app/AVServer?op=version (text "X.Y.Z_NN"; op=versioninfo: {version, url}), GET of that url
 * (the update package: placeholder bytes), POST /monitor and
 * /monitor/crash/android (form fields kept), the pages listed in server.json.
 */
public class MiscArea {
    private final ServerState state;

    public MiscArea(ServerState state) {
        this.state = state;
    }

    public void register(ReportServer server) {
        server.on("fr_base", "evaluate_formula", this::formula);
        server.on("fr_email", "sent_email", this::mail);
        server.onPath("/app/AVServer", this::version);
        // the package the version info points at (bytes, not a real package)
        server.onPath(state.server().optJSONObject("update").optString("url"), req -> Reply.text("stand-in update package"));
        server.onPath("/monitor", req -> keep(req, state.monitorPosts()));
        server.onPath("/monitor/crash/android", req -> keep(req, state.crashPosts()));
        JSONObject pages = state.server().optJSONObject("pages");
        for (String path : Json.keys(pages)) {
            String file = pages.optString(path);
            server.onPath(path, req -> Reply.html(Json.resource(file)));
        }
    }

    Reply version(Request req) {
        JSONObject update = state.server().optJSONObject("update");
        if ("versioninfo".equals(req.op())) {
            return Reply.json(Json.obj("version", update.optString("version"), "url", req.base() + update.optString("url")));
        }
        return Reply.text(update.optString("build"));
    }

    private static Reply keep(Request req, List<JSONObject> list) {
        JSONObject post = new JSONObject();
        for (String name : req.params().keySet()) {
            Json.put(post, name, req.param(name));
        }
        list.add(post);
        return Reply.json(Json.obj("success", true));
    }

    Reply mail(Request req) {
        ServerState.Session session = state.session(req);
        if (session == null) {
            return Reply.json(Json.obj("status", "fail", "message", "Session timeout"));
        }
        JSONObject mail = new JSONObject();
        for (String name : req.params().keySet()) {
            Json.put(mail, name, req.param(name));
        }
        if (!req.has("mailXML")) {
            String to = req.first("mailTo");
            for (String address : (to + "," + req.first("cc") + "," + req.first("bcc")).split("[,;]")) {
                String a = address.trim();
                if (!a.isEmpty() && !a.matches("[^@\\s]+@[^@\\s]+")) {
                    return Reply.json(Json.obj("status", "fail", "message", "Not a mail address: " + a));
                }
            }
            if (to.trim().isEmpty()) {
                return Reply.json(Json.obj("status", "fail", "message", "No receiver"));
            }
            if ("true".equalsIgnoreCase(req.first("showTplContent")) && "report".equals(session.kind)) {
                Json.put(mail, "content", ReportModel.viewPage(session, 1));
            }
        }
        Json.put(mail, "path", session.path);
        state.mails().add(mail);
        return Reply.json(Json.obj("status", "success"));
    }

    Reply formula(Request req) {
        String expression = req.first("expression").trim();
        if (expression.startsWith("=")) {
            expression = expression.substring(1);
        }
        ServerState.Session session = state.session(req);
        try {
            Object value = new Formula(expression, session).evaluate();
            return Reply.json(Json.obj("result", ReportModel.text(value, null)));
        } catch (RuntimeException e) {
            return Reply.json(Json.obj("result", "", "exception", "Cannot evaluate " + expression + ": " + e.getMessage()));
        }
    }

    /** A small recursive-descent evaluator (see the file comment for what it knows). */
    static class Formula {
        private final String text;
        private final ServerState.Session session;
        private int at;

        Formula(String text, ServerState.Session session) {
            this.text = text;
            this.session = session;
        }

        Object evaluate() {
            Object value = concat();
            skip();
            if (at < text.length()) {
                throw new IllegalArgumentException("unexpected '" + text.charAt(at) + "'");
            }
            return value;
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private boolean eat(char c) {
            skip();
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private Object concat() {
            Object left = additive();
            while (eat('&')) {
                left = string(left) + string(additive());
            }
            return left;
        }

        private Object additive() {
            Object left = term();
            while (true) {
                if (eat('+')) {
                    left = num(left) + num(term());
                } else if (eat('-')) {
                    left = num(left) - num(term());
                } else {
                    return left;
                }
            }
        }

        private Object term() {
            Object left = unary();
            while (true) {
                if (eat('*')) {
                    left = num(left) * num(unary());
                } else if (eat('/')) {
                    double d = num(unary());
                    if (d == 0) {
                        throw new IllegalArgumentException("division by zero");
                    }
                    left = num(left) / d;
                } else {
                    return left;
                }
            }
        }

        private Object unary() {
            if (eat('-')) {
                return -num(unary());
            }
            return primary();
        }

        private Object primary() {
            skip();
            if (at >= text.length()) {
                throw new IllegalArgumentException("expression ends too early");
            }
            char c = text.charAt(at);
            if (eat('(')) {
                Object value = concat();
                if (!eat(')')) {
                    throw new IllegalArgumentException("')' missing");
                }
                return value;
            }
            if (c == '"') {
                int end = text.indexOf('"', at + 1);
                if (end < 0) {
                    throw new IllegalArgumentException("'\"' missing");
                }
                String s = text.substring(at + 1, end);
                at = end + 1;
                return s;
            }
            if (Character.isDigit(c) || c == '.') {
                int start = at;
                while (at < text.length() && (Character.isDigit(text.charAt(at)) || text.charAt(at) == '.')) {
                    at++;
                }
                return Double.parseDouble(text.substring(start, at));
            }
            if (c == '$') {
                at++;
                String name = word();
                return session == null ? "" : session.param(name);
            }
            String name = word();
            if (name.isEmpty()) {
                throw new IllegalArgumentException("unexpected '" + c + "'");
            }
            if (eat('(')) {
                List<Object> args = new ArrayList<Object>();
                if (!eat(')')) {
                    do {
                        args.add(concat());
                    } while (eat(','));
                    if (!eat(')')) {
                        throw new IllegalArgumentException("')' missing");
                    }
                }
                return function(name.toUpperCase(), args);
            }
            if (name.matches("[A-Za-z]+[0-9]+")) {
                if (eat(':')) {
                    return range(name, word());
                }
                List<Object> one = range(name, name);
                return one.isEmpty() ? "" : one.get(0);
            }
            return session == null ? "" : session.param(name);
        }

        private String word() {
            int start = at;
            while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_')) {
                at++;
            }
            return text.substring(start, at);
        }

        /** Cells of the session's first sheet: row 1 is the header, data from row 2. */
        private List<Object> range(String from, String to) {
            List<Object> values = new ArrayList<Object>();
            if (session == null || !"report".equals(session.kind)) {
                return values;
            }
            JSONObject sheet = ReportModel.sheets(session.template).optJSONObject(0);
            List<JSONArray> rows = ReportModel.rows(session, 0);
            int[] a = ref(from);
            int[] b = ref(to);
            for (int r = Math.min(a[1], b[1]); r <= Math.max(a[1], b[1]); r++) {
                for (int c = Math.min(a[0], b[0]); c <= Math.max(a[0], b[0]); c++) {
                    if (r == 0) {
                        values.add(sheet.optJSONArray("columns").optString(c));
                    } else if (r - 1 < rows.size()) {
                        Object v = rows.get(r - 1).opt(c);
                        values.add(v == null ? "" : v);
                    }
                }
            }
            return values;
        }

        private static int[] ref(String name) {
            String letters = name.replaceAll("[0-9]", "").toUpperCase();
            int col = 0;
            for (char ch : letters.toCharArray()) {
                col = col * 26 + (ch - 'A' + 1);
            }
            return new int[]{col - 1, Integer.parseInt(name.replaceAll("[A-Za-z]", "")) - 1};
        }

        private static List<Object> flat(List<Object> args) {
            List<Object> values = new ArrayList<Object>();
            for (Object arg : args) {
                if (arg instanceof List) {
                    values.addAll((List<?>) arg);
                } else {
                    values.add(arg);
                }
            }
            return values;
        }

        private static Object function(String name, List<Object> args) {
            List<Object> values = flat(args);
            List<Double> numbers = new ArrayList<Double>();
            for (Object v : values) {
                Double d = ReportModel.number(v);
                if (d != null) {
                    numbers.add(d);
                }
            }
            switch (name) {
                case "SUM":
                    return numbers.stream().mapToDouble(Double::doubleValue).sum();
                case "AVERAGE":
                    return numbers.isEmpty() ? 0.0 : numbers.stream().mapToDouble(Double::doubleValue).average().getAsDouble();
                case "COUNT":
                    return (double) numbers.size();
                case "MAX":
                    return numbers.stream().mapToDouble(Double::doubleValue).max().orElse(0);
                case "MIN":
                    return numbers.stream().mapToDouble(Double::doubleValue).min().orElse(0);
                case "ABS":
                    return Math.abs(num(values.get(0)));
                case "ROUND": {
                    double scale = Math.pow(10, values.size() > 1 ? num(values.get(1)) : 0);
                    return Math.round(num(values.get(0)) * scale) / scale;
                }
                case "LEN":
                    return (double) string(values.get(0)).length();
                case "UPPER":
                    return string(values.get(0)).toUpperCase();
                case "LOWER":
                    return string(values.get(0)).toLowerCase();
                default:
                    throw new IllegalArgumentException("unknown function " + name);
            }
        }

        private static double num(Object value) {
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                value = list.isEmpty() ? 0 : list.get(0);
            }
            Double d = ReportModel.number(value);
            if (d == null) {
                if (String.valueOf(value).isEmpty()) {
                    return 0;
                }
                throw new IllegalArgumentException("not a number: " + value);
            }
            return d;
        }

        private static String string(Object value) {
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                value = list.isEmpty() ? "" : list.get(0);
            }
            return value instanceof Number ? ReportModel.text(value, null) : String.valueOf(value);
        }
    }
}

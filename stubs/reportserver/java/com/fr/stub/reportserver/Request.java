/*
 * Stand-in for the report server (not the real server): part of a small HTTP server on 127.0.0.1
 * that answers the requests of the app from the data files in stubs/reportserver/data.
 */
package com.fr.stub.reportserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request as the handlers see it: the path, the merged parameters (URL query first, then the
 * body; a later value of the same name wins, so an op/cmd appended by the client beats one left
 * in a base URL), the cookies and the base address of this server as the client reached it.
 */
public class Request {
    private final String method;
    private final String path;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> cookies = new HashMap<String, String>();
    private final String host;
    private final String body;

    Request(String method, String path, String rawQuery, String contentType, InputStream in,
            String cookieHeader, String host) throws IOException {
        this.method = method;
        this.path = path == null ? "" : path;
        this.host = host;
        parseQuery(rawQuery);
        byte[] bytes = readAll(in);
        this.body = new String(bytes, StandardCharsets.UTF_8);
        if (bytes.length > 0) {
            String type = contentType == null ? "" : contentType.toLowerCase();
            if (type.contains("json")) {
                parseJSONBody(body);
            } else if (!type.contains("multipart")) {
                parseQuery(body);
            }
        }
        parseCookies(cookieHeader);
    }

    /** For handlers that build a request of their own (tests never need this). */
    public Request(String path, Map<String, String> params) {
        this.method = "GET";
        this.path = path;
        this.host = "127.0.0.1";
        this.body = "";
        if (params != null) {
            this.params.putAll(params);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** '?' inside a query is taken as a separator too: clients glue "?op=..." onto URLs that already hold a query. */
    private void parseQuery(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("[&?]")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!name.isEmpty()) {
                params.put(name, value);
            }
        }
    }

    private void parseJSONBody(String text) {
        try {
            JSONObject object = new JSONObject(text);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            parseQuery(text);
        }
    }

    private void parseCookies(String header) {
        if (header == null) {
            return;
        }
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    public String body() {
        return body;
    }

    /** "http://host:port" as the client addressed this server. */
    public String base() {
        return "http://" + host;
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    /** The value of a parameter, matched without regard to case; null when absent. */
    public String param(String name) {
        String value = params.get(name);
        if (value != null) {
            return value;
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The first present parameter of the names given, or "" when none is present. */
    public String first(String... names) {
        for (String name : names) {
            String value = param(name);
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    public boolean has(String name) {
        return param(name) != null;
    }

    public int intParam(String name, int fallback) {
        String value = param(name);
        if (value == null) {
            return fallback;
        }
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A parameter holding JSON object text; an empty object when absent or not an object. */
    public JSONObject jsonObject(String name) {
        String value = param(name);
        if (value != null && !value.trim().isEmpty()) {
            try {
                return new JSONObject(value);
            } catch (JSONException e) {
                // not an object
            }
        }
        return new JSONObject();
    }

    /** A parameter holding a JSON array or "[a,b]" without quotes; an empty array when absent. */
    public JSONArray jsonArray(String name) {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            JSONArray names = new JSONArray();
            String inner = value.trim();
            if (inner.startsWith("[")) {
                inner = inner.substring(1);
            }
            if (inner.endsWith("]")) {
                inner = inner.substring(0, inner.length() - 1);
            }
            for (String part : inner.split(",")) {
                String item = part.trim();
                if (item.startsWith("\"") && item.endsWith("\"") && item.length() > 1) {
                    item = item.substring(1, item.length() - 1);
                }
                if (!item.isEmpty()) {
                    names.put(item);
                }
            }
            return names;
        }
    }

    public String cookie(String name) {
        return cookies.get(name);
    }

    public String op() {
        String op = param("op");
        return op == null ? "" : op.trim().toLowerCase();
    }

    public String cmd() {
        String cmd = param("cmd");
        return cmd == null ? "" : cmd.trim().toLowerCase();
    }

    @Override
    public String toString() {
        return method + " " + path + " " + params;
    }
}

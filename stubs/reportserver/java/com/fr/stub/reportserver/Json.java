/*
 * Stand-in for the report server (not the real server): part of a small HTTP server on 127.0.0.1
 * that answers the requests of the app from the data files in stubs/reportserver/data.
 */
package com.fr.stub.reportserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json without checked exceptions, plus loading of the data files from the class path
 * (prefix /reportserver/).
 */
public final class Json {
    private Json() {
    }

    public static JSONObject put(JSONObject object, String key, Object value) {
        try {
            // A null value is stored as JSONObject.NULL, so the key stays in the object with a
            // JSON null; org.json's own put with a null value removes the key instead.
            object.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return object;
    }

    /** {k1, v1, k2, v2, ...} */
    public static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(object, String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return object;
    }

    public static JSONArray arr(Object... values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(value);
        }
        return array;
    }

    public static JSONArray arr(List<?> values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(value);
        }
        return array;
    }

    public static JSONObject copy(JSONObject object) {
        try {
            return object == null ? null : new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONArray copy(JSONArray array) {
        try {
            return array == null ? null : new JSONArray(array.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<String>();
        if (object != null) {
            Iterator<String> it = object.keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
        }
        return keys;
    }

    public static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public static JSONObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // Text that cannot be parsed gives an empty object here, while the org.json
            // constructor throws JSONException. Callers therefore cannot tell bad text from blank
            // text or from "{}".
            return new JSONObject();
        }
    }

    /** Reads /reportserver/<name> from the class path as UTF-8 text. */
    public static String resource(String name) {
        String path = "/reportserver/" + name;
        try (InputStream in = Json.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Stand-in data file missing on the class path: " + path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }

    public static JSONObject loadObject(String name) {
        try {
            return new JSONObject(resource(name));
        } catch (JSONException e) {
            throw new IllegalStateException("Bad JSON in " + name + ": " + e.getMessage(), e);
        }
    }

    public static JSONArray loadArray(String name) {
        try {
            return new JSONArray(resource(name));
        } catch (JSONException e) {
            throw new IllegalStateException("Bad JSON in " + name + ": " + e.getMessage(), e);
        }
    }
}

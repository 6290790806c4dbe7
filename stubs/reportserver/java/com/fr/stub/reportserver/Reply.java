/*
 * Stand-in for the report server (not the real server): part of a small HTTP server on 127.0.0.1
 * that answers the requests of the app from the data files in stubs/reportserver/data.
 */
package com.fr.stub.reportserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a handler answers: a status, a content type, a body and any cookies to set.
 */
public class Reply {
    final int status;
    final String contentType;
    final String body;
    final List<String> cookies = new ArrayList<String>();

    public Reply(int status, String contentType, String body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? "" : body;
    }

    public static Reply json(JSONObject object) {
        return new Reply(200, "application/json;charset=UTF-8", object.toString());
    }

    public static Reply json(JSONArray array) {
        return new Reply(200, "application/json;charset=UTF-8", array.toString());
    }

    public static Reply text(String text) {
        return new Reply(200, "text/plain;charset=UTF-8", text);
    }

    public static Reply html(String text) {
        return new Reply(200, "text/html;charset=UTF-8", text);
    }

    /**
     * The way the server reports a failed request inside a session (unknown or closed session,
     * missing template ...): status 200 with an "exception" field, which the app checks for.
     */
    public static Reply exception(String message) {
        JSONObject object = new JSONObject();
        Json.put(object, "exception", message);
        Json.put(object, "message", message);
        return json(object);
    }

    /** An HTTP failure status (the app's loadFail path). */
    public static Reply status(int status, String message) {
        JSONObject object = new JSONObject();
        Json.put(object, "exception", message);
        return new Reply(status, "application/json;charset=UTF-8", object.toString());
    }

    public Reply withCookie(String name, String value) {
        cookies.add(name + "=" + value + "; Path=/");
        return this;
    }

    public int status() {
        return status;
    }

    public String body() {
        return body;
    }
}

/*
 * Stand-in for the report server (not the real server): part of a small HTTP server on 127.0.0.1
 * that answers the requests of the app from the data files in stubs/reportserver/data.
 */
package com.fr.stub.reportserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Everything the stand-in knows and keeps: the data files (users, catalogue, templates), the
 * login sessions (cookie), the report/form/BI sessions (sessionID), favourites per user and
 * whatever clients submit (written cells, commits, mails, monitor and crash posts). Lives as
 * long as the server; nothing is written back to the data files.
 */
public class ServerState {
    /** Cookie that carries the login session. */
    public static final String LOGIN_COOKIE = "JSESSIONID";

    private final JSONObject server;
    private final JSONArray users;
    private final JSONArray catalogue;
    private final JSONObject templates;
    private final Map<String, JSONObject> loaded = new HashMap<String, JSONObject>();
    private final Map<String, String> logins = new ConcurrentHashMap<String, String>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final Map<String, List<JSONObject>> favourites = new HashMap<String, List<JSONObject>>();
    private final Map<String, Integer> updatesSeen = new HashMap<String, Integer>();
    private final List<JSONObject> submissions = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> commits = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> mails = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> monitorPosts = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> crashPosts = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final SecureRandom random = new SecureRandom();
    private int nextFavouriteId = 1;
    private int nextId = 1;

    public ServerState() {
        server = Json.loadObject("server.json");
        users = Json.loadObject("users.json").optJSONArray("users");
        catalogue = Json.loadObject("catalogue.json").optJSONArray("entries");
        templates = Json.loadObject("templates.json").optJSONObject("templates");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            List<JSONObject> list = new ArrayList<JSONObject>();
            JSONArray ids = user.optJSONArray("favourites");
            for (int k = 0; ids != null && k < ids.length(); k++) {
                list.add(Json.obj("id", nextFavouriteId++, "entryId", ids.optString(k)));
            }
            favourites.put(user.optString("username"), list);
        }
    }

    // ---- server data ----

    public JSONObject server() {
        return server;
    }

    public String version() {
        return server.optString("version");
    }

    public synchronized String newId(String prefix) {
        return prefix + (nextId++) + Integer.toString(1000 + random.nextInt(9000));
    }

    // ---- users and login sessions ----

    public synchronized JSONObject user(String username) {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optString("username").equals(username)) {
                return user;
            }
        }
        return null;
    }

    /** The user when the pair matches, else null. */
    public synchronized JSONObject checkPassword(String username, String password) {
        JSONObject user = user(username);
        if (user != null && user.optString("password").equals(password)) {
            return user;
        }
        return null;
    }

    public synchronized void setPassword(String username, String password) {
        JSONObject user = user(username);
        if (user != null) {
            Json.put(user, "password", password);
        }
    }

    public String login(String username) {
        String token = newId("L");
        logins.put(token, username);
        return token;
    }

    public void logout(String token) {
        if (token != null) {
            logins.remove(token);
        }
    }

    /** The user of a login session (cookie JSESSIONID, or a jsessionid parameter), or null. */
    public String loggedInUser(Request req) {
        String token = req.cookie(LOGIN_COOKIE);
        if (token == null || !logins.containsKey(token)) {
            token = req.param("jsessionid");
        }
        return token == null ? null : logins.get(token);
    }

    public String loginToken(Request req) {
        String token = req.cookie(LOGIN_COOKIE);
        return token != null ? token : req.param("jsessionid");
    }

    // ---- catalogue ----

    public JSONArray catalogue() {
        return catalogue;
    }

    public JSONObject entry(String id) {
        return findEntry(catalogue, id);
    }

    private static JSONObject findEntry(JSONArray entries, String id) {
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry.optString("id").equals(id)) {
                return entry;
            }
            JSONObject found = findEntry(entry.optJSONArray("children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Catalogue entries whose template path is the one given. */
    public List<JSONObject> entriesOfPath(String path) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        collectByPath(catalogue, path, found);
        return found;
    }

    private static void collectByPath(JSONArray entries, String path, List<JSONObject> found) {
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (path.equals(entry.optString("path"))) {
                found.add(entry);
            }
            collectByPath(entry.optJSONArray("children"), path, found);
        }
    }

    // ---- templates (reports, forms, BI dashboards) ----

    /**
     * The template data for a path ("demo/sales.cpt", "demo/dashboard.frm", "bi/overview"),
     * loaded once and shared, so what is submitted stays for later sessions; null when unknown.
     */
    public synchronized JSONObject template(String path) {
        if (path == null) {
            return null;
        }
        String key = path.trim();
        if (key.startsWith("/")) {
            key = key.substring(1);
        }
        JSONObject data = loaded.get(key);
        if (data == null) {
            String file = templates.optString(key, null);
            if (file == null) {
                return null;
            }
            data = Json.loadObject(file);
            loaded.put(key, data);
        }
        return data;
    }

    // ---- report / form / BI sessions ----

    public Session open(String kind, String path, JSONObject template, String user) {
        Session session = new Session(newId(""), kind, path, template, user);
        sessions.put(session.id, session);
        return session;
    }

    public Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public Session session(Request req) {
        return session(req.first("sessionID", "sessionid", "__sessionid__"));
    }

    public void close(String id) {
        if (id != null) {
            sessions.remove(id);
        }
    }

    public List<Session> sessions() {
        return new ArrayList<Session>(sessions.values());
    }

    // ---- favourites ----

    /** A copy of the user's favourites, safe to read while requests change them. */
    public synchronized List<JSONObject> favourites(String user) {
        return new ArrayList<JSONObject>(favouriteList(user));
    }

    private List<JSONObject> favouriteList(String user) {
        List<JSONObject> list = favourites.get(user);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            favourites.put(user, list);
        }
        return list;
    }

    /** Adds the entry (once) and answers its favourite id. */
    public synchronized int addFavourite(String user, String entryId) {
        for (JSONObject fav : favouriteList(user)) {
            if (fav.optString("entryId").equals(entryId)) {
                return fav.optInt("id");
            }
        }
        int id = nextFavouriteId++;
        favouriteList(user).add(Json.obj("id", id, "entryId", entryId));
        return id;
    }

    /** Removes favourites by favourite id; answers how many went. */
    public synchronized int removeFavourites(String user, List<String> ids) {
        int removed = 0;
        List<JSONObject> list = favouriteList(user);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (ids.contains(list.get(i).optString("id"))) {
                list.remove(i);
                removed++;
            }
        }
        return removed;
    }

    // ---- what clients sent ----

    public synchronized void recordSubmission(JSONObject submission) {
        submissions.add(submission);
    }

    /** Template paths written since this user last asked (first ask: all written so far). */
    public synchronized List<String> writtenSinceLastAsked(String user) {
        Integer seen = updatesSeen.get(user);
        int from = seen == null ? 0 : seen;
        List<String> paths = new ArrayList<String>();
        for (int i = from; i < submissions.size(); i++) {
            JSONObject s = submissions.get(i);
            if (!user.equals(s.optString("user")) && !paths.contains(s.optString("path"))) {
                paths.add(s.optString("path"));
            }
        }
        updatesSeen.put(user, submissions.size());
        return paths;
    }

    /** Whether this user has asked for updated entries yet. */
    public synchronized boolean askedForUpdates(String user) {
        return updatesSeen.containsKey(user);
    }

    public List<JSONObject> submissions() {
        return submissions;
    }

    public List<JSONObject> commits() {
        return commits;
    }

    public List<JSONObject> mails() {
        return mails;
    }

    public List<JSONObject> monitorPosts() {
        return monitorPosts;
    }

    public List<JSONObject> crashPosts() {
        return crashPosts;
    }

    /**
     * One opened report, form or BI dashboard. Parameter values are kept under upper-case
     * names. Write sessions work on a copy of the writeable sheets' rows until submitted.
     */
    public static class Session {
        public final String id;
        /** "report", "form" or "bi". */
        public final String kind;
        public final String path;
        public final JSONObject template;
        public final String user;
        public boolean write;
        /** false when the client asked for the whole report in one page (__bypagesize__=false). */
        public boolean paged = true;
        public final Map<String, Object> params = new LinkedHashMap<String, Object>();
        /** Charts handed out in this session: chartID -> chart spec (with the values it was asked with). */
        public final Map<String, JSONObject> charts = new LinkedHashMap<String, JSONObject>();
        /** Writeable sheets: sheet index -> working copy of its rows. */
        public final Map<Integer, JSONArray> workingRows = new HashMap<Integer, JSONArray>();
        /** Last page served per sheet (write mode), to place submitted cells. */
        public final Map<Integer, Integer> lastPage = new HashMap<Integer, Integer>();
        /** Free room for the areas (BI control values, ...). */
        public final JSONObject extra = new JSONObject();

        Session(String id, String kind, String path, JSONObject template, String user) {
            this.id = id;
            this.kind = kind;
            this.path = path;
            this.template = template;
            this.user = user == null ? "" : user;
        }

        public void setParam(String name, Object value) {
            params.put(name.toUpperCase(), value);
        }

        /** A parameter value as text ("" when unset; arrays joined by ","). */
        public String param(String name) {
            Object value = params.get(name.toUpperCase());
            if (value == null || value == JSONObject.NULL) {
                return "";
            }
            if (value instanceof JSONArray) {
                return String.join(",", Json.strings((JSONArray) value));
            }
            return String.valueOf(value);
        }
    }
}

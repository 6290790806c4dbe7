/*
 * Stand-in for the report server (not the real server): catalogue and favourites, answered from
 * catalogue.json and kept per user while the server runs.
 */
package com.fr.stub.reportserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fs_main/module_getrootreports, module_getreports, module_getfavorite, module_addfavorite,
 * module_removefavorite, updatedentry. All need the login cookie.
 *
 * <p>Entry nodes as the app reads them: {@code id, text, type} (IFNodeType: 0 folder, 2 report,
 * 3 URL, 4 form, 7 BI), {@code nodeicon} ("folder", "cpt", "frm", "bi", "url"), {@code url} (template
 * path; for BI and web pages the address to open), {@code reportlet} or {@code formlet},
 * {@code showType} ("view" or "write"), {@code mobileCoverId} and, for folders,
 * {@code ChildNodes}.
 */
public class CatalogueArea {
    private final ServerState state;

    public CatalogueArea(ServerState state) {
        this.state = state;
    }

    public void register(ReportServer server) {
        server.on("fs_main", "module_getrootreports", this::rootReports);
        server.on("fs_main", "module_getreports", this::rootReports);
        server.on("fs_main", "module_getfavorite", this::favourites);
        server.on("fs_main", "module_addfavorite", this::addFavourite);
        server.on("fs_main", "module_removefavorite", this::removeFavourites);
        server.on("fs_main", "updatedentry", this::updatedEntries);
    }

    /** id=-1 (or none): the whole tree from the roots; id=<folder id>: that folder's children. */
    Reply rootReports(Request req) {
        if (state.loggedInUser(req) == null) {
            return notLoggedIn();
        }
        String id = req.first("id");
        JSONArray entries = state.catalogue();
        if (!id.isEmpty() && !"-1".equals(id)) {
            JSONObject folder = state.entry(id);
            entries = folder == null ? new JSONArray() : folder.optJSONArray("children");
        }
        return Reply.json(nodes(entries, req.base()));
    }

    /** [{id: favourite id, entry: node}] of the logged-in user. */
    Reply favourites(Request req) {
        String user = state.loggedInUser(req);
        if (user == null) {
            return notLoggedIn();
        }
        JSONArray list = new JSONArray();
        for (JSONObject fav : state.favourites(user)) {
            JSONObject entry = state.entry(fav.optString("entryId"));
            if (entry != null) {
                list.put(Json.obj("id", fav.optInt("id"), "entry", node(entry, req.base())));
            }
        }
        return Reply.json(list);
    }

    /** id (or entryid) of a catalogue entry: {success, id: favourite id}. */
    Reply addFavourite(Request req) {
        String user = state.loggedInUser(req);
        if (user == null) {
            return notLoggedIn();
        }
        String entryId = req.first("entryid", "id");
        if (state.entry(entryId) == null) {
            return Reply.json(Json.obj("success", false, "errorMsg", "No such entry: " + entryId));
        }
        return Reply.json(Json.obj("success", true, "id", state.addFavourite(user, entryId)));
    }

    /** ids = favourite ids joined by ",": {success, removed}. */
    Reply removeFavourites(Request req) {
        String user = state.loggedInUser(req);
        if (user == null) {
            return notLoggedIn();
        }
        List<String> ids = new ArrayList<String>();
        for (String id : Arrays.asList(req.first("ids", "id").split(","))) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        int removed = state.removeFavourites(user, ids);
        return Reply.json(Json.obj("success", removed > 0, "removed", removed));
    }

    /**
     * fsusername/fr_username: JSON array of the ids of entries whose templates other users wrote
     * since this user last asked.
     */
    Reply updatedEntries(Request req) {
        String user = state.loggedInUser(req);
        if (user == null) {
            user = req.first("fsusername", "fr_username");
        }
        JSONArray ids = new JSONArray();
        for (String path : state.writtenSinceLastAsked(user)) {
            for (JSONObject entry : state.entriesOfPath(path)) {
                ids.put(entry.optString("id"));
            }
        }
        return Reply.json(ids);
    }

    private static Reply notLoggedIn() {
        return Reply.status(401, "Not logged in");
    }

    static JSONArray nodes(JSONArray entries, String base) {
        JSONArray nodes = new JSONArray();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            nodes.put(node(entries.optJSONObject(i), base));
        }
        return nodes;
    }

    /** One catalogue entry of catalogue.json as the app reads a node. */
    static JSONObject node(JSONObject entry, String base) {
        String kind = entry.optString("kind");
        String path = entry.optString("path");
        JSONObject node = Json.obj("id", entry.optString("id"), "text", entry.optString("text"),
                "mobileCoverId", entry.optString("cover"), "description", entry.optString("description"));
        if ("folder".equals(kind)) {
            Json.put(node, "type", 0);
            Json.put(node, "nodeicon", "folder");
            Json.put(node, "isParent", true);
            Json.put(node, "ChildNodes", nodes(entry.optJSONArray("children"), base));
        } else if ("report".equals(kind)) {
            Json.put(node, "type", 2);
            Json.put(node, "nodeicon", "cpt");
            Json.put(node, "url", path);
            Json.put(node, "reportlet", path);
            Json.put(node, "showType", entry.optString("mode", "view"));
        } else if ("form".equals(kind)) {
            Json.put(node, "type", 4);
            Json.put(node, "nodeicon", "frm");
            Json.put(node, "url", path);
            Json.put(node, "formlet", path);
        } else if ("bi".equals(kind)) {
            Json.put(node, "type", 7);
            Json.put(node, "nodeicon", "bi");
            Json.put(node, "url", "?op=fr_bi&cmd=bi_init&id=" + entry.optString("id"));
        } else {
            String url = entry.optString("url");
            Json.put(node, "type", 3);
            Json.put(node, "nodeicon", "url");
            Json.put(node, "url", url.startsWith("/") ? base + url : url);
        }
        return node;
    }
}

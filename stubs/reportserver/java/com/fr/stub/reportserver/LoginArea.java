/*
 * Stand-in for the report server (not the real server): login and session requests, answered
 * from users.json and server.json. The stand-in has no licence to grant and grants none: its
 * answers carry no licence field, so the app's no-licence handling stays as it is.
 */
package com.fr.stub.reportserver;

import org.json.JSONObject;

/**
 * fs_mobile_main/isokformobile, fs_mobile_main/login, fs_load/logout, fs_main/user_changepw,
 * fs_mobile_main/getlaunchimage and the keep-alive request (no op, sessionID).
 */
public class LoginArea {
    private final ServerState state;

    public LoginArea(ServerState state) {
        this.state = state;
    }

    public void register(ReportServer server) {
        server.on("fs_mobile_main", "isokformobile", this::isOkForMobile);
        server.on("fs_mobile_main", "login", this::login);
        server.on("fs_load", "login", this::login);
        server.on("fs_load", "logout", this::logout);
        server.on("fs_main", "user_changepw", this::changePassword);
        server.on("fs_mobile_main", "getlaunchimage", this::launchImage);
    }

    /** (needVersion=true) text {"version": ...}: the server is there and speaks to mobiles. */
    Reply isOkForMobile(Request req) {
        return Reply.text(Json.obj("version", state.version()).toString());
    }

    /**
     * User and password (fr_username/fr_password, or username/password, user/pwd): a good pair
     * gets {version, devunsupport:false, errorMsg:"", fail:false, username, displayName} and the
     * login cookie JSESSIONID; a bad pair {fail:true, errorMsg}.
     */
    Reply login(Request req) {
        String username = req.first("fr_username", "username", "user", "fsusername");
        String password = req.first("fr_password", "password", "pwd", "passwd");
        JSONObject user = state.checkPassword(username, password);
        if (user == null) {
            return Reply.json(Json.obj(
                    "version", state.version(),
                    "fail", true,
                    "devunsupport", false,
                    "errorMsg", username.isEmpty() ? "User name is empty" : "Wrong user name or password"));
        }
        String token = state.login(username);
        return Reply.json(Json.obj(
                "version", state.version(),
                "devunsupport", false,
                "errorMsg", "",
                "fail", false,
                "username", username,
                "displayName", user.optString("displayName", username)))
                .withCookie(ServerState.LOGIN_COOKIE, token);
    }

    Reply logout(Request req) {
        boolean known = state.loggedInUser(req) != null;
        state.logout(state.loginToken(req));
        return Reply.json(Json.obj("success", known));
    }

    /** oldp, np: {success:true} when oldp is the user's password, else {success:false, errorMsg}. */
    Reply changePassword(Request req) {
        String user = state.loggedInUser(req);
        if (user == null) {
            return Reply.json(Json.obj("success", false, "errorMsg", "Not logged in"));
        }
        String oldPassword = req.first("oldp");
        String newPassword = req.first("np");
        if (state.checkPassword(user, oldPassword) == null) {
            return Reply.json(Json.obj("success", false, "errorMsg", "Old password is wrong"));
        }
        if (newPassword.isEmpty()) {
            return Reply.json(Json.obj("success", false, "errorMsg", "New password is empty"));
        }
        state.setPassword(user, newPassword);
        return Reply.json(Json.obj("success", true));
    }

    /** downloadedAttachID: {} when the client has the current image, else {attachId, attachData (base64 PNG)}. */
    Reply launchImage(Request req) {
        JSONObject image = state.server().optJSONObject("launchImage");
        if (image == null || image.optString("attachId").equals(req.first("downloadedAttachID"))) {
            return Reply.json(new JSONObject());
        }
        return Reply.json(Json.obj("attachId", image.optString("attachId"), "attachData", image.optString("data")));
    }
}

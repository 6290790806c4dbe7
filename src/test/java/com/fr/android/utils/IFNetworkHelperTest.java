/*
 * Exercises IFNetworkHelper against a local ReportServer that is started before each test and
 * stopped after it. One test logs in and then changes the password, which only works because
 * HttpUtil keeps the login cookie in a static field between requests. The other test checks two
 * failures: a JSON object given where an array is expected, and a request to a stopped server,
 * both of which must reach a failure callback. Callbacks store their answer in an AtomicReference,
 * and the test polls it with TestSupport.waitFor because answers arrive asynchronously.
 */
package com.fr.android.utils;

import com.fr.android.TestSupport;
import com.fr.android.ui.Callback;
import com.fr.android.ui.FinishCallBack;
import com.fr.android.utils.http.HttpUtil;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Requests to the report server: op/cmd and parameters go out, the answer comes back to the
 * callback on the UI thread, the login session cookie is kept for later requests, and an
 * unreadable answer or a dead server ends in a failure callback.
 */
@RunWith(RobolectricTestRunner.class)
public class IFNetworkHelperTest {

    /**
     * The server for the current test; the dead-server test replaces it, so tearDown stops
     * whichever instance is current.
     */
    private ReportServer server;

    @Before
    public void setUp() {
        server = ReportServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginSessionIsKeptForLaterRequests() throws Exception {
        // Stays null until the callback fires, which is the condition waitFor polls on.
        final AtomicReference<JSONObject> login = new AtomicReference<JSONObject>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("fr_username", "demo");
        params.put("fr_password", "demo");
        IFNetworkHelper.loadJSONDataAsync(server.url(), "fs_mobile_main", "login", params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                login.set(data);
            }

            @Override
            public void loadFail() {
            }
        });
        TestSupport.waitFor(() -> login.get() != null);
        // With a default of true, a missing "fail" key counts as a failure; only an explicit false
        // passes.
        assertFalse(login.get().optBoolean("fail", true));
        // appCookie is static, so the session from this login carries over to the next request.
        assertNotNull(HttpUtil.appCookie);
        assertEquals("JSESSIONID", HttpUtil.appCookie.getName());

        // changing the password needs the login session
        final AtomicReference<String> changed = new AtomicReference<String>();
        Map<String, String> pw = new HashMap<String, String>();
        pw.put("oldp", "demo");
        pw.put("np", "demo");
        IFNetworkHelper.loadTextString(server.url(), "fs_main", "user_changepw", pw, new Callback<String>() {
            @Override
            public void load(String data) {
                changed.set(data);
            }

            @Override
            public void loadFail() {
                // Setting a value ends the wait; parsing "failed" as JSON below then throws, so
                // the test errors instead of timing out.
                changed.set("failed");
            }
        });
        TestSupport.waitFor(() -> changed.get() != null);
        assertTrue(new JSONObject(changed.get()).getBoolean("success"));
    }

    @Test
    public void unreadableAnswerAndDeadServerFail() throws Exception {
        // a JSON object where an array is wanted
        final AtomicReference<String> result = new AtomicReference<String>();
        // With no parameters, isokformobile answers with an object, and reading it as an array has
        // to end in loadFail.
        IFNetworkHelper.loadJSONArrayAsync(server.url(), "fs_mobile_main", "isokformobile", null, new Callback<JSONArray>() {
            @Override
            public void load(JSONArray data) {
                result.set("loaded");
            }

            @Override
            public void loadFail() {
                result.set("failed");
            }
        });
        TestSupport.waitFor(() -> result.get() != null);
        assertEquals("failed", result.get());

        // The URL is captured before stopping, so the request goes to a port where nothing listens
        // any more.
        String deadUrl = server.url();
        server.stop();
        final AtomicReference<String> status = new AtomicReference<String>();
        IFNetworkHelper.loadTextStringWithAjax(deadUrl, "", "", new HashMap<String, String>(), new FinishCallBack<String>() {
            @Override
            public void load(String data) {
                status.set("loaded");
            }

            @Override
            public void loadFail() {
                status.set("failed");
            }

            // This two-argument overload is the one the test expects: a status of "error" with a
            // non-null throwable, not the plain loadFail.
            @Override
            public void loadFail(String textStatus, Throwable throwable) {
                status.set(textStatus + ":" + (throwable != null));
            }
        });
        TestSupport.waitFor(() -> status.get() != null);
        assertEquals("error:true", status.get());
        // A fresh instance gives tearDown a running server to stop instead of the one already
        // stopped here.
        server = ReportServer.start();
    }
}

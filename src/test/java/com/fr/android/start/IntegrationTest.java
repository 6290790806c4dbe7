/*
 * Drives the app's entry points for other apps against a ReportServer started fresh for each test.
 * These are the IFIntegrationUtils calls, the third-app and OA extras on the welcome screens, and
 * the URL and welcome intents. setUp clears login state left in the process through
 * StartFlowTest.reset, starts the server and builds a bare host Activity that serves as the
 * Context for every call; tearDown puts back the default uncaught-exception handler and stops the
 * server. Asynchronous calls report through the Result callback or through shared static state
 * such as IFLocalHistory, which tests poll with TestSupport.waitFor before asserting. Started
 * activities are read from Robolectric's started-activity queue with StartFlowTest.started and
 * open, which consume that queue, so each test asks for them in the order they were started.
 */
package com.fr.android.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
import com.fr.android.activity.IFIntegrationUtils;
import com.fr.android.activity.IFOEMUtils;
import com.fr.android.activity.LoadAppFromURLActivity;
import com.fr.android.activity.LoadAppFromWelcomeActivity;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.activity.IFLoginUI4Pad;
import com.fr.android.app.activity.IFLoginZY;
import com.fr.android.app.activity.IFLoginZY4Pad;
import com.fr.android.app.activity.IFWelcome4Pad;
import com.fr.android.app.activity.IFWelcome4Phone;
import com.fr.android.app.contents.IFMainPage;
import com.fr.android.app.contents.IFMainPage4Pad;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.base.IFEntryNode;
import com.fr.android.cache.IFCacheManager;
import com.fr.android.ifbase.IFAppConstants;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFReportActivityWithPath;
import com.fr.android.test.StartActivity;
import com.fr.android.test.TestLoadURL;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFLocalHistory;
import com.fr.android.utils.IFSharedPreferencesHelper;
import com.fr.android.utils.http.HttpUtil;
import com.fr.stub.reportserver.Request;
import com.fr.stub.reportserver.ReportServer;
import com.fr.stub.reportserver.ServerState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starting from outside: the integration calls and the URL and welcome intents,
 * against the stand-in report server.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationTest {

    /**
     * A new server per test, so server state such as sessions, passwords and the version it
     * reports never carries over between tests.
     */
    private ReportServer server;
    /**
     * A plain Activity with none of the app's screens, used only as the Context handed to the
     * app's calls.
     */
    private Activity host;

    // the welcome installs the crash handler, which ends the process; later tests run without it
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void setUp() throws Exception {
        // Read before any test code runs, so tearDown can restore whatever handler the process had
        // even after a welcome screen replaced it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Static login, message and history state survives between tests in the same process, so
        // it is cleared before the server starts and before any screen is built.
        StartFlowTest.reset();
        server = ReportServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Restored before the server stops, so a failure while stopping cannot leave the welcome's
        // handler installed for the next test.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        server.stop();
    }

    /** Collects what a call hands to its callback. */
    private static class Result<T> implements Callback<T> {
        /**
         * Stays null when loadFail is called, so only read it after checking failed.
         */
        T value;
        /**
         * Set by both load and loadFail, so a waitFor on done ends on success and on failure alike
         * instead of running into its timeout.
         */
        boolean done;
        boolean failed;

        @Override
        public void load(T t) {
            value = t;
            done = true;
        }

        @Override
        public void loadFail() {
            failed = true;
            done = true;
        }
    }

    /**
     * Logs in as demo/demo through IFIntegrationUtils and waits for the callback; later catalogue,
     * password, cache and logout calls rely on the session this leaves in the process.
     */
    private void logInto() throws Exception {
        final Result<JSONObject> login = new Result<JSONObject>();
        IFIntegrationUtils.logInto(host, server.url(), "demo", "demo", login);
        TestSupport.waitFor(() -> login.done);
        // On a refused login value is null, so this line throws rather than failing the equality
        // check.
        assertEquals("demo", login.value.optString("username"));
    }

    /**
     * Keeps the nodes' order, so a whole level compares as one string, for example the three root
     * nodes become "[Sales, Production, Help]".
     */
    private static List<String> names(List<IFEntryNode> nodes) {
        List<String> names = new ArrayList<String>();
        for (IFEntryNode node : nodes) {
            names.add(node.getText());
        }
        return names;
    }

    @Test
    public void loginWithoutWelcomeOpensMainPage() throws Exception {
        // test/StartActivity logs in this way; starting the stand-in set its server address
        Robolectric.buildActivity(StartActivity.class).setup();
        // The main page fills IFLocalHistory's root data once the catalogue arrives, and the
        // server's catalogue has three top-level entries, so size 3 marks the end of the login.
        TestSupport.waitFor(() -> IFLocalHistory.getRootData().size() == 3);
        assertEquals("[Sales, Production, Help]", names(IFLocalHistory.getRootData()).toString());
        assertNotNull(StartFlowTest.started(IFMainPage.class));
        assertEquals(server.url(), IFBaseFSConfig.getCurrentUrl());
        // The expected user here is not the demo user the other tests log in with.
        assertEquals("w", IFLoginInfo.getInstance(host).getUsername());
    }

    @Test
    public void logIntoSavesTheServer() throws Exception {
        logInto();
        assertEquals(server.url(), IFLoginInfo.getInstance(host).getServerUrl());
        // The saved server row is keyed by its URL, which is what getServerInfoByServerIp looks
        // up.
        assertNotNull(IFDatabaseDealer.getServerInfoByServerIp(host, server.url()));
    }

    @Test
    public void addServerWithCheckSavesAnAnsweringServer() throws Exception {
        IFIntegrationUtils.addServerWithCheck(host, "Stand-in", server.url(), "demo", "demo", true);
        // The server is saved only after it has answered, so the test polls for the row by name
        // rather than checking right away.
        TestSupport.waitFor(() -> IFDatabaseDealer.isServerExists(host, "Stand-in"));
        // the user it was given is saved with the new server
        assertEquals("demo", IFDatabaseDealer.getServerInfoByServerIp(host, server.url()).getUsername());
    }

    @Test
    public void catalogueCallsAnswerAfterLogin() throws Exception {
        logInto();
        final Result<List<IFEntryNode>> tree = new Result<List<IFEntryNode>>();
        // Both requests are started before the single wait, so they run side by side and the wait
        // ends only when both callbacks have fired.
        IFIntegrationUtils.loadReportTree(host, tree);
        final Result<List<IFEntryNode>> favourites = new Result<List<IFEntryNode>>();
        IFIntegrationUtils.loadFavorites(favourites);
        TestSupport.waitFor(() -> tree.done && favourites.done);
        assertEquals("[Sales, Production, Help]", names(tree.value).toString());
        // The children of the first root node, Sales, in the order the server returns them.
        assertEquals("[Sales by region, Order entry, Sales dashboard, Sales analysis, Deliveries]",
                names(tree.value.get(0).getChildNodes()).toString());
        assertEquals("[Sales by region, Sales dashboard]", names(favourites.value).toString());
    }

    @Test
    public void loadEntryViewOpensTheReport() throws Exception {
        logInto();
        final Result<List<IFEntryNode>> tree = new Result<List<IFEntryNode>>();
        IFIntegrationUtils.loadReportTree(host, tree);
        TestSupport.waitFor(() -> tree.done);
        // The first report under Sales, "Sales by region".
        IFEntryNode report = tree.value.get(0).getChildNodes().get(0);
        // loadEntryView starts the report screen at once, so the intent can be read without
        // waiting.
        IFIntegrationUtils.loadEntryView(host, report);
        Intent intent = StartFlowTest.started(IFReportActivity.class);
        assertNotNull(intent);
        assertEquals(report, intent.getParcelableExtra("node"));
    }

    @Test
    public void changePasswdChangesThePassword() throws Exception {
        logInto();
        final Result<String> changed = new Result<String>();
        final Result<String> refused = new Result<String>();
        IFIntegrationUtils.changePasswd(host, "demo", "demo2", changed, refused);
        // Waiting on either callback lets a refusal end the wait; the next assertion then tells
        // which one fired.
        TestSupport.waitFor(() -> changed.done || refused.done);
        assertTrue(changed.done);
        // The server itself must now accept the new password for demo.
        assertNotNull(server.state().checkPassword("demo", "demo2"));
    }

    @Test
    public void httpOEMHandsTheHostsSessionToRequests() throws Exception {
        // the host app logged in itself, keeps the server without a login and lends its session
        final String token = server.state().login("demo");
        // Saves the server with its user and password but does not log in, so any session must
        // come from the OEM hook.
        IFIntegrationUtils.cacheServerInfo(host, "Stand-in", server.url(), "demo", "demo");
        // Each connection the app opens then carries the host app's session cookie, built from the
        // token the server issued.
        IFOEMUtils.setHttpOEM(connection -> connection.setRequestProperty("Cookie", ServerState.LOGIN_COOKIE + "=" + token));
        try {
            final Result<List<IFEntryNode>> favourites = new Result<List<IFEntryNode>>();
            IFIntegrationUtils.loadFavorites(favourites);
            TestSupport.waitFor(() -> favourites.done);
            assertEquals("[Sales by region, Sales dashboard]", names(favourites.value).toString());
        } finally {
            // The OEM hook is static, so it is cleared in finally; otherwise later tests would
            // send this cookie too.
            IFOEMUtils.setHttpOEM(null);
        }
        // Loading favourites through the lent session leaves the cached server's user unchanged.
        assertEquals("demo", IFDatabaseDealer.getServerInfoByServerIp(host, server.url()).getUsername());
    }

    @Test
    public void addedAndRemovedServersChangeTheServerList() {
        IFIntegrationUtils.addServerWithName(host, "Stand-in", server.url(), "demo", "demo");
        // The row is looked up by name and URL together, then read back by its id.
        assertEquals("demo", IFDatabaseDealer.getServerInfo(host, IFDatabaseDealer.getServerId(host, "Stand-in", server.url())).getUsername());
        // Two servers: the demo server already in the list plus the one just added.
        assertEquals(2, IFDatabaseDealer.getServerList(host).size());
        IFIntegrationUtils.removeServer(host, "Stand-in", server.url());
        // Removing the added server leaves only the demo server at the head of the list.
        assertEquals(IFAppConstants.DEMO_SERVER_NAME, IFDatabaseDealer.getServerList(host).get(0).getServerName());
        IFIntegrationUtils.removeDemoServer(host);
        // removeDemoServer empties the list, which shows the demo server was the only row left.
        assertTrue(IFDatabaseDealer.getServerList(host).isEmpty());
    }

    @Test
    public void thirdAppLoginOpensMainPage() throws Exception {
        Intent intent = new Intent(host, IFWelcome4Phone.class);
        // The third* extras carry the server name, URL and credentials another app hands to the
        // welcome screen.
        intent.putExtra("thirdName", "Stand-in");
        intent.putExtra("thirdURL", server.url());
        intent.putExtra("thirdUser", "demo");
        intent.putExtra("thirdPass", "demo");
        Robolectric.buildActivity(IFWelcome4Phone.class, intent).setup();
        // Same end-of-login signal as in the first test: three root entries in the local history.
        TestSupport.waitFor(() -> IFLocalHistory.getRootData().size() == 3);
        assertNotNull(StartFlowTest.started(IFMainPage.class));
        // the third app's user logs in automatically from now on
        IFLoginInfo saved = IFDatabaseDealer.getServerInfo(host, IFDatabaseDealer.getServerId(host, "Stand-in"));
        assertEquals("demo", saved.getUsername());
        assertTrue(saved.isAutoLogin());
    }

    /** The saved, selected stand-in, and an OA app's start of the welcome screen with user demo. */
    private Intent oaIntent(Class<?> welcome, String password) {
        // The row must exist before its id can be looked up and saved as the selected server,
        // hence this order of the three calls.
        IFDatabaseDealer.insertServerInfo(host, "Stand-in", server.url());
        IFSharedPreferencesHelper.makeSureSaveServer(host);
        IFSharedPreferencesHelper.saveServerID(host, IFDatabaseDealer.getServerId(host, "Stand-in"));
        Intent intent = new Intent(host, welcome);
        // The fromurl extra marks a start from an OA app; the user and password extras then log in
        // to the selected saved server.
        intent.putExtra("fromurl", "seeyon://oa/report");
        intent.putExtra("username", "demo");
        intent.putExtra("password", password);
        return intent;
    }

    @Test
    public void oaLoginUsesTheSavedServer() throws Exception {
        Intent intent = oaIntent(IFWelcome4Phone.class, "demo");
        Robolectric.buildActivity(IFWelcome4Phone.class, intent).setup();
        TestSupport.waitFor(() -> IFLocalHistory.getRootData().size() == 3);
        assertNotNull(StartFlowTest.started(IFMainPage.class));
        assertEquals("Stand-in", IFLoginInfo.getInstance(host).getServerName());
    }

    @Test
    public void oaLoginScreenLogsInWhenTheOaPasswordFails() throws Exception {
        Intent intent = oaIntent(IFWelcome4Phone.class, "wrong");
        final IFWelcome4Phone welcome = Robolectric.buildActivity(IFWelcome4Phone.class, intent).setup().get();
        // The welcome finishes once it has handed over to the next screen, which for a refused
        // password is the OA login screen.
        TestSupport.waitFor(() -> welcome.isFinishing());
        // the OA's password is refused: the OA login screen asks for them, naming the saved server
        final IFLoginZY login = StartFlowTest.open(IFLoginZY.class);
        // The server_msg label shows the name of the saved, selected server.
        assertEquals("Stand-in", ((TextView) login.findViewById(StartFlowTest.id(login, "server_msg"))).getText().toString());
        ((EditText) login.findViewById(StartFlowTest.id(login, "login_username"))).setText("demo");
        ((EditText) login.findViewById(StartFlowTest.id(login, "login_password"))).setText("demo");
        login.findViewById(StartFlowTest.id(login, "login_submit")).performClick();
        // Both conditions: the login screen closes, and the main page has loaded the three root
        // entries.
        TestSupport.waitFor(() -> login.isFinishing() && IFLocalHistory.getRootData().size() == 3);
        assertNotNull(StartFlowTest.started(IFMainPage.class));
        assertEquals("demo", IFLoginInfo.getInstance(host).getUsername());
    }

    @Test
    public void oaLoginScreenWithoutItsSavedServerStaysOpen() throws Exception {
        // no server is saved yet: a login tap must not crash the screen
        IFLoginZY login = Robolectric.buildActivity(IFLoginZY.class).setup().get();
        ((EditText) login.findViewById(StartFlowTest.id(login, "login_username"))).setText("demo");
        ((EditText) login.findViewById(StartFlowTest.id(login, "login_password"))).setText("demo");
        login.findViewById(StartFlowTest.id(login, "login_submit")).performClick();
        // Still open after the tap, with no activity finishing.
        assertFalse(login.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void padOaLoginScreenOpensWithoutItsSavedServer() throws Exception {
        // Together with the xlarge qualifier, the registered device context is what makes the
        // screens take their pad layout.
        IFContextManager.registerDeviceContext(RuntimeEnvironment.getApplication());
        try {
            // no server is saved yet: the pad screen opens with empty rows
            IFLoginZY4Pad login = Robolectric.buildActivity(IFLoginZY4Pad.class).setup().get();
            // The list's adapter still builds its rows when no server is saved.
            assertEquals(4, TestSupport.find(login.getWindow().getDecorView(), ListView.class).getAdapter().getCount());
        } finally {
            // Both IFContextManager and IFContextHelper keep the device in a static deviceContext
            // field; nulling both through reflection returns later tests to a phone.
            for (Class<?> holder : new Class<?>[]{IFContextManager.class, IFContextHelper.class}) {
                Field device = holder.getDeclaredField("deviceContext");
                device.setAccessible(true);
                device.set(null, null);
            }
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void padOaLoginScreenLogsInToThePadMainPage() throws Exception {
        // the launcher registers the device, which tells a pad from a phone
        IFContextManager.registerDeviceContext(RuntimeEnvironment.getApplication());
        try {
            // The wrong password makes the pad welcome hand over to the pad OA login screen
            // instead of the main page.
            Intent intent = oaIntent(IFWelcome4Pad.class, "wrong");
            final IFWelcome4Pad welcome = Robolectric.buildActivity(IFWelcome4Pad.class, intent).setup().get();
            TestSupport.waitFor(() -> welcome.isFinishing());
            // the pad OA screen: tap the saved server's row, type the password, log in
            IFLoginZY4Pad login = StartFlowTest.open(IFLoginZY4Pad.class);
            // The first visible row of the pad login screen's server list.
            View row = TestSupport.find(login.getWindow().getDecorView(), ListView.class).getChildAt(0);
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same time and place inside the row, sent straight to the
            // row's touch handling rather than through performClick.
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            // The login form shown after the row tap is found anywhere in the window's view tree.
            IFLoginUI4Pad form = TestSupport.find(login.getWindow().getDecorView(), IFLoginUI4Pad.class);
            form.getUsername().setText("demo");
            form.getPassword().setText("demo");
            form.getLogin().performClick();
            TestSupport.waitFor(() -> IFLocalHistory.getRootData().size() == 3);
            // On a pad the login leads to IFMainPage4Pad rather than IFMainPage.
            assertNotNull(StartFlowTest.started(IFMainPage4Pad.class));
            assertEquals("demo", IFLoginInfo.getInstance(host).getUsername());
        } finally {
            // later tests run on a phone: forget the pad's device
            for (Class<?> holder : new Class<?>[]{IFContextManager.class, IFContextHelper.class}) {
                Field device = holder.getDeclaredField("deviceContext");
                device.setAccessible(true);
                device.set(null, null);
            }
        }
    }

    @Test
    public void downloadAndCacheReportsKeepsTheReportWithItsParameters() throws Exception {
        logInto();
        // Gives the ConnectivityManager shadow an active, connected Wi-Fi network before the
        // download starts.
        shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // One report to cache: its path on the server, the name it is cached under, and one
        // parameter, region=East.
        JSONArray reports = new JSONArray().put(new JSONObject().put("reportPath", "demo/sales.cpt")
                .put("cacheName", "Sales east").put("parameters", new JSONObject().put("region", "East")));
        final List<List<String>> failed = new ArrayList<List<String>>();
        // The callback receives the list of reports that failed; failed::add records each call, so
        // a non-empty outer list means the download has finished.
        IFIntegrationUtils.downloadAndCacheReports(host, reports, failed::add);
        TestSupport.waitFor(() -> !failed.isEmpty());
        // An empty inner list means every report was cached; otherwise the message shows which
        // ones failed.
        assertTrue("failed: " + failed.get(0), failed.get(0).isEmpty());
        // The first session the server recorded is the report download, and it carried the region
        // parameter.
        assertEquals("East", server.state().sessions().get(0).param("region"));
        IFCacheManager cache = new IFCacheManager(host);
        // The cache keeps the report under the server URL, the user and the report path, listed by
        // its cache name.
        assertEquals(Collections.singletonList("Sales east"), cache.getTempStorageNames(host, server.url(), "demo", "demo/sales.cpt"));
        // Closes the database the cache manager opened.
        cache.closeDB();
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        logInto();
        // A request carrying the app's jsessionid cookie value, so the server state can look up
        // the same session the app holds.
        final Request withSession = new Request(ReportServer.SERVLET,
                Collections.singletonMap("jsessionid", HttpUtil.appCookie.getValue()));
        assertEquals("demo", server.state().loggedInUser(withSession));
        IFIntegrationUtils.logout();
        // logout runs in the background, so the test waits until the server no longer knows a user
        // for that session.
        TestSupport.waitFor(() -> server.state().loggedInUser(withSession) == null);
    }

    @Test
    public void reportUrlOpensTheReport() {
        // test/TestLoadURL sends its report URL; starting the stand-in pointed it here
        Robolectric.buildActivity(TestLoadURL.class).setup();
        // Opens the LoadAppFromURLActivity that TestLoadURL started, which then starts the report
        // screen.
        StartFlowTest.open(LoadAppFromURLActivity.class);
        Intent report = StartFlowTest.started(IFReportActivityWithPath.class);
        assertNotNull(report);
        // The report URL handed on is the server URL followed by a reportlet query.
        assertTrue(report.getStringExtra("url").startsWith(server.url() + "?reportlet="));
        // Opening a report by URL also makes that server the app's current one.
        assertEquals(server.url(), IFBaseFSConfig.getCurrentUrl());
    }

    @Test
    public void urlWithoutReportIsRefused() {
        // The app shows messages only over the activity in front, so the URL screen is made the
        // running task before it is built.
        StartFlowTest.inFront(new ComponentName(RuntimeEnvironment.getApplication(), LoadAppFromURLActivity.class));
        Intent intent = new Intent(host, LoadAppFromURLActivity.class);
        // A server URL with no report in it.
        intent.putExtra("url", server.url());
        Robolectric.buildActivity(LoadAppFromURLActivity.class, intent).setup();
        assertTrue(StartFlowTest.shownMessage().contains(StartFlowTest.string("fr_URL_format_incorrect")));
        // A refused URL starts no report screen.
        assertNull(StartFlowTest.started(IFReportActivityWithPath.class));
    }

    /** Another app asks for a login; the welcome screen shows why it failed and closes. */
    private String outsideLoginRefusal(String password) throws Exception {
        // The serverIp, serverName, username and password extras are what another app hands to the
        // welcome screen.
        Intent intent = new Intent(host, LoadAppFromWelcomeActivity.class);
        intent.putExtra("serverIp", server.url());
        intent.putExtra("serverName", "Stand-in");
        intent.putExtra("username", "demo");
        intent.putExtra("password", password);
        Robolectric.buildActivity(LoadAppFromWelcomeActivity.class, intent).setup();
        // The welcome is made the running task before it opens, so the refusal can be shown over
        // it.
        StartFlowTest.inFront(new ComponentName(RuntimeEnvironment.getApplication(), IFWelcome4Phone.class));
        final IFWelcome4Phone welcome = StartFlowTest.open(IFWelcome4Phone.class);
        TestSupport.waitFor(() -> welcome.isFinishing());
        // A refused login starts no main page.
        assertNull(StartFlowTest.started(IFMainPage.class));
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        // The refusal is read from the latest toast's text views.
        return StartFlowTest.texts(toast.getView()).toString();
    }

    @Test
    public void outsideLoginWithWrongPasswordIsRefused() throws Exception {
        assertTrue(outsideLoginRefusal("wrong").contains(StartFlowTest.string("fr_login_user_password_wrong")));
    }

    @Test
    public void outsideLoginToOldServerIsRefused() throws Exception {
        // The version the server now reports is one the app refuses as too low.
        server.state().server().put("version", "7.0.3");
        assertTrue(outsideLoginRefusal("demo").contains(StartFlowTest.string("fr_server_version_low")));
    }
}

package com.fr.android.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
import com.fr.android.activity.IFIntegrationUtils;
import com.fr.android.activity.LoadAppFromURLActivity;
import com.fr.android.activity.LoadAppFromWelcomeActivity;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.activity.IFWelcome4Phone;
import com.fr.android.app.contents.IFMainPage;
import com.fr.android.app.contents.IFMainPage4Pad;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.base.IFEntryNode;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFReportActivityWithPath;
import com.fr.android.test.StartActivity;
import com.fr.android.test.TestLoadURL;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFLocalHistory;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Starting from outside (issue 18): the integration calls and the URL and welcome intents,
 * against the stand-in report server.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationTest {

    private ReportServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        StartFlowTest.reset();
        server = ReportServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Collects what a call hands to its callback. */
    private static class Result<T> implements Callback<T> {
        T value;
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

    private void logInto() throws Exception {
        final Result<JSONObject> login = new Result<JSONObject>();
        IFIntegrationUtils.logInto(host, server.url(), "demo", "demo", login);
        TestSupport.waitFor(() -> login.done);
        assertEquals("demo", login.value.optString("username"));
    }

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
        TestSupport.waitFor(() -> IFLocalHistory.getRootData().size() == 3);
        assertEquals("[Sales, Production, Help]", names(IFLocalHistory.getRootData()).toString());
        assertNotNull(StartFlowTest.started(IFMainPage.class));
        assertEquals(server.url(), IFBaseFSConfig.getCurrentUrl());
        assertEquals("w", IFLoginInfo.getInstance(host).getUsername());
    }

    @Test
    public void logIntoSavesTheServer() throws Exception {
        logInto();
        assertEquals(server.url(), IFLoginInfo.getInstance(host).getServerUrl());
        assertNotNull(IFDatabaseDealer.getServerInfoByServerIp(host, server.url()));
    }

    @Test
    public void addServerWithCheckSavesAnAnsweringServer() throws Exception {
        IFIntegrationUtils.addServerWithCheck(host, "Stand-in", server.url(), true);
        TestSupport.waitFor(() -> IFDatabaseDealer.isServerExists(host, "Stand-in"));
    }

    @Test
    public void catalogueCallsAnswerAfterLogin() throws Exception {
        logInto();
        final Result<List<IFEntryNode>> tree = new Result<List<IFEntryNode>>();
        IFIntegrationUtils.loadReportTree(host, tree);
        final Result<List<IFEntryNode>> favourites = new Result<List<IFEntryNode>>();
        IFIntegrationUtils.loadFavorites(favourites);
        TestSupport.waitFor(() -> tree.done && favourites.done);
        assertEquals("[Sales, Production, Help]", names(tree.value).toString());
        assertEquals("[Sales by region, Order entry, Sales dashboard, Sales analysis]",
                names(tree.value.get(0).getChildNodes()).toString());
        assertEquals("[Sales by region, Sales dashboard]", names(favourites.value).toString());
    }

    @Test
    public void loadEntryViewOpensTheReport() throws Exception {
        logInto();
        final Result<List<IFEntryNode>> tree = new Result<List<IFEntryNode>>();
        IFIntegrationUtils.loadReportTree(host, tree);
        TestSupport.waitFor(() -> tree.done);
        IFEntryNode report = tree.value.get(0).getChildNodes().get(0);
        IFIntegrationUtils.loadEntryView(host, report);
        Intent intent = StartFlowTest.started(IFReportActivity.class);
        assertNotNull(intent);
        assertEquals(report, intent.getParcelableExtra("node"));
    }

    @Test
    public void reportUrlOpensTheReport() {
        // test/TestLoadURL sends its report URL; starting the stand-in pointed it here
        Robolectric.buildActivity(TestLoadURL.class).setup();
        StartFlowTest.open(LoadAppFromURLActivity.class);
        Intent report = StartFlowTest.started(IFReportActivityWithPath.class);
        assertNotNull(report);
        assertTrue(report.getStringExtra("url").startsWith(server.url() + "?reportlet="));
        assertEquals(server.url(), IFBaseFSConfig.getCurrentUrl());
    }

    @Test
    public void urlWithoutReportIsRefused() {
        StartFlowTest.inFront(new ComponentName(RuntimeEnvironment.getApplication(), LoadAppFromURLActivity.class));
        Intent intent = new Intent(host, LoadAppFromURLActivity.class);
        intent.putExtra("url", server.url());
        Robolectric.buildActivity(LoadAppFromURLActivity.class, intent).setup();
        assertTrue(StartFlowTest.shownMessage().contains(StartFlowTest.string("fr_URL_format_incorrect")));
        assertNull(StartFlowTest.started(IFReportActivityWithPath.class));
    }

    @Test
    public void outsideLoginWithWrongPasswordIsRefused() throws Exception {
        Intent intent = new Intent(host, LoadAppFromWelcomeActivity.class);
        intent.putExtra("serverIp", server.url());
        intent.putExtra("serverName", "Stand-in");
        intent.putExtra("username", "demo");
        intent.putExtra("password", "wrong");
        Robolectric.buildActivity(LoadAppFromWelcomeActivity.class, intent).setup();
        StartFlowTest.inFront(new ComponentName(RuntimeEnvironment.getApplication(), IFWelcome4Phone.class));
        final IFWelcome4Phone welcome = StartFlowTest.open(IFWelcome4Phone.class);
        TestSupport.waitFor(() -> welcome.isFinishing());
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertTrue(StartFlowTest.texts(toast.getView()).contains(StartFlowTest.string("fr_login_user_password_wrong")));
        assertNull(StartFlowTest.started(IFMainPage.class));
        assertNull(StartFlowTest.started(IFMainPage4Pad.class));
    }
}

/*
 * Runs JavaScript in the scope of an opened report and checks what reaches the Android views and
 * the server. setUp starts a ReportServer, logs in and opens entry 11 in view mode through the
 * IFReportActivityTest helpers. Each test then either drives the activity's reportContentUI with
 * fireAction or pops hyperlinks built by IFHyperlinkFactory, and reads cells through ui(). Timers
 * advance only when the test idles the Robolectric main looper, and answers that arrive later are
 * awaited with TestSupport.waitFor. tearDown stops the server after every test.
 */
package com.fr.android.report;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fr.android.TestSupport;
import com.fr.android.script.IFHyperlink;
import com.fr.android.script.IFHyperlinkFactory;
import com.fr.android.script.IFHyperlinkPopUI;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.http.HttpUtil;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scripts of the report "Sales by region" run in the scope its content view builds (before.js,
 * contentPane, the timers, ajax), and a mail hyperlink sent to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportScriptTest {

    /**
     * A new server is started for each test; its state() records the mails it received.
     */
    private ReportServer server;
    private IFReportActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ReportServer.start();
        TestSupport.logIn(server.url());
        // Entry 11 in view mode is the starting point of every test.
        activity = IFReportActivityTest.open(IFReportActivityTest.node("11", "Sales by region", IFReportShowType.VIEW));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looked up on each call, because a reload replaces the report view and a kept reference would
     * point at the old one.
     */
    private IFReportUI ui() {
        return IFReportActivityTest.ui(activity);
    }

    @Test
    public void scriptSetsACellAndTurnsThePage() throws Exception {
        // Script locations are spreadsheet style, so 'A2' is column 0, row 1 and 'B2' is column 1,
        // row 1 on the Java side.
        activity.reportContentUI.fireAction("function(){ contentPane.setCellValue('B2', 'Changed ' + contentPane.getCellValue('A2')); }");
        assertEquals("Changed North", ui().getCellValue(1, 1));

        // Going to another page is not immediate, so the test waits for page 3 to be shown.
        activity.reportContentUI.fireAction("function(){ contentPane.gotoPage(contentPane.getTotalPages() - 1); }");
        IFReportActivityTest.waitForPage(activity, 3);
    }

    @Test
    public void repeatingTimerRunsUntilCleared() throws Exception {
        // a timer runs the text of its function in the report's scope, so it counts in a global
        activity.reportContentUI.fireAction("function(){ ticks = 0; timerId = setInterval(function(){ ticks++; "
                + "contentPane.setCellValue('B2', 'tick ' + ticks); }, 100); }");
        // Each poll advances the main looper by one 100 ms period, so the interval can fire once
        // per poll until the cell reads "tick 3".
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "tick 3".equals(ui().getCellValue(1, 1));
        });

        // clearInterval stops the timer whose id the first script stored in the global timerId.
        activity.reportContentUI.fireAction("function(){ clearInterval(timerId); }");
        String stopped = ui().getCellValue(1, 1);
        // One more second is ten periods; the cell must stay as it was once the timer is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(stopped, ui().getCellValue(1, 1));
    }

    @Test
    public void ajaxAnswerReachesTheScript() throws Exception {
        // jssessionid is a global of the report scope, and the success callback gets the answer
        // with its result field.
        activity.reportContentUI.fireAction("function(){ FR.ajax({url: '?op=fr_base&cmd=evaluate_formula', "
                + "data: {expression: '=1+1', sessionID: jssessionid}, "
                + "success: function(res){ contentPane.setCellValue('B2', 'result ' + res.result); }}); }");
        // Only the prefix is checked, so the test does not depend on how the server writes the
        // sum.
        TestSupport.waitFor(() -> ui().getCellValue(1, 1).startsWith("result "));
    }

    @Test
    public void webPageHasTheSessionCookieAndOpensReportLinksNatively() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFWebViewActivity.class.getName());
        intent.putExtra("url", server.root() + "/WebReport/pages/help.html");
        intent.putExtra("title", "Help");
        intent.putExtra("normalLink", true);
        // The web screen is started directly with the url, title and normalLink extras it reads.
        IFWebViewActivity web = Robolectric.buildActivity(IFWebViewActivity.class, intent).setup().get();

        WebView webView = web.myWebView.getWebView();
        // The page URL is loaded as given.
        assertEquals(server.root() + "/WebReport/pages/help.html", shadowOf(webView).getLastLoadedUrl());
        // The app's login cookie from HttpUtil is in the WebView's CookieManager for its domain,
        // so the page shares the session.
        assertTrue(CookieManager.getInstance().getCookie(HttpUtil.appCookie.getDomain()).contains(HttpUtil.appCookie.getValue()));

        // a report link in the page opens the report screen instead
        String link = server.url() + "?reportlet=demo/product.cpt";
        // Calling the client directly acts like a tap on a link inside the page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(IFReportActivityWithPath.class.getName(), next.getComponent().getClassName());
        // The whole link, reportlet query included, is passed on as the url extra.
        assertEquals(link, next.getStringExtra("url"));
    }

    @Test
    public void scriptAndDynamicHyperlinksActOnTheReport() throws Exception {
        // A javascript link runs its script in a JavaScript context and scope, so this call passes
        // those of IFContextManager; the other link types below pass null.
        JSONArray script = new JSONArray("[{type:'javascript', name:'Mark', script:\"contentPane.setCellValue('B2', 'by link')\"}]");
        IFHyperlinkPopUI.popHyperlink(activity, IFHyperlinkFactory.createPopArrayHyperlinks(activity,
                IFContextManager.getJsCx(), IFContextManager.getScope(), activity.getSessionID(), script, activity.reportContentUI));
        assertEquals("by link", ui().getCellValue(1, 1));

        // new parameter values reload the report from its first page
        final IFReportUI before = ui();
        JSONArray dynamic = new JSONArray("[{type:'dynamic', name:'East', parameters:'{\"region\":\"East\"}'}]");
        IFHyperlinkPopUI.popHyperlink(activity, IFHyperlinkFactory.createPopArrayHyperlinks(activity,
                null, null, activity.getSessionID(), dynamic, activity.reportContentUI));
        // The reload is done once a different view exists and is attached to a parent.
        TestSupport.waitFor(() -> ui() != before && ui().getParent() != null);
        // After the reload, column 0 of rows 1 and 2 shows the region parameter "East".
        assertEquals("East", ui().getCellValue(0, 1));
        assertEquals("East", ui().getCellValue(0, 2));
    }

    @Test
    public void webLinkWithAPercentSignOpens() throws Exception {
        // The URL ends in a bare % sign, which is not followed by two hex digits; the link must
        // still open the web screen.
        JSONArray web = new JSONArray("[{type:'web', name:'Rates', url:'http://example.com/rates?cut=5%', parameters:''}]");
        IFHyperlinkPopUI.popHyperlink(activity, IFHyperlinkFactory.createPopArrayHyperlinks(activity, null, null,
                activity.getSessionID(), web, activity.reportContentUI));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IFWebViewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mailHyperlinkIsSentToTheServer() throws Exception {
        // An email link with empty cc and bcc fields.
        JSONArray links = new JSONArray("[{type:'email', name:'Mail', mailTo:'boss@example.com', cc:'', bcc:'',"
                + " title:'Sales', mailText:'See the report', showTplContent:true}]");
        IFHyperlink[] hyperlinks = IFHyperlinkFactory.createPopArrayHyperlinks(activity, null, null,
                activity.getSessionID(), links, activity.reportContentUI);
        IFHyperlinkPopUI.popHyperlink(activity, hyperlinks);

        // Sending finishes after popHyperlink returns, so the test polls the server's mail list.
        TestSupport.waitFor(() -> server.state().mails().size() == 1);
        assertEquals("boss@example.com", server.state().mails().get(0).optString("mailTo"));
        // The mail carries the report's session id.
        assertTrue(server.state().mails().get(0).optString("sessionID").length() > 0);
    }

    @Test
    public void oneShotTimerRunsOnceAndItsMailReachesTheServer() throws Exception {
        // The doubled backslashes in Java become \' in the JavaScript literal, so the script sends
        // single-quoted XML and parameter map text.
        activity.reportContentUI.fireAction("function(){ fired = 0; setTimeout(function(){ fired++; "
                + "contentPane.setCellValue('B2', 'fired ' + fired); "
                + "FR.sentMail({xmlconf: '<Mail to=\\'boss@example.com\\'/>', paraMap: '{\\'region\\':\\'North\\'}'}); }, 100); }");
        // A full second covers ten 100 ms periods; "fired 1" shows that setTimeout ran only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("fired 1", ui().getCellValue(1, 1));

        TestSupport.waitFor(() -> server.state().mails().size() == 1);
        JSONObject mail = server.state().mails().get(0);
        // xmlconf reaches the server as mailXML, while paraMap keeps its name and its text.
        assertEquals("<Mail to='boss@example.com'/>", mail.optString("mailXML"));
        assertEquals("{'region':'North'}", mail.optString("paraMap"));
    }

    @Test
    public void formulaOfAScriptLinkIsEvaluatedByTheServer() throws Exception {
        // The parameter is a formula; the server evaluates it with A2, which holds North, so
        // region becomes NORTH.
        activity.reportContentUI.fireAction("function(){ FR.doHyperlinkByPost('?reportlet=demo/product.cpt', {region: '=UPPER(A2)'}); }");
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the started intent for the checks that
        // follow.
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(IFReportActivityWithPath.class.getName(), next[0].getComponent().getClassName());
        // The evaluated value is added to the link as region=NORTH.
        assertEquals(server.url() + "?reportlet=demo/product.cpt&region=NORTH", next[0].getStringExtra("url"));
    }
}

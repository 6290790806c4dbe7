package com.fr.android.report;

import android.os.Looper;

import com.fr.android.TestSupport;
import com.fr.android.script.IFHyperlink;
import com.fr.android.script.IFHyperlinkFactory;
import com.fr.android.script.IFHyperlinkPopUI;
import com.fr.android.stable.IFReportShowType;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    private ReportServer server;
    private IFReportActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ReportServer.start();
        IFReportActivityTest.login(server);
        activity = IFReportActivityTest.open(IFReportActivityTest.node("11", "Sales by region", IFReportShowType.VIEW));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private IFReportUI ui() {
        return IFReportActivityTest.ui(activity);
    }

    @Test
    public void scriptSetsACellAndTurnsThePage() throws Exception {
        activity.reportContentUI.fireAction("function(){ contentPane.setCellValue('B2', 'Changed ' + contentPane.getCellValue('A2')); }");
        assertEquals("Changed North", ui().getCellValue(1, 1));

        activity.reportContentUI.fireAction("function(){ contentPane.gotoPage(contentPane.getTotalPages() - 1); }");
        IFReportActivityTest.waitForPage(activity, 3);
    }

    @Test
    public void repeatingTimerRunsUntilCleared() throws Exception {
        activity.reportContentUI.fireAction("function(){ var n = 0; timerId = setInterval(function(){ n++; "
                + "contentPane.setCellValue('B2', 'tick ' + n); }, 100); }");
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "tick 3".equals(ui().getCellValue(1, 1));
        });

        activity.reportContentUI.fireAction("function(){ clearInterval(timerId); }");
        String stopped = ui().getCellValue(1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(stopped, ui().getCellValue(1, 1));
    }

    @Test
    public void ajaxAnswerReachesTheScript() throws Exception {
        activity.reportContentUI.fireAction("function(){ FR.ajax({url: '?op=fr_base&cmd=evaluate_formula', "
                + "data: {expression: '=1+1', sessionID: jssessionid}, "
                + "success: function(res){ contentPane.setCellValue('B2', 'result ' + res.result); }}); }");
        TestSupport.waitFor(() -> ui().getCellValue(1, 1).startsWith("result "));
    }

    @Test
    public void mailHyperlinkIsSentToTheServer() throws Exception {
        JSONArray links = new JSONArray("[{type:'email', name:'Mail', mailTo:'boss@example.com', cc:'', bcc:'',"
                + " title:'Sales', mailText:'See the report', showTplContent:true}]");
        IFHyperlink[] hyperlinks = IFHyperlinkFactory.createPopArrayHyperlinks(activity, null, null,
                activity.getSessionID(), links, activity.reportContentUI);
        IFHyperlinkPopUI.popHyperlink(activity, hyperlinks);

        TestSupport.waitFor(() -> server.state().mails().size() == 1);
        assertEquals("boss@example.com", server.state().mails().get(0).optString("mailTo"));
        assertTrue(server.state().mails().get(0).optString("sessionID").length() > 0);
    }
}

package com.fr.android.script;

import android.content.Intent;
import android.widget.ListView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFChartPainterManager;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFReportActivityWithPath;
import com.fr.android.report.IFReportContentUI;
import com.fr.android.report.IFReportUI;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.fr.android.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in's report "Task list" (demo/scripts.cpt) opened by its reportlet path: its own
 * afterload listener, cell hyperlinks (two on Owner, offered in a chooser) and, in write mode, the
 * Status widget's click listener run in the report's scope with its script objects, and a chart
 * pop link opens the report the server names.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportEventScriptTest {

    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = ReportServer.start();
        IFBaseFSConfig.setCurrentUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends IFReportActivity> IFReportContentUI open(Class<T> type, Intent intent) throws Exception {
        intent.setClassName("com.fr.android.IFWidget", type.getName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        final IFReportContentUI content = find(activity.getWindow().getDecorView(), IFReportContentUI.class);
        TestSupport.waitFor(() -> content.getReportUI() != null && content.getReportUI().getParent() != null);
        return content;
    }

    private IFReportContentUI openTasks() throws Exception {
        return openTasks("");
    }

    private IFReportContentUI openTasks(String op) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("url", server.url() + "?reportlet=demo/scripts.cpt" + op);
        intent.putExtra("title", "Task list");
        return open(IFReportActivityWithPath.class, intent);
    }

    @Test
    public void afterloadListenerAndCellScriptLinkChangeShownCells() throws Exception {
        IFReportUI ui = openTasks().getReportUI();
        // the template's afterload listener counted the open tasks into the header
        assertEquals("Status (2 open)", ui.getCellValue(2, 0));

        // the javascript hyperlink of the first task marks it done
        ui.getCell(0, 1).doClick();
        assertEquals("done", ui.getCellValue(2, 1));
    }

    @Test
    public void tappedCellRunsItsWidgetClickListener() throws Exception {
        IFReportUI ui = openTasks("&op=write").getReportUI();
        ui.getCell(2, 1).doClick();
        assertEquals("Status (clicked)", ui.getCellValue(2, 0));
    }

    @Test
    public void scopeObjectsReadAndChangeTheReport() throws Exception {
        final IFReportContentUI tasks = openTasks("&op=write");
        final IFReportUI ui = tasks.getReportUI();
        // globalObject finds a cell widget by name, curLGP reads and sets cells, options tells the sheet
        tasks.fireAction("function(){ globalObject.getWidgetByName('STATUS2').setValue('open'); "
                + "contentPane.curLGP.setCellValue('A1', 'Task (' + contentPane.curLGP.getCellValue('C3') + ', sheet ' + options.reportIndex + ')'); }");
        assertEquals("open", ui.getCellValue(2, 2));
        assertEquals("Task (open, sheet 0)", ui.getCellValue(0, 0));

        // location is the content view: reloading gives a new session with the server's values
        tasks.fireAction("function(){ location.reload(); }");
        TestSupport.waitFor(() -> tasks.getReportUI() != ui && tasks.getReportUI() != null && tasks.getReportUI().getParent() != null);
        assertEquals("done", tasks.getReportUI().getCellValue(2, 2));
    }

    @Test
    public void cellWithTwoLinksOffersBothAndRunsTheChosenOne() throws Exception {
        IFReportUI ui = openTasks().getReportUI();
        ui.getCell(1, 3).doClick();

        ListView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, choices.getAdapter().getCount());
        assertEquals("Mail the owner", choices.getAdapter().getItem(0));
        assertEquals("Take over", choices.getAdapter().getItem(1));
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        assertEquals("me@example.com", ui.getCellValue(1, 3));
    }

    @Test
    public void chartPopLinkOpensTheReportTheServerNames() throws Exception {
        IFReportContentUI tasks = openTasks();
        JSONArray links = new JSONArray("[{type:'chartpop', name:'Detail', chartCMD:'pop', ChartHyperlink_ID:'taskPop', parameters:''}]");
        IFHyperlinkPopUI.popHyperlink(tasks.getContext(), IFHyperlinkFactory.createPopArrayHyperlinks(tasks.getContext(),
                null, null, tasks.getSessionID(), links, tasks));

        TestSupport.waitFor(() -> shadowOf((android.app.Activity) tasks.getContext()).peekNextStartedActivity() != null);
        Intent pop = shadowOf((android.app.Activity) tasks.getContext()).getNextStartedActivity();
        assertEquals("demo/product.cpt", pop.getStringExtra("tpl"));
        assertEquals("Product", open(IFReportActivity.class, pop).getReportUI().getCellValue(0, 0));
    }

    @Test
    public void chartRelateLinkRefreshesTheChartsOfTheNamedCell() throws Exception {
        final IFReportContentUI tasks = openTasks();
        tasks.gotoPage(2);
        TestSupport.waitFor(() -> tasks.getReportUI() != null && tasks.getReportUI().getCurPageIndex() == 2
                && tasks.getReportUI().getParent() != null);
        // the chart cell A6 of the Workload sheet holds hours by owner (the chart the links name) and hours by task
        final String painterID = "Cells__A6__sheet1chart_" + tasks.getSessionID();
        TestSupport.waitFor(() -> IFChartPainterManager.getChartGlyphs(painterID).length == 2);
        final IFChartGlyph byTask = IFChartPainterManager.getChartGlyphs(painterID)[1];
        assertEquals(4, byTask.getPlotGlyph().getCategoryCount());

        // anna's Owner cell relates the charts of A6 to her: her two tasks remain
        tasks.getReportUI().getCell(0, 1).doClick();
        TestSupport.waitFor(() -> byTask.getPlotGlyph().getCategoryCount() == 2);
    }
}

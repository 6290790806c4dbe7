package com.fr.android.script;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in's report "Task list" (demo/scripts.cpt) opened by its reportlet path: its own
 * afterload listener and cell hyperlinks run in the report's scope, and a chart pop link opens
 * the report the server names.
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
        final IFReportContentUI content = find(activity.getWindow().getDecorView());
        TestSupport.waitFor(() -> content.getReportUI() != null && content.getReportUI().getParent() != null);
        return content;
    }

    private static IFReportContentUI find(View view) {
        if (view instanceof IFReportContentUI) {
            return (IFReportContentUI) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            IFReportContentUI found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private IFReportContentUI openTasks() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("url", server.url() + "?reportlet=demo/scripts.cpt");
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
}

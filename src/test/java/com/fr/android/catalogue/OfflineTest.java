/*
 * Robolectric tests of offline use. Each test starts a fresh ReportServer and logs in to the main
 * page. It then drives IFIntegrationUtils, the temp storage page and report activities through the
 * intents they start: CatalogueScreens.started picks up an intent and Robolectric.buildActivity
 * turns it into a live activity. Kept reports either come from the app itself (a one-key download
 * or the title bar's save) or are written straight into the offline temp-data table by keepDraft.
 * Assertions read shown cells, list titles and the server's recorded state. tearDown must undo two
 * pieces of static state, the offline flag and the registered device context, because both outlive
 * a test.
 */
package com.fr.android.catalogue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
import com.fr.android.activity.IFIntegrationUtils;
import com.fr.android.app.contents.IFMainPage;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.offline.ui.IFTempStorageFeetButton;
import com.fr.android.app.offline.ui.IFTempStoragePage;
import com.fr.android.app.offline.ui.IFTempStoragePage4Pad;
import com.fr.android.app.contents.IFEditItemPadBottomTool;
import com.fr.android.utils.IFContextManager;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.app.offline.widget.IFNoticeIcon;
import com.fr.android.base.IFEntryNode;
import com.fr.android.app.IFNodeType;
import com.fr.android.cache.IFCacheConstants;
import com.fr.android.cache.IFCacheProducer;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFReportContentUI;
import com.fr.android.report.IFReportUI;
import com.fr.android.report.IFTopActionViewBar;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline: one-key download and opening the download without the server; the temp
 * storage page opening a kept report to fill with its kept values, deleting, and submitting kept
 * writeable reports (import, verify, submit) against the stand-in, also from the pad's bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private ReportServer server;
    private IFMainPage main;

    @Before
    public void setUp() throws Exception {
        CatalogueScreens.reset();
        server = ReportServer.start();
        // The main page is logged in against this test's server URL, and the helpers below use it
        // as the context for IFIntegrationUtils calls.
        main = CatalogueScreens.logInToMainPage(server.url());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Two tests switch to offline mode with changeToOffLine, so resetting this static flag
        // keeps the next test from starting offline.
        IFAppConfig.isOffLine = false;
        // the next test runs on a phone: forget the pad's device
        for (Class<?> holder : new Class<?>[]{IFContextManager.class, IFContextHelper.class}) {
            // The field is read on the class itself, since set(null, ...) passes no instance, so
            // reflection is the only way to clear what registerDeviceContext stored for the pad
            // test.
            Field device = holder.getDeclaredField("deviceContext");
            device.setAccessible(true);
            device.set(null, null);
        }
    }

    /**
     * loadCacheReportView only starts an intent, so the page has to be built here. A second call
     * builds a new page, which is how tests check what outlives the first one.
     */
    private IFTempStoragePage openTempStoragePage() {
        IFIntegrationUtils.loadCacheReportView(main);
        Intent intent = CatalogueScreens.started(IFTempStoragePage.class);
        assertNotNull("the temp storage page did not open", intent);
        return Robolectric.buildActivity(IFTempStoragePage.class, intent).setup().get();
    }

    /**
     * Titles from every ListView on the page, in view order. An empty result is what the submit
     * tests wait for.
     */
    private static List<String> shownTitles(IFTempStoragePage page) {
        List<String> titles = new ArrayList<String>();
        for (ListView list : CatalogueScreens.findAll(page.getWindow().getDecorView(), ListView.class)) {
            titles.addAll(CatalogueScreens.names(list));
        }
        return titles;
    }

    /** Keeps filled-in cells of a writeable report for later, as the report's temporary save does. */
    private static void keepDraft(String entryId, String title, JSONArray cells) {
        Context context = CatalogueScreens.app();
        IFCacheProducer producer = new IFCacheProducer(context);
        SQLiteDatabase db = producer.getWritableDatabase();
        ContentValues values = new ContentValues();
        // URL and user come from the current login, so the row belongs to the account setUp logged
        // in with. Entry id and reportlet get the same value.
        values.put("serverurl", IFBaseFSConfig.getCurrentUrl());
        values.put("username", IFBaseFSConfig.getCurrentUser());
        values.put("reportlet", entryId);
        values.put("entryid", entryId);
        values.put("title", title);
        values.put("errorinfo", "");
        // The cells are stored as JSON text: cell(1, 1, "Zeta Ltd") gives
        // [{"reportIndex":0,"col":1,"row":1,"value":"Zeta Ltd","realValue":"","type":"text"}].
        values.put("tempdata", cells.toString());
        db.insert(IFCacheConstants.TABLE_OFFLINE_TEMP_DATA, null, values);
        producer.close();
    }

    private static JSONArray cell(int col, int row, String value) throws Exception {
        // This form always targets sheet 0; the second-sheet test uses the four-argument form with
        // sheet 1.
        return cell(0, col, row, value);
    }

    private static JSONArray cell(int sheet, int col, int row, String value) throws Exception {
        return new JSONArray().put(new JSONObject().put("reportIndex", sheet).put("col", col).put("row", row)
                .put("value", value).put("realValue", "").put("type", "text"));
    }

    private static void submitAll(IFTempStoragePage page) {
        // Clicks the first IFTempStorageFeetButton found in the window.
        CatalogueScreens.find(page.getWindow().getDecorView(), IFTempStorageFeetButton.class).performClick();
    }

    /** One-key download of the writeable orders report, on Wi-Fi as the download needs. */
    private void downloadOrders() throws Exception {
        // The shadow ConnectivityManager reports a connected TYPE_WIFI network, which is what the
        // one-key download checks for.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The callback gets one list per finished download. The wait ends on the first callback,
        // and an empty list there means nothing failed.
        final List<List<String>> failed = new ArrayList<List<String>>();
        IFIntegrationUtils.downloadAndCacheReport(main, "demo/orders.cpt", null, "Orders to fill", failed::add);
        TestSupport.waitFor(() -> !failed.isEmpty());
        assertTrue("failed: " + failed.get(0), failed.get(0).isEmpty());
    }

    /** Taps a kept item of the temp storage page and waits for the report it opens. */
    private static IFReportActivity openKept(IFTempStoragePage page, String title, int index) throws Exception {
        // Only the first ListView is used, and index is a position in its adapter, e.g. 1 for the
        // second kept item.
        ListView list = CatalogueScreens.findAll(page.getWindow().getDecorView(), ListView.class).get(0);
        // The row view is made from the adapter so the click carries a real view; position and id
        // are both index.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // Checking the title of the tapped row makes a wrong index fail here rather than at a
        // later cell check.
        assertEquals(title, CatalogueScreens.names(list).get(index));
        Intent intent = CatalogueScreens.started(IFReportActivity.class);
        assertNotNull("the kept report did not open", intent);
        final IFReportActivity report = Robolectric.buildActivity(IFReportActivity.class, intent).setup().get();
        // The report loads asynchronously, so the test waits until an IFReportUI exists in the
        // window.
        TestSupport.waitFor(() -> shownReport(report) != null);
        return report;
    }

    private static IFReportUI shownReport(IFReportActivity report) {
        return CatalogueScreens.find(report.getWindow().getDecorView(), IFReportUI.class);
    }

    /** Taps the shown text with this text; the tap goes to the view that listens for it. */
    private static void tapText(View root, String text) {
        for (TextView view : CatalogueScreens.findAll(root, TextView.class)) {
            // contentEquals compares against the CharSequence from getText without converting it
            // first.
            if (text.contentEquals(view.getText())) {
                View target = view;
                // Walks up from the label to the nearest ancestor with a click listener. If none
                // has one, the walk stops at the top view and clicks it anyway.
                while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                // Runs posted work so the click's effects are visible before the caller's next
                // step. Only the first matching text is tapped.
                CatalogueScreens.idle();
                return;
            }
        }
        throw new AssertionError(text + " is not shown");
    }

    @Test
    public void downloadedReportOpensWithoutServer() throws Exception {
        downloadOrders();

        // The server is stopped before going offline, so the report can only come from the
        // download.
        server.stop();
        IFAppConfig.changeToOffLine(main);
        // The downloaded report is listed under the title given to downloadAndCacheReport.
        assertEquals(Arrays.asList("Orders to fill"), shownTitles(openTempStoragePage()));

        // an outside app opens the downloaded report by its path, as loadEntryView opens any entry
        IFEntryNode node = new IFEntryNode();
        node.setId("demo/orders.cpt");
        node.setText("Orders to fill");
        node.setType(IFNodeType.CPT.toInt());
        IFIntegrationUtils.loadEntryView(main, node);
        Intent intent = CatalogueScreens.started(IFReportActivity.class);
        final IFReportActivity report = Robolectric.buildActivity(IFReportActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> shownReport(report) != null);
        assertEquals("Baker Ltd", shownReport(report).getCellValue(1, 1));
    }

    /** A downloaded report with a parameter: its default parameters are applied before its pages are kept. */
    @Test
    public void downloadedReportWithParameterOpensItsCachedFirstPage() throws Exception {
        // Same Wi-Fi setup as downloadOrders, repeated here because this test downloads
        // demo/sales.cpt.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final List<List<String>> failed = new ArrayList<List<String>>();
        IFIntegrationUtils.downloadAndCacheReport(main, "demo/sales.cpt", null, "Sales offline", failed::add);
        TestSupport.waitFor(() -> !failed.isEmpty());
        assertTrue("failed: " + failed.get(0), failed.get(0).isEmpty());

        server.stop();
        IFAppConfig.changeToOffLine(main);
        IFEntryNode node = new IFEntryNode();
        node.setId("demo/sales.cpt");
        node.setText("Sales offline");
        node.setType(IFNodeType.CPT.toInt());
        IFIntegrationUtils.loadEntryView(main, node);
        final IFReportActivity report = Robolectric.buildActivity(IFReportActivity.class,
                CatalogueScreens.started(IFReportActivity.class)).setup().get();
        // the region default is valid, so the pane submits itself and page 1 comes from the cache
        TestSupport.waitFor(() -> shownReport(report) != null);
        // Cells (0,0) and (0,1) hold the heading and its default value on the first cached page.
        assertEquals("Region", shownReport(report).getCellValue(0, 0));
        assertEquals("North", shownReport(report).getCellValue(0, 1));
    }

    @Test
    public void savedDraftOpensFromTheTempPageWithItsValue() throws Exception {
        downloadOrders();
        IFTempStoragePage page = openTempStoragePage();
        IFReportActivity report = openKept(page, "Orders to fill", 0);
        assertEquals("Baker Ltd", shownReport(report).getCellValue(1, 1));

        // the cell editor hands back a new value, and the title bar's save keeps it for later
        Intent edited = new Intent();
        // These extras carry what the editor returns for sheet 0, column 1, row 1: the cell that
        // shows Baker Ltd above.
        edited.putExtra("back_type", "back_to_write");
        edited.putExtra("reportIndex", 0);
        edited.putExtra("col", 1);
        edited.putExtra("row", 1);
        edited.putExtra("type", "text");
        edited.putExtra("value", "Zeta Ltd");
        edited.putExtra("realValue", "Zeta Ltd");
        // The action name ends with report.toString(), so only this activity's content UI receives
        // the broadcast.
        IFBroadCastManager.sendBroadCast(report, edited, "back_to_content_ui" + report.toString());
        CatalogueScreens.idle();
        ((IFTopActionViewBar) report.getActionBar().getCustomView()).findViewWithTag("page_save").performClick();
        // The activity is finished before a new temp storage page is opened and the same item is
        // reopened.
        report.finish();

        page = openTempStoragePage();
        report = openKept(page, "Orders to fill", 0);
        // The saved value has replaced the downloaded one in the kept item.
        assertEquals("Zeta Ltd", shownReport(report).getCellValue(1, 1));
    }

    @Test
    public void keptReportIsSubmittedAndLeavesTheList() throws Exception {
        // Entry id 12 is a plain id here; the assertions below show the server resolves it to
        // demo/orders.cpt.
        keepDraft("12", "Monday orders", cell(1, 1, "Zeta Ltd"));
        final IFTempStoragePage page = openTempStoragePage();
        assertEquals(Arrays.asList("Monday orders"), shownTitles(page));

        submitAll(page);

        // A kept item leaves the list once its submission succeeds.
        TestSupport.waitFor(() -> shownTitles(page).isEmpty());
        assertEquals("demo/orders.cpt", server.state().submissions().get(0).optString("path"));
        // Column 1, row 1 of the kept cell ends up in rows[0][1]; in the pad test, row 2 ends up
        // in rows[1][1].
        JSONArray rows = server.state().template("demo/orders.cpt").optJSONArray("sheets").optJSONObject(0).optJSONArray("rows");
        assertEquals("Zeta Ltd", rows.optJSONArray(0).optString(1));
    }

    @Test
    public void refusedReportIsKeptWithItsError() throws Exception {
        // Column 3 gets text where the server expects a quantity, so verification refuses it.
        keepDraft("12", "Bad quantity", cell(3, 1, "many"));
        final IFTempStoragePage page = openTempStoragePage();

        submitAll(page);

        // The notice icon marks the refused item. The item stays listed, and nothing is recorded
        // as submitted.
        TestSupport.waitFor(() -> CatalogueScreens.find(page.getWindow().getDecorView(), IFNoticeIcon.class) != null);
        assertEquals(Arrays.asList("Bad quantity"), shownTitles(page));
        assertTrue(server.state().submissions().isEmpty());
    }

    @Test
    public void keptValueOfTheSecondSheetShowsOnThatSheet() throws Exception {
        downloadOrders();
        // Here the entry id is the template path and the cell is on sheet 1, so this becomes the
        // second item after the downloaded one.
        keepDraft("demo/orders.cpt", "Notes to fill", cell(1, 1, 1, "Ring first"));
        final IFReportActivity report = openKept(openTempStoragePage(), "Notes to fill", 1);
        // Sheet 1 of the kept data does not change the first page, which still shows the
        // downloaded value.
        assertEquals("Baker Ltd", shownReport(report).getCellValue(1, 1));

        // Page 2 shows the cell kept with reportIndex 1, so pages count from 1 where sheet indexes
        // count from 0.
        CatalogueScreens.find(report.getWindow().getDecorView(), IFReportContentUI.class).gotoPage(2);
        TestSupport.waitFor(() -> "Ring first".equals(shownReport(report).getCellValue(1, 1)));
    }

    @Test
    public void selectedDraftIsDeleted() throws Exception {
        keepDraft("12", "Monday orders", cell(1, 1, "Zeta Ltd"));
        keepDraft("12", "Tuesday orders", cell(1, 1, "Yew Ltd"));
        IFTempStoragePage page = openTempStoragePage();
        View screen = page.getWindow().getDecorView();

        // Edit puts the list into selection mode, the tap selects one item, and Delete removes
        // only the selected item.
        tapText(screen, "Edit");
        CatalogueScreens.tap(CatalogueScreens.find(screen, ListView.class), "Tuesday orders");
        tapText(screen, "Delete");

        assertEquals(Arrays.asList("Monday orders"), shownTitles(page));
        // A newly built page shows the same list, so the deletion is stored and not just hidden.
        assertEquals(Arrays.asList("Monday orders"), shownTitles(openTempStoragePage()));
        assertTrue(server.state().submissions().isEmpty());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void padSubmitsWhatItsBottomBarSelects() throws Exception {
        keepDraft("12", "Monday orders", cell(1, 1, "Zeta Ltd"));
        keepDraft("12", "Tuesday orders", cell(1, 2, "Yew Ltd"));
        // The device context is what lets loadCacheReportView start the pad page below; tearDown
        // clears it again.
        IFContextManager.registerDeviceContext(CatalogueScreens.app());
        IFIntegrationUtils.loadCacheReportView(main);
        Intent intent = CatalogueScreens.started(IFTempStoragePage4Pad.class);
        assertNotNull("the pad temp storage page did not open", intent);
        // The pad page is held as an IFTempStoragePage, so shownTitles works on it unchanged.
        final IFTempStoragePage page = Robolectric.buildActivity(IFTempStoragePage4Pad.class, intent).setup().get();
        View screen = page.getWindow().getDecorView();

        tapText(screen, "Select all");
        // After Select all, the bottom tool reports itself selected, and Commit all submits both
        // items.
        assertTrue(CatalogueScreens.find(screen, IFEditItemPadBottomTool.class).isSelected());
        tapText(screen, "Commit all");

        TestSupport.waitFor(() -> shownTitles(page).isEmpty());
        JSONArray rows = server.state().template("demo/orders.cpt").optJSONArray("sheets").optJSONObject(0).optJSONArray("rows");
        assertEquals("Zeta Ltd", rows.optJSONArray(0).optString(1));
        assertEquals("Yew Ltd", rows.optJSONArray(1).optString(1));
    }
}

package com.fr.android.catalogue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
import com.fr.android.activity.IFIntegrationUtils;
import com.fr.android.app.contents.IFMainPage;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.offline.ui.IFTempStorageFeetButton;
import com.fr.android.app.offline.ui.IFTempStoragePage;
import com.fr.android.app.offline.widget.IFNoticeIcon;
import com.fr.android.base.IFEntryNode;
import com.fr.android.app.IFNodeType;
import com.fr.android.cache.IFCacheConstants;
import com.fr.android.cache.IFCacheProducer;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFReportUI;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline (issue 8): one-key download and opening the download without the server; the temp
 * storage page submitting kept writeable reports (import, verify, submit) against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private ReportServer server;
    private IFMainPage main;

    @Before
    public void setUp() throws Exception {
        CatalogueScreens.reset();
        server = ReportServer.start();
        main = CatalogueScreens.logInToMainPage(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        IFAppConfig.isOffLine = false;
    }

    private IFTempStoragePage openTempStoragePage() {
        IFIntegrationUtils.loadCacheReportView(main);
        Intent intent = CatalogueScreens.started(IFTempStoragePage.class);
        assertNotNull("the temp storage page did not open", intent);
        return Robolectric.buildActivity(IFTempStoragePage.class, intent).setup().get();
    }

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
        values.put("serverurl", IFBaseFSConfig.getCurrentUrl());
        values.put("username", IFBaseFSConfig.getCurrentUser());
        values.put("reportlet", entryId);
        values.put("entryid", entryId);
        values.put("title", title);
        values.put("errorinfo", "");
        values.put("tempdata", cells.toString());
        db.insert(IFCacheConstants.TABLE_OFFLINE_TEMP_DATA, null, values);
        producer.close();
    }

    private static JSONArray cell(int col, int row, String value) throws Exception {
        return new JSONArray().put(new JSONObject().put("reportIndex", 0).put("col", col).put("row", row)
                .put("value", value).put("realValue", "").put("type", "text"));
    }

    private static void submitAll(IFTempStoragePage page) {
        CatalogueScreens.find(page.getWindow().getDecorView(), IFTempStorageFeetButton.class).performClick();
    }

    @Test
    public void downloadedReportOpensWithoutServer() throws Exception {
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final List<List<String>> failed = new ArrayList<List<String>>();
        IFIntegrationUtils.downloadAndCacheReport(main, "demo/orders.cpt", null, "Orders to fill", failed::add);
        TestSupport.waitFor(() -> !failed.isEmpty());
        assertTrue("failed: " + failed.get(0), failed.get(0).isEmpty());

        server.stop();
        IFAppConfig.changeToOffLine(main);
        assertEquals(Arrays.asList("Orders to fill"), shownTitles(openTempStoragePage()));

        // an outside app opens the downloaded report by its path, as loadEntryView opens any entry
        IFEntryNode node = new IFEntryNode();
        node.setId("demo/orders.cpt");
        node.setText("Orders to fill");
        node.setType(IFNodeType.CPT.toInt());
        IFIntegrationUtils.loadEntryView(main, node);
        Intent intent = CatalogueScreens.started(IFReportActivity.class);
        final IFReportActivity report = Robolectric.buildActivity(IFReportActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> CatalogueScreens.find(report.getWindow().getDecorView(), IFReportUI.class) != null);
        assertEquals("Baker Ltd", CatalogueScreens.find(report.getWindow().getDecorView(), IFReportUI.class).getCellValue(1, 1));
    }

    @Test
    public void keptReportIsSubmittedAndLeavesTheList() throws Exception {
        keepDraft("12", "Monday orders", cell(1, 1, "Zeta Ltd"));
        final IFTempStoragePage page = openTempStoragePage();
        assertEquals(Arrays.asList("Monday orders"), shownTitles(page));

        submitAll(page);

        TestSupport.waitFor(() -> shownTitles(page).isEmpty());
        assertEquals("demo/orders.cpt", server.state().submissions().get(0).optString("path"));
        JSONArray rows = server.state().template("demo/orders.cpt").optJSONArray("sheets").optJSONObject(0).optJSONArray("rows");
        assertEquals("Zeta Ltd", rows.optJSONArray(0).optString(1));
    }

    @Test
    public void refusedReportIsKeptWithItsError() throws Exception {
        keepDraft("12", "Bad quantity", cell(3, 1, "many"));
        final IFTempStoragePage page = openTempStoragePage();

        submitAll(page);

        TestSupport.waitFor(() -> CatalogueScreens.find(page.getWindow().getDecorView(), IFNoticeIcon.class) != null);
        assertEquals(Arrays.asList("Bad quantity"), shownTitles(page));
        assertTrue(server.state().submissions().isEmpty());
    }
}

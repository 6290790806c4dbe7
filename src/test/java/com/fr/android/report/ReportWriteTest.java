/*
 * Exercises writing into the order entry report of a ReportServer. Each test opens entry 12 in
 * write mode and feeds in edits the way a cell editor returns them. It then saves, verifies,
 * submits, appends or commits, and checks what the server recorded. editorReturns sends the
 * back_to_write broadcast that the content view listens for and idles the main looper, so the edit
 * is applied before the next check. submit and the save button are reached through tags on the
 * custom action bar. Pictures is a content provider registered under the media store authority, so
 * the picture editor lists the files the test wrote. Each test starts, logs in to and stops its
 * own server.
 */
package com.fr.android.report;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fr.android.TestSupport;
import com.fr.android.app.offline.data.IFTempStorageDataHelper;
import com.fr.android.parameter.ui.fragment.IFEditorFragmentWrite;
import com.fr.android.parameter.ui.uitools.IFParaTitle;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.stub.reportserver.ReportServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The writeable report "Order entry" of the stand-in (entry 12, demo/orders.cpt: Customer text,
 * Quantity number, Status choice; the stand-in verifies the values and keeps what is submitted).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportWriteTest {

    /**
     * Started for each test; its state() exposes the submissions, the commits and the templates as
     * stored after writing.
     */
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = ReportServer.start();
        TestSupport.logIn(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private IFReportActivity openOrders() throws Exception {
        return IFReportActivityTest.open(IFReportActivityTest.node("12", "Order entry", IFReportShowType.WRITE));
    }

    /**
     * The cell editor ends as the write editor does: it tells the content view the new value.
     */
    private static void editorReturns(IFReportActivity activity, int col, int row, String type, String value) {
        // The extras match those the write editor sends: report index, column, row, widget type,
        // and a shown and real value, which are the same text here.
        Intent back = new Intent();
        back.putExtra("back_type", "back_to_write");
        back.putExtra("reportIndex", 0);
        back.putExtra("col", col);
        back.putExtra("row", row);
        back.putExtra("type", type);
        back.putExtra("value", value);
        back.putExtra("realValue", value);
        // The action name ends with the activity's toString, so only this activity's content view
        // gets the edit.
        IFBroadCastManager.sendBroadCast(activity, back, "back_to_content_ui" + activity.toString());
        // The broadcast is handled on the main looper; idling it applies the edit before this
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submit(IFReportActivity activity) {
        IFTopActionViewBar titleBar = (IFTopActionViewBar) activity.getActionBar().getCustomView();
        // Sending finishes later, so callers poll needSubmit until it turns false.
        titleBar.findViewWithTag("page_submit").performClick();
    }

    @Test
    public void editedCellIsSubmittedAndReadBack() throws Exception {
        final IFReportActivity activity = openOrders();
        IFReportUI ui = IFReportActivityTest.ui(activity);
        // Column 1, row 1 is B2, the customer of the first order.
        assertEquals("Baker Ltd", ui.getCellValue(1, 1));

        // tapping the customer cell opens its editor over the report
        IFReportActivityTest.tap(ui.grid, ui.grid.getCell(1, 1));
        // The editor fragment is tagged with the location of the cell it edits.
        Fragment editor = activity.getFragmentManager().findFragmentByTag("B2");
        assertTrue(editor instanceof IFEditorFragmentWrite);

        editorReturns(activity, 1, 1, "text", "Zed Ltd");
        assertEquals("Zed Ltd", ui.getCellValue(1, 1));
        // Once an edit is applied, needSubmit stays true until a submit succeeds.
        assertTrue(activity.reportContentUI.needSubmit());

        submit(activity);
        TestSupport.waitFor(() -> !activity.reportContentUI.needSubmit());
        // Exactly one submission is recorded for the one submit.
        assertEquals(1, server.state().submissions().size());

        // A second open loads the report from the server again, so it must show the submitted
        // customer.
        IFReportActivity again = openOrders();
        assertEquals("Zed Ltd", IFReportActivityTest.ui(again).getCellValue(1, 1));
    }

    @Test
    public void editsSavedForLaterAreInTheTempStorage() throws Exception {
        IFReportActivity activity = openOrders();
        editorReturns(activity, 1, 2, "text", "Zed Ltd");

        IFTopActionViewBar titleBar = (IFTopActionViewBar) activity.getActionBar().getCustomView();
        // page_save keeps the edits on the device without sending them.
        titleBar.findViewWithTag("page_save").performClick();

        // Saving leaves the edits waiting to be submitted.
        assertTrue(activity.reportContentUI.needSubmit());
        // Each stored entry is keyed by entryid, and dataClip of its first data item holds the
        // edits as text.
        JSONArray stored = IFTempStorageDataHelper.getData(activity);
        assertEquals(1, stored.length());
        assertEquals("12", stored.getJSONObject(0).getString("entryid"));
        String edits = stored.getJSONObject(0).getJSONArray("data").getJSONObject(0).getString("dataClip");
        assertTrue(edits.contains("Zed Ltd"));
        // Nothing reaches the server until submit is pressed.
        assertEquals(0, server.state().submissions().size());

        submit(activity);
        TestSupport.waitFor(() -> !activity.reportContentUI.needSubmit());
        // Submitting after a save sends the kept edits as one submission.
        assertEquals(1, server.state().submissions().size());
    }

    /**
     * The screen is the running one, so its messages are shown.
     */
    private static void showsMessages(IFReportActivity activity) {
        // Robolectric's ActivityManager now reports this activity at the top of the only running
        // task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void valueAgainstTheRuleIsRefused() throws Exception {
        final IFReportActivity activity = openOrders();
        showsMessages(activity);
        // Column 3, row 1 is the Quantity of the first order; text there breaks the rule that it
        // is a number.
        editorReturns(activity, 3, 1, "text", "many");

        submit(activity);
        // the stand-in's message is shown on top
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Quantity must be a number"));
        // A refused submit keeps the edit waiting and records nothing.
        assertTrue(activity.reportContentUI.needSubmit());
        assertEquals(0, server.state().submissions().size());

        IFReportActivity again = openOrders();
        // Opening again shows the server's unchanged quantity, 20.
        assertEquals("20", IFReportActivityTest.ui(again).getCellValue(3, 1));
    }

    /**
     * Walks the view tree depth first and returns true at the first TextView whose text contains
     * the given text; a view with neither matching text nor children gives false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rowIsAppendedAndDeleted() throws Exception {
        final IFReportActivity activity = openOrders();
        final IFReportUI before = IFReportActivityTest.ui(activity);

        // The row is inserted below A2 and the report is laid out again, so a new view replaces
        // the old one: A-1001 stays in row 1, row 2 is empty and A-1002 moves to row 3.
        activity.reportContentUI.fireAction("function(){ contentPane.appendReportRC(1, 'A2'); }");
        TestSupport.waitFor(() -> IFReportActivityTest.ui(activity) != before);
        IFReportUI appended = IFReportActivityTest.ui(activity);
        assertEquals("A-1001", appended.getCellValue(0, 1));
        assertEquals("", appended.getCellValue(0, 2));
        assertEquals("A-1002", appended.getCellValue(0, 3));

        // Deleting A3 removes the row that now holds A-1002, so A-1002 is shown in row 2 again.
        activity.reportContentUI.fireAction("function(){ contentPane.deleteReportRC('A3'); }");
        TestSupport.waitFor(() -> IFReportActivityTest.ui(activity) != appended);
        assertEquals("A-1002", IFReportActivityTest.ui(activity).getCellValue(0, 2));
    }

    @Test
    public void scriptVerifiesThenWritesTheEdits() throws Exception {
        final IFReportActivity activity = openOrders();
        showsMessages(activity);
        editorReturns(activity, 1, 2, "text", "Zed Ltd");

        // verifyReport only checks the values: success shows a toast and the edits stay waiting.
        activity.reportContentUI.fireAction("function(){ contentPane.verifyReport(); }");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null
                && hasText(ShadowToast.getLatestToast().getView(), "Data verified"));
        assertTrue(activity.reportContentUI.needSubmit());

        // writeReport sends the edits, and the server's stored template then has the new customer
        // in row 1, column 1 of its first sheet.
        activity.reportContentUI.fireAction("function(){ contentPane.writeReport(); }");
        TestSupport.waitFor(() -> !activity.reportContentUI.needSubmit());
        assertEquals(1, server.state().submissions().size());
        JSONArray rows = server.state().template("demo/orders.cpt").getJSONArray("sheets").getJSONObject(0).getJSONArray("rows");
        assertEquals("Zed Ltd", rows.getJSONArray(1).getString(1));
    }

    @Test
    public void scriptCommitsToTheDatabaseAfterVerifying() throws Exception {
        final IFReportActivity activity = openOrders();
        IFReportUI ui = IFReportActivityTest.ui(activity);
        // the script runs for the cell last tapped
        IFReportActivityTest.tap(ui.grid, ui.grid.getCell(1, 1));
        // The edit comes after the tap, so the committed customer is the new value.
        editorReturns(activity, 1, 1, "text", "Zed Ltd");

        // dbCommit sends the given fields; location, sheetNum and sessionID, checked below, come
        // with them from the last tapped cell, the sheet and the session.
        activity.reportContentUI.fireAction("function(){ contentPane.dbCommit({table: 'orders', customer: contentPane.getCellValue('B2')}); }");
        TestSupport.waitFor(() -> server.state().commits().size() == 1);
        JSONObject fields = server.state().commits().get(0).getJSONObject("fields");
        assertEquals("orders", fields.getString("table"));
        assertEquals("Zed Ltd", fields.getString("customer"));
        // B2 is the tapped cell, and sheet 0 is the first sheet.
        assertEquals("B2", fields.getString("location"));
        assertEquals("0", fields.getString("sheetNum"));
        assertEquals(activity.getSessionID(), fields.getString("sessionID"));
    }

    /** The device's pictures as the media store lists them: one, at path (and second, when set). */
    public static class Pictures extends ContentProvider {
        /**
         * Static, so a test sets the paths before the provider is created; second stays null
         * unless a test sets it, and that test must clear it again.
         */
        static String path;
        static String second;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column, which is the file path, is offered, and every query returns
            // the same rows whatever its uri, selection or order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            if (second != null) {
                cursor.addRow(new Object[]{second});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pictureChosenInItsCellIsSubmitted() throws Exception {
        // A real 40 by 40 PNG is written to the cache directory so the picture grid has a file to
        // read.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crate.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Pictures.path = file.getPath();
        // Registered under MediaStore.AUTHORITY, so the app's image queries are answered by
        // Pictures.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        final IFReportActivity activity = openOrders();
        IFReportUI ui = IFReportActivityTest.ui(activity);

        // the photo cell opens the picture grid; a picture tapped is ticked, back puts it in the cell
        IFReportActivityTest.tap(ui.grid, ui.grid.getCell(5, 1));
        // Column 5, row 1 is F2, the photo cell; its editor fragment carries that tag.
        View editor = activity.getFragmentManager().findFragmentByTag("F2").getView();
        GridView grid = TestSupport.find(editor, GridView.class);
        // Position 0 is the only picture listed.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // doBack closes the editor and hands the ticked picture back to the cell.
        TestSupport.find(editor, IFParaTitle.class).doBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file.getPath(), ui.getCellValue(5, 1));

        submit(activity);
        TestSupport.waitFor(() -> !activity.reportContentUI.needSubmit());
        JSONArray rows = server.state().template("demo/orders.cpt").getJSONArray("sheets").getJSONObject(0).getJSONArray("rows");
        // The server's stored rows hold the picture path at index 0, column 5 of the first sheet.
        assertEquals(file.getPath(), rows.getJSONArray(0).getString(5));
    }

    @Test
    public void pictureAddedLaterKeepsTheOneAlreadyInTheCell() throws Exception {
        File first = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crate.png");
        File second = new File(RuntimeEnvironment.getApplication().getCacheDir(), "label.png");
        for (File file : new File[]{first, second}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Pictures.path = first.getPath();
        Pictures.second = second.getPath();
        // The finally block clears second, so later tests again see a single picture.
        try {
            Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
            final IFReportActivity activity = openOrders();
            IFReportUI ui = IFReportActivityTest.ui(activity);
            // The cell already holds the first picture, set the way the editor returns an
            // Attachment.
            editorReturns(activity, 5, 1, "Attachment", first.getPath());

            // the photo cell opens again on its picture; the second one tapped is added to it
            IFReportActivityTest.tap(ui.grid, ui.grid.getCell(5, 1));
            View editor = activity.getFragmentManager().findFragmentByTag("F2").getView();
            GridView grid = TestSupport.find(editor, GridView.class);
            // Position 1 is the second listed picture, label.png.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            TestSupport.find(editor, IFParaTitle.class).doBack();
            shadowOf(Looper.getMainLooper()).idle();
            // The paths are joined with a comma, the picture already in the cell first.
            assertEquals(first.getPath() + "," + second.getPath(), ui.getCellValue(5, 1));
        } finally {
            Pictures.second = null;
        }
    }
}

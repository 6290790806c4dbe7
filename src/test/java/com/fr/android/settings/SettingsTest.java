/*
 * Drives the app's phone and pad screens under Robolectric against a local ReportServer to check
 * the settings screen opened from the main page, and the work the main page starts in the
 * background. Each test begins with setUp, which clears app state through SettingsScreens, starts
 * a fresh server and stores a login for that server's URL, so launchToMainPage can reach the main
 * page. tearDown stops the server and restores the JVM-wide default uncaught exception handler,
 * which the main page replaces. openSettings and findOptions find the title bar's options button
 * by its drawable, and logIn, logInAgain and openTempStoragePage chain the pop-up login and cache
 * page steps used by the offline test.
 */
package com.fr.android.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fr.android.TestSupport;
import com.fr.android.app.IFNodeType;
import com.fr.android.app.IFVersionHelper;
import com.fr.android.activity.IFIntegrationUtils;
import com.fr.android.activity.IFLaunchActivity;
import com.fr.android.activity.IFOEMUtils;
import com.fr.android.app.activity.IFConfigActivity;
import com.fr.android.app.activity.IFConfigActivity4Pad;
import com.fr.android.app.activity.IFDeviceActivity4Pad;
import com.fr.android.app.activity.IFServerPage4Pad;
import com.fr.android.app.activity.IFWelcome4Pad;
import com.fr.android.app.contents.IFMainPage4Pad;
import com.fr.android.app.activity.IFDeviceActivity;
import com.fr.android.app.activity.IFServerPage;
import com.fr.android.app.activity.IFUpdateService;
import com.fr.android.app.activity.IFWelcome4Phone;
import com.fr.android.app.contents.IFMainPage;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.offline.ui.IFTempStorageFeetButton;
import com.fr.android.app.offline.ui.IFTempStoragePage;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.app.utils.IFFileDealer;
import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.IFBaseItemSetting;
import com.fr.android.ifbase.IFCustomCreateItem;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFReportUI;
import com.fr.android.report.IFTopActionViewBar;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.tools.BugReportActivity;
import com.fr.android.tools.UncaughtExceptionHandler;
import com.fr.android.utils.ACache;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings from the main page's options: the rows, logout, devices, and what hangs off
 * the main page's start: the update check, the launch image, the crash handler.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Started fresh in each setUp. The offline test replaces it with a server restarted on the
     * same port, and tearDown stops whichever instance is current at the end.
     */
    private ReportServer server;
    /**
     * Captured before any test code runs so tearDown can remove the handler the main page
     * installs. Without this, later tests in the same JVM would inherit the app's handler.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void setUp() throws Exception {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The clearing comes before savedLogin so that the login stored for this run's server
        // survives it. savedLogin needs server.url(), which exists only after start.
        SettingsScreens.reset();
        SettingsScreens.forget();
        server = ReportServer.start();
        SettingsScreens.savedLogin(server.url());
    }

    @After
    public void tearDown() {
        // Restored whatever handler the test left installed, before the server is stopped.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        server.stop();
    }

    /** The main page's title bar options button opens the settings screen. */
    static IFConfigActivity openSettings(IFMainPage main) {
        // Searches the whole decor view tree, so the button is found wherever the title bar places
        // it. The assertion fails with a message instead of a NullPointerException on
        // performClick.
        ImageView options = findOptions(main.getWindow().getDecorView());
        assertNotNull("no options button on the main page", options);
        options.performClick();
        // The click only asks for the settings activity to start, so open is handed the class the
        // click should have started.
        return SettingsScreens.open(IFConfigActivity.class);
    }

    /**
     * Depth-first search that returns the first visible ImageView with a click listener whose
     * drawable was created from the fr_icon_setting resource. It returns null when nothing in the
     * tree matches.
     */
    private static ImageView findOptions(View view) {
        // A hidden or gone view cuts off its whole subtree, so an options icon inside an invisible
        // container is never returned.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            Drawable d = ((ImageView) view).getDrawable();
            // The resource id is looked up by name at run time, so the comparison follows whatever
            // id the resource build assigns.
            int setting = view.getResources().getIdentifier("fr_icon_setting", "drawable", view.getContext().getPackageName());
            // The null check comes first because an ImageView may have no drawable. Robolectric's
            // drawable shadow records the resource id it was created from.
            if (d != null && shadowOf(d).getCreatedFromResId() == setting) {
                return (ImageView) view;
            }
        }
        // Children are searched in index order and the first match wins. If two matching icons are
        // visible, the earlier one in the tree is the one clicked.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findOptions(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsListRowsAndLogoutReturnsToServerPage() throws Exception {
        IFMainPage main = SettingsScreens.launchToMainPage();
        IFConfigActivity settings = openSettings(main);
        List<String> rows = SettingsScreens.texts(SettingsScreens.content(settings));
        // containsAll checks only that the rows are present, not their order. The gesture lock row
        // is expected with its off state after a colon and a space, and a failure prints the
        // actual rows.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList(
                SettingsScreens.string("fr_change_password"),
                SettingsScreens.string("fr_gesture_lock") + ": " + SettingsScreens.string("fr_off"),
                SettingsScreens.string("fr_device_management"),
                SettingsScreens.string("fr_check_update"),
                SettingsScreens.string("fr_about"),
                SettingsScreens.string("fr_logout"))));

        // Logout is checked for three results below: the server page starts, both the settings
        // page and the main page finish, and auto-login is cleared on the stored server.
        SettingsScreens.withText(SettingsScreens.content(settings), SettingsScreens.string("fr_logout")).performClick();
        // The assertion below treats a null result as meaning the server page was never started.
        Intent serverPage = SettingsScreens.started(IFServerPage.class);
        assertNotNull("logout did not open the server page", serverPage);
        assertEquals("Stand-in", serverPage.getStringExtra("server"));
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        // the next start does not log in by itself
        assertFalse(IFDatabaseDealer.getSelectedServer(settings).isAutoLogin());
    }

    /**
     * The landscape 1280x800dp qualifiers make the app pick its pad screens. The launch activity
     * is set up directly, and the pad welcome screen is opened before waiting for the pad main
     * page.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void padSettingsOpenPadDevicesAndLogOutToPadServerPage() throws Exception {
        Robolectric.buildActivity(IFLaunchActivity.class).setup();
        SettingsScreens.open(IFWelcome4Pad.class);
        IFMainPage4Pad main = SettingsScreens.waitForMainPage(IFMainPage4Pad.class);
        ImageView options = findOptions(main.getWindow().getDecorView());
        assertNotNull("no options button on the pad main page", options);
        options.performClick();
        IFConfigActivity4Pad settings = SettingsScreens.open(IFConfigActivity4Pad.class);

        // Both rows are looked up in the same pad settings activity. After logout, only the main
        // page's finishing is checked, unlike the phone test.
        SettingsScreens.withText(SettingsScreens.content(settings), SettingsScreens.string("fr_device_management")).performClick();
        assertNotNull(SettingsScreens.open(IFDeviceActivity4Pad.class));
        SettingsScreens.withText(SettingsScreens.content(settings), SettingsScreens.string("fr_logout")).performClick();
        Intent serverPage = SettingsScreens.started(IFServerPage4Pad.class);
        assertNotNull("logout did not open the pad server page", serverPage);
        assertEquals("Stand-in", serverPage.getStringExtra("server"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void changedPasswordIsKept() throws Exception {
        IFConfigActivity settings = openSettings(SettingsScreens.launchToMainPage());
        SettingsScreens.withText(SettingsScreens.content(settings), SettingsScreens.string("fr_change_password")).performClick();
        // The change-password row shows an AlertDialog whose custom view holds two EditTexts, in
        // that order. The test types demo into the first and demo2 into the second, and expects
        // demo2 to become the stored password.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup inputs = (ViewGroup) shadowOf(dialog).getView();
        ((android.widget.EditText) inputs.getChildAt(0)).setText("demo");
        ((android.widget.EditText) inputs.getChildAt(1)).setText("demo2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String changed = SettingsScreens.string("fr_password_changed");
        // The stored password is read only after the confirmation message appears, because the
        // change completes after the click returns.
        TestSupport.waitFor(() -> SettingsScreens.shownMessage().contains(changed));
        assertEquals("demo2", IFDatabaseDealer.getSelectedServer(settings).getPassword());
    }

    /** What an integrating app adds through IFOEMUtils.registerCustomClass. */
    public static class HelpItems extends IFCustomCreateItem {
        /**
         * Static so the test can read it from the instance the settings screen creates. It is
         * never reset, so once set it stays true for later tests in the same JVM.
         */
        static boolean opened;

        public HelpItems(Context context) {
            super(context);
        }

        @Override
        public List<IFBaseItemSetting> getCustomItems(Context context) {
            // A single item whose click sets opened. The test checks that flag after clicking the
            // Help desk row.
            return Collections.singletonList(new IFBaseItemSetting("Help desk", v -> opened = true));
        }
    }

    @Test
    public void customSettingItemsReplaceTheExtraRows() throws Exception {
        // A one-element array is used because the lambda can only capture effectively final
        // locals, yet it must record the click.
        final boolean[] clicked = new boolean[1];
        // Both kinds of item are registered before the settings screen opens, so it builds its
        // rows with them: one item added directly and one supplied by the registered class.
        IFOEMUtils.addCustomSettingItem("Company news", v -> clicked[0] = true);
        IFOEMUtils.registerCustomClass(HelpItems.class);
        IFConfigActivity settings = openSettings(SettingsScreens.launchToMainPage());
        List<String> rows = SettingsScreens.texts(SettingsScreens.content(settings));
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("Company news", "Help desk", SettingsScreens.string("fr_logout"))));
        // The custom items take the place of built-in rows such as change password, while logout
        // is still listed.
        assertFalse(rows.toString(), rows.contains(SettingsScreens.string("fr_change_password")));
        SettingsScreens.withText(SettingsScreens.content(settings), "Company news").performClick();
        SettingsScreens.withText(SettingsScreens.content(settings), "Help desk").performClick();
        assertTrue(clicked[0]);
        assertTrue(HelpItems.opened);
    }

    @Test
    public void deviceListShowsThisDevice() throws Exception {
        IFConfigActivity settings = openSettings(SettingsScreens.launchToMainPage());
        SettingsScreens.withText(SettingsScreens.content(settings), SettingsScreens.string("fr_device_management")).performClick();
        IFDeviceActivity devices = SettingsScreens.open(IFDeviceActivity.class);
        ListView list = devices.getListView();
        // Only this device is listed, so the adapter has exactly one row. Its first text is the
        // build's product name with underscores shown as spaces, and the row holds two texts in
        // all.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        List<String> texts = SettingsScreens.texts(row);
        assertEquals(android.os.Build.PRODUCT.replaceAll("_", " "), texts.get(0));
        assertEquals(2, texts.size());
    }

    @Test
    public void updateCheckOffersNewerVersionAndSkipIsRemembered() throws Exception {
        final IFMainPage main = SettingsScreens.launchToMainPage();
        // No click is needed here: reaching the main page starts an update check against the
        // server, which offers a newer version in an AlertDialog.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must be labelled skip. Clicking it and draining the looper stores
        // the offered version, 8.2.0_12, under the ignoredevversion cache key.
        assertEquals(SettingsScreens.string("fr_skip"), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs the work posted by the click, so the cache write is finished before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("8.2.0_12", ACache.get(main).getAsString("ignoredevversion"));

    }

    @Test
    public void updateDownloadsThePackage() throws Exception {
        SettingsScreens.launchToMainPage();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The positive button accepts the update. Robolectric does not run the resulting service
        // intent by itself, so the test builds IFUpdateService from that intent and delivers one
        // start command.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the update service was not started", start);
        Robolectric.buildService(IFUpdateService.class, start).create().startCommand(0, 1);

        // The package is expected in the update directory under a name built from the offered
        // version: update_8.2.0_12.apk.
        final java.io.File apk = new java.io.File(IFFileDealer.getUpdateDirPath(), "update_8.2.0_12.apk");
        // The ACTION_VIEW start comes after the download, so once it appears the file and its
        // contents can be checked.
        TestSupport.waitFor(() -> SettingsScreens.startedFor(Intent.ACTION_VIEW) != null);
        assertTrue(apk.exists());
        assertEquals("stand-in update package", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void launchImageIsShownAtNextStart() throws Exception {
        IFMainPage main = SettingsScreens.launchToMainPage();
        // The main page fetches the launch image in the background and records its id. The test
        // waits for the file to exist before checking the id.
        TestSupport.waitFor(() -> IFFileDealer.getLaunchImageFile(main).exists());
        assertEquals("launch-1", IFDatabaseDealer.getLaunchImageId(main));

        // Calling reset and then launch acts as a new start. The welcome screen's wrapFrWelcome
        // image should now be a bitmap decoded from the saved file, recognised here by its width.
        SettingsScreens.reset();
        IFWelcome4Phone welcome = SettingsScreens.launch();
        ImageView image = (ImageView) welcome.findViewById(SettingsScreens.id("wrapFrWelcome"));
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // the second start's login ends before the server stops, so that its answer reaches no later test
        SettingsScreens.waitForMainPage(IFMainPage.class);
    }

    @Test
    public void rememberPasswordTickIsPostedToTheMonitor() throws Exception {
        IFConfigActivity settings = openSettings(SettingsScreens.launchToMainPage());
        SettingsScreens.withText(SettingsScreens.content(settings), SettingsScreens.string("fr_logout")).performClick();
        // The logout's server page intent is built into an activity by hand. Advancing the main
        // looper by one second lets the delayed login pop-up appear.
        Robolectric.buildActivity(IFServerPage.class, SettingsScreens.started(IFServerPage.class)).setup();
        // the server's login pop-up shows a second later; the user ticks "remember password"
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(SettingsScreens.id("fr_login_save_password")).performClick();
        // The tick is posted to the server after the click returns, so the test waits. The first
        // monitor post must carry the event name, its data and the URL of the server it was made
        // for.
        TestSupport.waitFor(() -> !server.state().monitorPosts().isEmpty());
        JSONObject post = server.state().monitorPosts().get(0);
        assertEquals("Rememberpassword", post.optString("__name__"));
        assertEquals("rememberpassword", post.optString("__data__"));
        assertEquals(server.url(), post.optString("__server__"));
    }

    @Test
    public void crashIsReportedToFeedbackServer() throws Exception {
        SettingsScreens.launchToMainPage();
        // Reaching the main page must install the app's UncaughtExceptionHandler as the JVM
        // default. tearDown puts the previous handler back.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtExceptionHandler);

        // what the handler hands the report screen
        Intent intent = new Intent(SettingsScreens.app(), BugReportActivity.class);
        intent.putExtra("info", "java.lang.IllegalStateException: boom");
        intent.putExtra("time", "2026-12-16 23:00:00");
        intent.putExtra("server", server.url());
        intent.putExtra("platform", "robolectric");
        intent.putExtra("version", "8.2.0_00");
        intent.putExtra("macaddress", "id");
        // Setting up BugReportActivity with the handler's intent is enough to send the report. The
        // test waits until the server records it, then checks the info and server fields.
        Robolectric.buildActivity(BugReportActivity.class, intent).setup();
        TestSupport.waitFor(() -> !server.state().crashPosts().isEmpty());
        JSONObject post = server.state().crashPosts().get(0);
        assertEquals("java.lang.IllegalStateException: boom", post.optString("__info__"));
        assertEquals(server.url(), post.optString("__server__"));
    }

    /**
     * Offline and back: the server stops, the next start takes the offered offline
     * mode and keeps an edit of a downloaded report; once the server answers again, logging in
     * from the settings' logout brings the app back online and the kept edit is submitted.
     */
    @Test
    public void editKeptOfflineIsSubmittedAfterLoggingInAgain() throws Exception {
        IFMainPage main = SettingsScreens.launchToMainPage();
        // The connectivity shadow reports a connected Wi-Fi network, so the download and caching
        // are attempted.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The callback adds a list each time it is called. Its first call ends the wait below, and
        // only then is the server stopped.
        final List<List<String>> failed = new ArrayList<List<String>>();
        IFIntegrationUtils.downloadAndCacheReport(main, "demo/orders.cpt", null, "Orders to fill", failed::add);
        TestSupport.waitFor(() -> !failed.isEmpty());
        // The port is kept so the server can come back at the same address the stored login points
        // to.
        int port = server.port();
        server.stop();

        // the next start can't log in: the stored server's pop-up offers offline mode
        SettingsScreens.reset();
        SettingsScreens.launch();
        // IFServerPage is passed here because a start that cannot log in stops at the server page.
        SettingsScreens.waitForMainPage(IFServerPage.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(SettingsScreens.shownMessage().contains(SettingsScreens.string("fr_unable_connect_internet_offline_mode")));
        // Confirming the offered offline mode and then logging in through the pop-up reaches the
        // main page with IFAppConfig.isOffLine set.
        SettingsScreens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                SettingsScreens.string("fr_confirm_sure")).performClick();
        logIn();
        main = SettingsScreens.waitForMainPage(IFMainPage.class);
        assertTrue(IFAppConfig.isOffLine);

        // the outside app opens the downloaded report by its path
        IFEntryNode node = new IFEntryNode();
        // The node gets the same path and title used for the download, as a CPT report shown in
        // write mode, so loadEntryView can open the cached copy.
        node.setId("demo/orders.cpt");
        node.setText("Orders to fill");
        node.setType(IFNodeType.CPT.toInt());
        node.setShowType(IFReportShowType.WRITE);
        IFIntegrationUtils.loadEntryView(main, node);
        final IFReportActivity report = SettingsScreens.open(IFReportActivity.class);
        TestSupport.waitFor(() -> TestSupport.find(SettingsScreens.content(report), IFReportUI.class) != null);
        // the customer cell's editor hands back what the user typed; the title bar keeps it
        Intent typed = new Intent();
        typed.putExtra("back_type", "back_to_write");
        typed.putExtra("col", 1);
        typed.putExtra("row", 1);
        typed.putExtra("type", "text");
        typed.putExtra("value", "Zeta Ltd");
        // The action is suffixed with the report activity's toString, so the edit reaches this
        // report instance. It carries the text Zeta Ltd for column 1, row 1.
        IFBroadCastManager.sendBroadCast(report, typed, "back_to_content_ui" + report.toString());
        // idle lets the receiver apply the value before page_save is clicked and the report is
        // finished.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((IFTopActionViewBar) report.getActionBar().getCustomView()).findViewWithTag("page_save").performClick();
        report.finish();

        // Restarting on the same port makes the stored server address reachable again.
        server = ReportServer.start(port);
        logInAgain(main);
        main = SettingsScreens.waitForMainPage(IFMainPage.class);
        assertFalse(IFAppConfig.isOffLine);

        // The cache page lists the kept edit, and its footer button submits it. The list
        // disappears once nothing is left, and the server's template then holds Zeta Ltd in the
        // first sheet's first row, second column.
        final IFTempStoragePage toSubmit = openTempStoragePage(main);
        assertNotNull(TestSupport.find(SettingsScreens.content(toSubmit), ListView.class));
        TestSupport.find(SettingsScreens.content(toSubmit), IFTempStorageFeetButton.class).performClick();
        TestSupport.waitFor(() -> TestSupport.find(SettingsScreens.content(toSubmit), ListView.class) == null);
        JSONArray rows = server.state().template("demo/orders.cpt").optJSONArray("sheets").optJSONObject(0).optJSONArray("rows");
        assertEquals("Zeta Ltd", rows.optJSONArray(0).optString(1));
    }

    /** Logs out from the settings and logs in again in the server's pop-up. */
    private static void logInAgain(IFMainPage main) {
        // The steps depend on each other in order: logout starts the server page, open brings it
        // up, and the one-second advance lets its login pop-up appear before logIn reads it.
        SettingsScreens.withText(SettingsScreens.content(openSettings(main)), SettingsScreens.string("fr_logout")).performClick();
        SettingsScreens.open(IFServerPage.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        logIn();
    }

    /** Types the password in the server's login pop-up and taps login. */
    private static void logIn() {
        // Reads the application's most recent pop-up window, so it must run after the login pop-up
        // is shown. It types demo as the password.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(SettingsScreens.id("login_password"))).setText("demo");
        popup.findViewById(SettingsScreens.id("login_submit")).performClick();
    }

    private static IFTempStoragePage openTempStoragePage(IFMainPage main) {
        // This call starts the temp storage page, and open then returns that page.
        IFIntegrationUtils.loadCacheReportView(main);
        return SettingsScreens.open(IFTempStoragePage.class);
    }
}

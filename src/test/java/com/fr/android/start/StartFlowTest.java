/*
 * Drives the app's start-up UI from IFLaunchActivity onward: the welcome screen, the server list,
 * adding, editing and deleting servers, logging in on a phone, on a pad and through the web login
 * page, and logging in again from the mask after a session expires. Robolectric does not launch
 * activities by itself, so each step reads the next started intent and builds that activity with
 * the same intent. Each test starts a fresh ReportServer and clears static login state with reset.
 * The static helpers at the end are shared with IntegrationTest: started and open walk the
 * started-activity queue, inFront sets ActivityManager's running task so the app's messages
 * appear, find and texts search view trees, and shownMessage reads the dialog showing now.
 */
package com.fr.android.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
import com.fr.android.activity.IFLaunchActivity;
import com.fr.android.activity.IFOEMUtils;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.activity.IFAddServer4Phone;
import com.fr.android.app.activity.IFAddServerUI4Phone;
import com.fr.android.app.activity.IFLoginPage;
import com.fr.android.app.activity.IFLoginUI4Pad;
import com.fr.android.app.activity.IFServerPage;
import com.fr.android.app.activity.IFServerPage4Pad;
import com.fr.android.app.activity.IFServerPageCustom;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.app.activity.IFWelcome4Pad;
import com.fr.android.app.activity.IFWelcome4Phone;
import com.fr.android.app.contents.IFMainPage;
import com.fr.android.app.contents.IFMainPage4Pad;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.app.utils.IFMaskActivity;
import com.fr.android.ifbase.IFAppConstants;
import com.fr.android.ifbase.IFLoginInterface;
import com.fr.android.message.IFUIMessageAbstract;
import com.fr.android.utils.IFLocalHistory;
import com.fr.stub.reportserver.ReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: from the launcher through the welcome screen to the server
 * list, adding a server, logging in to the stand-in report server on a phone and on a pad, and
 * logging in again when the session has expired.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private ReportServer server;
    /**
     * Kept so a test can pause and stop the list while the add screen covers it, then restart it
     * to see the result.
     */
    private ActivityController<IFServerPage> serverPage;
    /**
     * Kept so the add screen's result can be handed back to the list against the intent that
     * started it.
     */
    private Intent addIntent;

    // the welcome installs the crash handler, which ends the process; later tests run without it
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void setUp() throws Exception {
        // Read before reset and the launch, so tearDown can put back the process's own handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        reset();
        // Started after reset, so no login state from an earlier test points at an old server.
        server = ReportServer.start();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        server.stop();
    }

    /** The launcher opens the phone welcome, which, with no saved login, opens the server list. */
    private IFServerPage launchToServerList() {
        // The launcher's setup starts the phone welcome, which open builds from the queue.
        Robolectric.buildActivity(IFLaunchActivity.class).setup();
        open(IFWelcome4Phone.class);
        // With no saved login the welcome starts the server list; the intent is read so the list
        // gets built with the same extras.
        Intent intent = started(IFServerPage.class);
        assertNotNull("the welcome did not open the server list", intent);
        serverPage = Robolectric.buildActivity(IFServerPage.class, intent).setup();
        return serverPage.get();
    }

    private static List<String> serverNames(IFServerPage page) {
        List<String> names = new ArrayList<String>();
        // Each adapter item is a map whose "name" entry is the server's name; String.valueOf turns
        // a missing name into "null".
        ListAdapter adapter = page.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get("name")));
        }
        return names;
    }

    /** The + button opens the add screen; the user switches it to typing. */
    private IFAddServer4Phone openAddServer(IFServerPage page) {
        // Views are looked up by resource name through id, because the tests do not use the app's
        // generated ids.
        page.findViewById(id(page, "add_new_server_btn")).performClick();
        addIntent = started(IFAddServer4Phone.class);
        assertNotNull(addIntent);
        // Pauses and stops the list as the system would when the add screen covers it, so the
        // later restart goes through the full return path.
        serverPage.pause().stop();
        // a phone on silent: the scan screen then plays no beep (Robolectric has no sound)
        page.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        IFAddServer4Phone add = Robolectric.buildActivity(IFAddServer4Phone.class, addIntent).setup().get();
        // The add screen first offers scanning; this tap switches it to the form with typed
        // fields.
        ui(add).getEdit().performClick();
        return add;
    }

    private static IFAddServerUI4Phone ui(IFAddServer4Phone add) {
        // The add screen's UI is the first child of the content view.
        return (IFAddServerUI4Phone) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the server's row; its login pop-up shows a second later. */
    private View openLoginPopup(IFServerPage page, String serverName) {
        // indexOf returns -1 for a missing name, which the assertion turns into a failure naming
        // the server.
        int row = serverNames(page).indexOf(serverName);
        assertTrue(serverName + " is not listed", row >= 0);
        // A fresh row view is built from the adapter for that position and clicked directly.
        page.getListAdapter().getView(row, null, page.getListView()).performClick();
        // The pop-up is shown after a delay, so the main looper is run one second forward before
        // looking for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup.getContentView();
    }

    private void logIn(IFServerPage page, String user, String password) {
        View popup = openLoginPopup(page, "Stand-in");
        ((EditText) popup.findViewById(id(page, "login_username"))).setText(user);
        ((EditText) popup.findViewById(id(page, "login_password"))).setText(password);
        // Made the front task before the submit, so a refusal message can appear over the list.
        inFront(page);
        popup.findViewById(id(page, "login_submit")).performClick();
    }

    @Test
    public void addedServerIsListed() throws Exception {
        IFServerPage page = launchToServerList();
        final IFAddServer4Phone add = openAddServer(page);
        ui(add).getServername().setText("Stand-in");
        ui(add).getUrl().setText(server.url());
        ui(add).getSubmit().performClick();
        TestSupport.waitFor(() -> add.isFinishing());

        // the add screen hands the saved name back to the list
        shadowOf(page).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        serverPage.restart().start().resume();
        assertTrue(serverNames(page).contains("Stand-in"));
        assertTrue(IFDatabaseDealer.isServerExists(page, "Stand-in"));
    }

    @Test
    public void emptyAddressIsRefused() {
        IFServerPage page = launchToServerList();
        IFAddServer4Phone add = openAddServer(page);
        ui(add).getServername().setText("Stand-in");
        inFront(add);
        ui(add).getSubmit().performClick();
        // With no address the add screen shows this message and stays open.
        assertTrue(shownMessage().contains(string("fr_server_name_required")));
        assertFalse(add.isFinishing());
        assertFalse(IFDatabaseDealer.isServerExists(add, "Stand-in"));
    }

    @Test
    public void editedServerIsRenamed() throws Exception {
        IFDatabaseDealer.insertServerInfo(RuntimeEnvironment.getApplication(), "Stand-in", server.url());
        IFServerPage page = launchToServerList();
        // The pop-up's edit button opens the add screen filled with the saved server.
        openLoginPopup(page, "Stand-in").findViewById(id(page, "server_edit")).performClick();
        addIntent = started(IFAddServer4Phone.class);
        assertNotNull(addIntent);
        serverPage.pause().stop();
        final IFAddServer4Phone add = Robolectric.buildActivity(IFAddServer4Phone.class, addIntent).setup().get();
        // The edit screen comes filled with the saved URL.
        assertEquals(server.url(), ui(add).getUrl().getText().toString());
        ui(add).getServername().setText("Stand-in 2");
        ui(add).getSubmit().performClick();
        TestSupport.waitFor(() -> add.isFinishing());

        shadowOf(page).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        serverPage.restart().start().resume();
        assertTrue(serverNames(page).contains("Stand-in 2"));
        // The rename replaces the old name rather than adding a second row.
        assertFalse(serverNames(page).contains("Stand-in"));
    }

    @Test
    public void deletedServerLeavesList() {
        IFDatabaseDealer.insertServerInfo(RuntimeEnvironment.getApplication(), "Stand-in", server.url());
        IFServerPage page = launchToServerList();
        // The pop-up's delete button asks for confirmation before removing the server.
        openLoginPopup(page, "Stand-in").findViewById(id(page, "server_delete")).performClick();
        // the user confirms in the question that follows
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the list refreshes after the confirm.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(serverNames(page).contains("Stand-in"));
        assertFalse(IFDatabaseDealer.isServerExists(page, "Stand-in"));
    }

    @Test
    public void addServerRefusesDuplicateDeadAndOldServers() throws Exception {
        // Saving the server first makes the first submit a duplicate.
        IFDatabaseDealer.insertServerInfo(RuntimeEnvironment.getApplication(), "Stand-in", server.url());
        IFServerPage page = launchToServerList();
        IFAddServer4Phone add = openAddServer(page);
        inFront(add);
        ui(add).getServername().setText("Stand-in");
        ui(add).getUrl().setText(server.url());
        ui(add).getSubmit().performClick();
        final String same = string("fr_same_server_exists");
        TestSupport.waitFor(() -> shownMessage().contains(same));

        // a loopback port nobody listens on
        java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int closedPort = socket.getLocalPort();
        socket.close();
        ui(add).getServername().setText("Gone");
        ui(add).getUrl().setText("http://127.0.0.1:" + closedPort + ReportServer.SERVLET);
        ui(add).getSubmit().performClick();
        final String failed = string("fr_internet_connection_failed");
        TestSupport.waitFor(() -> shownMessage().contains(failed));

        // the stand-in answers a version below the lowest the app accepts
        server.state().server().put("version", "7.0.0");
        ui(add).getServername().setText("Old");
        ui(add).getUrl().setText(server.url());
        ui(add).getSubmit().performClick();
        final String low = string("fr_server_version_low");
        TestSupport.waitFor(() -> shownMessage().contains(low));

        // All three refusals leave the add screen open.
        assertFalse(add.isFinishing());
        // Neither refused server was saved.
        assertFalse(IFDatabaseDealer.isServerExists(add, "Gone") || IFDatabaseDealer.isServerExists(add, "Old"));
    }

    @Test
    public void loginOpensMainPageWithRootEntries() throws Exception {
        IFDatabaseDealer.insertServerInfo(RuntimeEnvironment.getApplication(), "Stand-in", server.url());
        IFServerPage page = launchToServerList();
        logIn(page, "demo", "demo");
        // Three root entries in IFLocalHistory mark a finished login on this server.
        TestSupport.waitFor(() -> IFLocalHistory.getRootData().size() == 3);

        final IFMainPage main = open(IFMainPage.class);
        // The main page draws its entries after it opens, so the test waits for one of them before
        // reading all texts.
        TestSupport.waitFor(() -> texts(main.getWindow().getDecorView()).contains("Production"));
        List<String> texts = texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Sales") && texts.contains("Help"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        IFDatabaseDealer.insertServerInfo(RuntimeEnvironment.getApplication(), "Stand-in", server.url());
        IFServerPage page = launchToServerList();
        logIn(page, "demo", "wrong");
        final String refused = string("fr_login_user_password_wrong");
        TestSupport.waitFor(() -> shownMessage().contains(refused));
        assertNull(started(IFMainPage.class));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void padLoginOpensPadMainPage() throws Exception {
        IFDatabaseDealer.insertServerInfo(RuntimeEnvironment.getApplication(), "Stand-in", server.url());
        Robolectric.buildActivity(IFLaunchActivity.class).setup();
        open(IFWelcome4Pad.class);
        IFServerPage4Pad page = open(IFServerPage4Pad.class);

        // a tap on the server's row fills the login form on the right
        ListView servers = find(page.getWindow().getDecorView(), ListView.class);
        // A fresh view for the row at position 1, which the server-name assertion below shows to
        // be the server logged in through.
        View row = servers.getAdapter().getView(1, null, servers);
        // A down and an up at the same time and place inside the row, sent straight to its touch
        // handling.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        IFLoginUI4Pad form = find(page.getWindow().getDecorView(), IFLoginUI4Pad.class);
        form.getUsername().setText("demo");
        form.getPassword().setText("demo");
        form.getLogin().performClick();

        TestSupport.waitFor(() -> IFLocalHistory.getRootData().size() == 3);
        assertNotNull(started(IFMainPage4Pad.class));
        assertEquals("Stand-in", IFLoginInfo.getInstance(page).getServerName());
    }

    @Test
    public void pageLoginOpensMainPage() throws Exception {
        IFDatabaseDealer.insertServerInfo(RuntimeEnvironment.getApplication(), "Stand-in", server.url());
        // Switches the login to the web page; reset turns this flag off again for later tests.
        IFOEMUtils.setUseH5LoginUI(true);
        Robolectric.buildActivity(IFLaunchActivity.class).setup();
        open(IFWelcome4Phone.class);
        IFServerPageCustom list = open(IFServerPageCustom.class);
        list.getListAdapter().getView(1, null, list.getListView()).performClick();
        // Runs the main looper so the tap starts the login page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        IFLoginPage page = open(IFLoginPage.class);
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // The web view loads the app's default login page.
        assertEquals(IFLoginPage.DEFAULT_LOGIN_PAGE, shadowOf(web).getLastLoadedUrl());
        // the page's script calls the login bridge with what the user typed
        IFLoginInterface bridge = (IFLoginInterface) shadowOf(web).getJavascriptInterface("IFLogin");
        // The page's script would call this with what the user typed; calling it here skips
        // running the page's script.
        bridge.login("demo", "demo", false, true);
        TestSupport.waitFor(() -> IFLocalHistory.getRootData().size() == 3);
        assertNotNull(started(IFMainPage.class));
        // A successful login through the page closes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void expiredSessionLogsInAgainWithoutNewMainPage() throws Exception {
        IFDatabaseDealer.insertServerInfo(RuntimeEnvironment.getApplication(), "Stand-in", server.url());
        // The relogin path uses the selected server, so it is chosen before the mask starts.
        IFDatabaseDealer.setSelectedServer(RuntimeEnvironment.getApplication(),
                IFDatabaseDealer.getServerId(RuntimeEnvironment.getApplication(), "Stand-in"));
        // the main page puts up the mask when the session has expired in the background
        Intent mask = new Intent(RuntimeEnvironment.getApplication(), IFMaskActivity.class);
        // The relogin action makes the mask start the server list after its delay.
        mask.putExtra("action", IFMaskActivity.ACTION_RELOGIN);
        Robolectric.buildActivity(IFMaskActivity.class, mask).setup();
        // Runs the main looper for the mask's delay so it starts the server list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IFMaskActivity.DEFAULT_DELAY));

        Intent intent = started(IFServerPage.class);
        assertNotNull(intent);
        // The relogin extra marks the list as opened for logging in again.
        assertTrue(intent.getBooleanExtra("relogin", false));
        serverPage = Robolectric.buildActivity(IFServerPage.class, intent).setup();
        final IFServerPage page = serverPage.get();
        // the server's login pop-up opens by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(id(page, "login_password"))).setText("demo");
        ((EditText) popup.findViewById(id(page, "login_username"))).setText("demo");
        popup.findViewById(id(page, "login_submit")).performClick();

        // The list closes after the login; the main page already open is kept, so no new one is
        // started.
        TestSupport.waitFor(() -> page.isFinishing());
        assertNull(started(IFMainPage.class));
        // After the relogin the app's current URL is this server's.
        assertEquals(server.url(), IFBaseFSConfig.getCurrentUrl());
    }

    // ---- helpers, also used by IntegrationTest ----

    /** Clears the login state an earlier test left in the process. */
    static void reset() throws Exception {
        // IFLoginInfo keeps the current login in a static field; nulling it makes the next
        // getInstance start from nothing.
        Field current = IFLoginInfo.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
        // the message dialog of an earlier test belongs to a window that is gone
        Field message = IFUIMessageAbstract.class.getDeclaredField("uiMessager");
        // Nulling the static dialog holder keeps the app from showing a message through a window
        // of an earlier test.
        message.setAccessible(true);
        message.set(null, null);
        // Static flags an earlier test may have set: use by another app, offline mode and the web
        // login page, with the local history emptied between them.
        IFWelcome.isOutAppUsing = false;
        IFAppConfig.isOffLine = false;
        IFLocalHistory.clear();
        IFAppConstants.USE_H5_LOGINUI = false;
    }

    /** The app's messages show only over the activity in front (ActivityManager's running task). */
    static void inFront(Activity activity) {
        inFront(activity.getComponentName());
    }

    static void inFront(ComponentName component) {
        // A single running task whose top and base activity are both this component.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = component;
        task.baseActivity = component;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setTasks(Collections.singletonList(task));
    }

    /** The next activity started of this class (others started before it are passed over), or null. */
    static Intent started(Class<? extends Activity> clazz) {
        Intent intent;
        // Consumes the queue: intents for other classes are taken and dropped, so a later started
        // call for one of those classes returns null.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component are passed over.
            if (intent.getComponent() != null && clazz.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Builds the next started activity of this class, as the system would. */
    static <T extends Activity> T open(Class<T> clazz) {
        Intent intent = started(clazz);
        assertNotNull(clazz.getSimpleName() + " was not started", intent);
        // setup runs create, start and resume, as the system would when the activity comes to the
        // front.
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    static int id(Activity activity, String name) {
        // getIdentifier returns 0 for an unknown name, so findViewById then finds nothing.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static String string(String name) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // An unknown name gives id 0, on which getString throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /** The first view of this class under the given one. */
    static <T extends View> T find(View view, Class<T> clazz) {
        // The view itself is checked first, then its children depth-first in order; the first
        // match wins and null means none.
        if (clazz.isInstance(view)) {
            return clazz.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), clazz);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Texts of the visible text views under this view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are dropped.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Texts of the message dialog showing now, empty when none shows. */
    static List<String> shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog or a dismissed one gives an empty list, so a waitFor on contains keeps polling
        // instead of failing.
        if (dialog == null || !dialog.isShowing()) {
            return new ArrayList<String>();
        }
        return texts(dialog.getWindow().getDecorView());
    }
}

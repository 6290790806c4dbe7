package com.fr.android.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fr.android.TestSupport;
import com.fr.android.activity.IFLaunchActivity;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.activity.IFAddServer4Phone;
import com.fr.android.app.activity.IFAddServerUI4Phone;
import com.fr.android.app.activity.IFServerPage;
import com.fr.android.app.activity.IFWelcome4Phone;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.app.contents.IFMainPage;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.utils.IFDatabaseDealer;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (issue 4): from the launcher through the welcome screen to the server
 * list, adding a server, and logging in to the stand-in report server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private ReportServer server;
    private ActivityController<IFServerPage> serverPage;
    private Intent addIntent;

    @Before
    public void setUp() throws Exception {
        reset();
        server = ReportServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The launcher opens the phone welcome, which, with no saved login, opens the server list. */
    private IFServerPage launchToServerList() {
        Robolectric.buildActivity(IFLaunchActivity.class).setup();
        open(IFWelcome4Phone.class);
        Intent intent = started(IFServerPage.class);
        assertNotNull("the welcome did not open the server list", intent);
        serverPage = Robolectric.buildActivity(IFServerPage.class, intent).setup();
        return serverPage.get();
    }

    private static List<String> serverNames(IFServerPage page) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = page.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get("name")));
        }
        return names;
    }

    /** The + button opens the add screen; the user switches it to typing. */
    private IFAddServer4Phone openAddServer(IFServerPage page) {
        page.findViewById(id(page, "add_new_server_btn")).performClick();
        addIntent = started(IFAddServer4Phone.class);
        assertNotNull(addIntent);
        serverPage.pause().stop();
        IFAddServer4Phone add = Robolectric.buildActivity(IFAddServer4Phone.class, addIntent).setup().get();
        ui(add).getEdit().performClick();
        return add;
    }

    private static IFAddServerUI4Phone ui(IFAddServer4Phone add) {
        return (IFAddServerUI4Phone) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the server's row; its login pop-up shows a second later. */
    private View openLoginPopup(IFServerPage page, String serverName) {
        int row = serverNames(page).indexOf(serverName);
        assertTrue(serverName + " is not listed", row >= 0);
        page.getListAdapter().getView(row, null, page.getListView()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup.getContentView();
    }

    private void logIn(IFServerPage page, String user, String password) {
        View popup = openLoginPopup(page, "Stand-in");
        ((EditText) popup.findViewById(id(page, "login_username"))).setText(user);
        ((EditText) popup.findViewById(id(page, "login_password"))).setText(password);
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
        assertTrue(shownMessage().contains(string("fr_server_name_required")));
        assertFalse(add.isFinishing());
        assertFalse(IFDatabaseDealer.isServerExists(add, "Stand-in"));
    }

    @Test
    public void loginOpensMainPageWithRootEntries() throws Exception {
        IFDatabaseDealer.insertServerInfo(RuntimeEnvironment.getApplication(), "Stand-in", server.url());
        IFServerPage page = launchToServerList();
        logIn(page, "demo", "demo");
        TestSupport.waitFor(() -> IFLocalHistory.getRootData().size() == 3);

        final IFMainPage main = open(IFMainPage.class);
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

    // ---- helpers, also used by IntegrationTest ----

    /** Clears the login state an earlier test left in the process. */
    static void reset() throws Exception {
        Field current = IFLoginInfo.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
        IFWelcome.isOutAppUsing = false;
        IFAppConfig.isOffLine = false;
        IFLocalHistory.clear();
        // Robolectric plays no sound: the add screen's scan beep gets an empty media file
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /** The app's messages show only over the activity in front (ActivityManager's running task). */
    static void inFront(Activity activity) {
        inFront(activity.getComponentName());
    }

    static void inFront(ComponentName component) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = component;
        task.baseActivity = component;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setTasks(Collections.singletonList(task));
    }

    /** The next activity started of this class (others started before it are passed over), or null. */
    static Intent started(Class<? extends Activity> clazz) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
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
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static String string(String name) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /** Texts of the visible text views under this view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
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
        if (dialog == null || !dialog.isShowing()) {
            return new ArrayList<String>();
        }
        return texts(dialog.getWindow().getDecorView());
    }
}

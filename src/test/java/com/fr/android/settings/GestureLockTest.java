/*
 * Tests the gesture lock from outside: a pattern drawn twice on the setting screen switches the
 * lock on, and later lock screens must accept that pattern before the app logs in again. Each test
 * starts from a fake report server and a saved auto-login for it. Screens are not started by the
 * system here, so each test finds the intent the app recorded with SettingsScreens.started, builds
 * that activity itself and feeds results back by hand. SettingsScreens.draw turns a list of grid
 * points 1..9 into touch events on the grid.
 */
package com.fr.android.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
import com.fr.android.activity.IFOEMUtils;
import com.fr.android.app.activity.IFConfigActivity;
import com.fr.android.app.activity.IFLoginPage;
import com.fr.android.app.activity.IFServerPage;
import com.fr.android.app.activity.IFServerPageCustom;
import com.fr.android.app.activity.IFWelcome4Phone;
import com.fr.android.app.contents.IFMainPage;
import com.fr.android.app.utils.IFMaskActivity;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFLoginInterface;
import com.fr.android.ui.gesturelock.IFGestureLockActivity;
import com.fr.android.ui.gesturelock.IFGestureLockView;
import com.fr.android.utils.IFContextManager;
import com.fr.stub.reportserver.ReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gesture lock: switched on in settings by drawing a pattern twice, then asked for at the
 * next start before the saved login is used, and when the session has expired; a forgotten pattern
 * is set again after the web page login.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    /**
     * A fake report server is started for each test and stopped in tearDown, so every test logs in
     * against a fresh one.
     */
    private ReportServer server;
    /**
     * Saved before the test and put back in tearDown, so a handler set while one test runs does
     * not carry into the next.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void setUp() throws Exception {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Static state and recorded activity starts from an earlier test are cleared before the
        // new server and saved login are set up.
        SettingsScreens.reset();
        SettingsScreens.forget();
        server = ReportServer.start();
        // Needs the server's URL, so it can only run after the server has started.
        SettingsScreens.savedLogin(server.url());
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        server.stop();
    }

    /**
     * Finds the grid anywhere in the window's view tree and draws it once, so touches sent
     * afterwards land on the grid's real points.
     */
    private static IFGestureLockView lockView(IFGestureLockActivity activity) {
        IFGestureLockView view = find(SettingsScreens.content(activity));
        assertNotNull(view);
        // A zero width would make the bitmap below fail to create, so an unlaid grid is reported
        // here with a clear message.
        assertTrue("the grid is not laid out", view.getWidth() > 0);
        // the grid takes its size at the first drawing
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view;
    }

    /**
     * Depth-first search that returns the first match, or null when the tree holds no grid.
     */
    private static IFGestureLockView find(android.view.View view) {
        if (view instanceof IFGestureLockView) {
            return (IFGestureLockView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                IFGestureLockView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** After a wrong pattern the grid takes touches again once its error mark is cleared. */
    private static void whenTouchable(final IFGestureLockView view) throws Exception {
        // Each try sends a fresh ACTION_DOWN straight to onTouchEvent, and the wait ends on the
        // first one the grid accepts, so the next draw is not dropped.
        TestSupport.waitFor(() -> {
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
            return view.onTouchEvent(down);
        });
    }

    /** The user draws 1-2-3-6 twice on the screen that sets a pattern, as settings open it. */
    private static void setPattern() {
        // The two extras open the screen in the same mode the settings screen uses to set a
        // pattern.
        Intent intent = new Intent(SettingsScreens.app(), IFGestureLockActivity.class);
        intent.putExtra("setGesture", true);
        intent.putExtra("changeConfig", true);
        IFGestureLockActivity setting = Robolectric.buildActivity(IFGestureLockActivity.class, intent).setup().get();
        IFGestureLockView grid = lockView(setting);
        SettingsScreens.draw(grid, 1, 2, 3, 6);
        // The first drawing only records the pattern; the matching second one saves it and
        // switches the lock on.
        SettingsScreens.draw(grid, 1, 2, 3, 6);
        assertTrue(IFContextManager.isUesGestureLock());
    }

    @Test
    public void expiredSessionIsUnlockedWithThePattern() throws Exception {
        // A pattern must exist before the mask starts, or the lock screen would ask for a new one.
        setPattern();
        // the main page puts up the mask when the session has expired in the background
        Intent mask = new Intent(SettingsScreens.app(), IFMaskActivity.class);
        mask.putExtra("action", IFMaskActivity.ACTION_RELOGIN);
        Robolectric.buildActivity(IFMaskActivity.class, mask).setup();
        // Runs the mask's delayed work on the main looper, so the lock screen it starts is
        // recorded before it is opened below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IFMaskActivity.DEFAULT_DELAY));

        IFGestureLockActivity lock = SettingsScreens.open(IFGestureLockActivity.class);
        SettingsScreens.draw(lockView(lock), 1, 2, 3, 6);
        // The screen finishes only after it accepts the pattern and logs in again.
        TestSupport.waitFor(() -> lock.isFinishing());
        // logged in again behind the page the user was on: no new main page, no server page
        assertEquals(server.url(), IFBaseFSConfig.getCurrentUrl());
        assertNull(SettingsScreens.started(IFMainPage.class));
        assertNull(SettingsScreens.started(IFServerPage.class));
    }

    @Test
    public void forgottenPatternOnPageLoginIsSetAgainAfterLogin() throws Exception {
        setPattern();
        // With the web page login switched on, the forgotten-pattern path goes through the login
        // page and not through a native form.
        IFOEMUtils.setUseH5LoginUI(true);
        IFWelcome4Phone welcome = SettingsScreens.launch();
        Intent lockIntent = SettingsScreens.started(IFGestureLockActivity.class);
        // The lock screen is built from the intent the welcome screen recorded, so it runs with
        // the extras the welcome screen gave it.
        IFGestureLockActivity lock = Robolectric.buildActivity(IFGestureLockActivity.class, lockIntent).setup().get();
        SettingsScreens.withText(SettingsScreens.content(lock), SettingsScreens.string("fr_gesture_forget")).performClick();
        // Hands the lock screen's result code back to the welcome screen, as the system would on
        // finish.
        shadowOf(welcome).receiveResult(lockIntent, shadowOf(lock).getResultCode(), null);

        // the server list opens the current server's login page by itself
        SettingsScreens.open(IFServerPageCustom.class);
        // Runs pending main-looper work for 100 ms, so the login page the server list starts is
        // recorded before it is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        IFLoginPage page = SettingsScreens.open(IFLoginPage.class);
        // Takes the first child of the content frame as the web view, so this relies on the login
        // page adding the web view first.
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((IFLoginInterface) shadowOf(web).getJavascriptInterface("IFLogin")).login("demo", "demo", false, true);
        // logged in, the page asks for a new pattern
        final Intent[] reset = new Intent[1];
        // The wait stores the found intent in a one-slot array, because the lambda cannot assign a
        // local variable.
        TestSupport.waitFor(() -> (reset[0] = SettingsScreens.started(IFGestureLockActivity.class)) != null);
        assertTrue(reset[0].getBooleanExtra("setGesture", false));
        assertTrue(page.isFinishing());
    }

    @Test
    public void patternSetInSettingsUnlocksTheNextStart() throws Exception {
        IFMainPage main = SettingsScreens.launchToMainPage();
        IFConfigActivity settings = SettingsTest.openSettings(main);
        String off = SettingsScreens.string("fr_gesture_lock") + ": " + SettingsScreens.string("fr_off");
        SettingsScreens.withText(SettingsScreens.content(settings), off).performClick();

        IFGestureLockActivity setting = SettingsScreens.open(IFGestureLockActivity.class);
        IFGestureLockView grid = lockView(setting);
        SettingsScreens.draw(grid, 1, 2, 3, 6);
        // One drawing is not enough: the screen stays open until the same pattern is drawn a
        // second time.
        assertFalse(setting.isFinishing());
        SettingsScreens.draw(grid, 1, 2, 3, 6);
        assertTrue(setting.isFinishing());
        assertEquals(IFConstants.GESTURE_RESULT_RESET_SUCCESS, shadowOf(setting).getResultCode());
        assertTrue(IFContextManager.isUesGestureLock());

        // the next start asks for the pattern before logging in
        SettingsScreens.reset();
        // Drops the intents recorded during the first run, so started() below finds only the lock
        // screen this new start asks for.
        SettingsScreens.forget();
        IFWelcome4Phone welcome = SettingsScreens.launch();
        Intent lockIntent = SettingsScreens.started(IFGestureLockActivity.class);
        assertNotNull("the gesture lock was not asked for", lockIntent);
        IFGestureLockActivity lock = Robolectric.buildActivity(IFGestureLockActivity.class, lockIntent).setup().get();
        grid = lockView(lock);

        // a wrong pattern is refused and counted
        SettingsScreens.draw(grid, 1, 4, 7, 8);
        // The screen stays open after a wrong pattern and shows a hint formatted with 4.
        assertFalse(lock.isFinishing());
        TextView hint = SettingsScreens.withText(SettingsScreens.content(lock),
                String.format(SettingsScreens.string("fr_gesture_wrong"), 4));
        assertNotNull(hint);

        // Waits until the grid takes touches again, or the correct pattern drawn next could be
        // ignored.
        whenTouchable(grid);
        SettingsScreens.draw(grid, 1, 2, 3, 6);
        assertTrue(lock.isFinishing());
        assertEquals(IFConstants.GESTURE_RESULT_UNLOCK_SUCCESS, shadowOf(lock).getResultCode());

        // the welcome then logs in with the saved user
        shadowOf(welcome).receiveResult(lockIntent, shadowOf(lock).getResultCode(), null);
        // Passes once the welcome screen, given the unlock result, has started the main page.
        TestSupport.waitFor(() -> SettingsScreens.started(IFMainPage.class) != null);
    }

    @Test
    public void expiredSessionWithNoSavedPatternGoesToTheLoginPageOnceOneIsSet() throws Exception {
        // the lock is on, but the user has no pattern saved: the screen asks for a new one
        IFContextManager.setUesGestureLock(true);
        Intent intent = new Intent(SettingsScreens.app(), IFGestureLockActivity.class);
        // Relogin mode with the lock switched on but no saved pattern, so the screen asks for a
        // pattern twice instead of checking one.
        intent.putExtra("relogin", true);
        IFGestureLockActivity lock = Robolectric.buildActivity(IFGestureLockActivity.class, intent).setup().get();
        IFGestureLockView grid = lockView(lock);
        SettingsScreens.draw(grid, 1, 2, 3, 6);
        SettingsScreens.draw(grid, 1, 2, 3, 6);

        assertTrue(lock.isFinishing());
        // Once the new pattern is saved, the login page for servers is started.
        assertNotNull("the login page was not opened", SettingsScreens.started(IFServerPage.class));
    }
}

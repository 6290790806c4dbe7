/*
 * Robolectric test of red dots for updated entries. With no push updates source set, the main page
 * polls the server, and the test reads which grid items show their dot. A submission recorded on
 * the server plus 61 seconds of looper time makes the next poll mark the folder holding that
 * entry. After logout and the page's destruction, a further recorded submission stays unasked-for,
 * which shows polling stopped.
 */
package com.fr.android.catalogue;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.fr.android.TestSupport;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.IFOnlineManager;
import com.fr.android.app.contents.IFMainPage;
import com.fr.android.app.contents.item.IFMainPageGridItem;
import com.fr.android.app.push.IFPushManager;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Red dots for updated entries: with no push SDK the main page polls
 * fs_main/updatedentry every minute; logout unregisters push and the polling ends with the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        CatalogueScreens.reset();
        // Clearing the updates source before each test leaves push unregistered, so the page falls
        // back to polling.
        IFPushManager.setUpdates(null);
        server = ReportServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pollShowsRedDotOnFolderOfUpdatedEntryAndLogoutEndsPolling() throws Exception {
        new IFLoginInfo().loginWithoutWelcome(CatalogueScreens.app(), server.url(), "demo", "demo", "Stand-in", null, null);
        TestSupport.waitFor(() -> CatalogueScreens.started(IFMainPage.class) != null);
        // The controller is kept so the page can be paused, stopped and destroyed after logout.
        ActivityController<IFMainPage> controller = Robolectric.buildActivity(IFMainPage.class,
                new Intent(CatalogueScreens.app(), IFMainPage.class)).setup();
        IFMainPage main = controller.get();
        assertFalse("no push SDK, so the page polls", IFPushManager.isRegistered());
        TestSupport.waitFor(() -> server.state().askedForUpdates("demo"));
        // One value per root grid item (Sales, Production, Help); no dot before any submission.
        assertEquals(Arrays.asList(false, false, false), redDots(main));

        // alice writes "Sales by region" (in Sales); the next poll, a minute later, reports it
        server.state().recordSubmission(new JSONObject().put("path", "demo/sales.cpt").put("user", "alice"));
        // 61 seconds moves the looper past the one-minute polling interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.waitFor(() -> redDots(main).equals(Arrays.asList(true, false, false)));

        IFOnlineManager.logoutToServer(main);
        assertFalse(IFPushManager.isRegistered());
        assertTrue("logout closes the main page", main.isFinishing());
        // Destroying the page is what ends polling; logout alone only finishes it.
        controller.pause().stop().destroy();
        server.state().recordSubmission(new JSONObject().put("path", "demo/product.cpt").put("user", "alice"));
        // 130 seconds would cover two more polling intervals if polling were still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
        // A real sleep gives any background request time to reach the server.
        Thread.sleep(500);
        // The product submission is still unreported, so no poll came after it was recorded.
        assertEquals("no poll after logout", Arrays.asList("demo/product.cpt"),
                server.state().writtenSinceLastAsked("demo"));
    }

    /** Whether each root item of the index grid shows its red dot. */
    private static List<Boolean> redDots(IFMainPage main) {
        GridView grid = CatalogueScreens.find(main.getWindow().getDecorView(), GridView.class);
        List<Boolean> dots = new ArrayList<Boolean>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            dots.add(((IFMainPageGridItem) grid.getChildAt(i)).getPushNote().isShown());
        }
        return dots;
    }
}

/*
 * Robolectric tests of the pad main page, run with xlarge landscape qualifiers. logIn registers
 * the device context, logs in without the welcome screen, and builds the IFMainPage4Pad that the
 * login starts. Tests then tap the index grid and check the second index fragment: its left column
 * of roots and its right pane, which lists a folder or shows a report. Some UI updates are posted
 * with delays, so the waits keep advancing the main looper. tearDown clears the static device
 * context so later phone tests are not treated as a pad.
 */
package com.fr.android.catalogue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fr.android.TestSupport;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.contents.IFFragmentUI4SecondIndexPad;
import com.fr.android.app.contents.IFMainPage4Pad;
import com.fr.android.app.contents.IFMainPageTitleUI4Pad;
import com.fr.android.app.contents.item.IFPadSecondIndexListItem;
import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.activity.IFOEMUtils;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFReportContentUI4PadRightView;
import com.fr.android.report.IFReportUI;
import com.fr.android.utils.IFContextManager;
import com.fr.stub.reportserver.ReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pad main page: the action-bar title, the index grid, and the second index
 * with the root column and the right pane listing a folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PadCatalogueTest {

    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        CatalogueScreens.reset();
        server = ReportServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // later tests run on a phone: forget the pad's device
        for (Class<?> holder : new Class<?>[]{IFContextManager.class, IFContextHelper.class}) {
            // Both holders keep the device in a static field, so it is cleared by reflection on
            // the class.
            Field device = holder.getDeclaredField("deviceContext");
            device.setAccessible(true);
            device.set(null, null);
        }
    }

    private IFMainPage4Pad logIn() throws Exception {
        // the launcher registers the device, which tells a pad from a phone
        IFContextManager.registerDeviceContext(CatalogueScreens.app());
        // The login starts the main page by intent on its own schedule; the wait below picks that
        // intent up.
        new IFLoginInfo().loginWithoutWelcome(CatalogueScreens.app(), server.url(), "demo", "demo", "Stand-in", null, null);
        final Intent[] intent = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        TestSupport.waitFor(() -> (intent[0] = CatalogueScreens.started(IFMainPage4Pad.class)) != null);
        IFMainPage4Pad main = Robolectric.buildActivity(IFMainPage4Pad.class, intent[0]).setup().get();
        // Idling lets work posted during setup finish before tests read the grid.
        CatalogueScreens.idle();
        return main;
    }

    @Test
    public void nodeAddedOnTheFolderShowsItsReportInTheRightPane() throws Exception {
        // The node is added before login so the grid lists it as a fourth item. Because it lives
        // in static state, finally always clears it, even if an assertion fails.
        IFOEMUtils.addNodeOnFolder("Sales at a glance", "Sales by region", null, "demo/sales.cpt");
        try {
            IFMainPage4Pad main = logIn();
            GridView grid = CatalogueScreens.find(main.getWindow().getDecorView(), GridView.class);
            assertEquals(Arrays.asList("Sales", "Production", "Help", "Sales at a glance"), CatalogueScreens.names(grid));

            // from a folder's page, the added node in the left column
            CatalogueScreens.tap(grid, "Sales");
            TestSupport.waitFor(() -> CatalogueScreens.find(main.getWindow().getDecorView(), IFFragmentUI4SecondIndexPad.class) != null);
            IFFragmentUI4SecondIndexPad second = CatalogueScreens.find(main.getWindow().getDecorView(), IFFragmentUI4SecondIndexPad.class);
            // Item 3, the fourth in the left column, is the added node.
            CatalogueScreens.findAll(second, IFPadSecondIndexListItem.class).get(3).performClick();
            TestSupport.waitFor(() -> {
                // Each check advances the main looper by 20 ms so delayed posts get to run. The
                // wait ends when the report's first cell reads Region.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                IFReportUI report = CatalogueScreens.find(main.getWindow().getDecorView(), IFReportUI.class);
                return report != null && "Region".equals(report.getCellValue(0, 0));
            });
            // The report is shown inside the pad's right pane, not in a new activity.
            assertNotNull(CatalogueScreens.find(main.getWindow().getDecorView(), IFReportContentUI4PadRightView.class));
        } finally {
            IFOEMUtils.clearNodeOnFolder();
        }
    }

    @Test
    public void folderShowsInRightPaneAndOpensEntry() throws Exception {
        IFMainPage4Pad main = logIn();
        View screen = main.getWindow().getDecorView();

        assertTrue(main.getActionBar().getCustomView() instanceof IFMainPageTitleUI4Pad);
        GridView grid = CatalogueScreens.find(screen, GridView.class);
        assertEquals(Arrays.asList("Sales", "Production", "Help"), CatalogueScreens.names(grid));

        CatalogueScreens.tap(grid, "Production");
        TestSupport.waitFor(() -> CatalogueScreens.find(main.getWindow().getDecorView(), IFFragmentUI4SecondIndexPad.class) != null);
        IFFragmentUI4SecondIndexPad second = CatalogueScreens.find(screen, IFFragmentUI4SecondIndexPad.class);
        // the right pane is filled a moment after the root is chosen
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ListView list = CatalogueScreens.find(second, ListView.class);
            return list != null && CatalogueScreens.names(list).contains("Product detail");
        });
        ListView list = CatalogueScreens.find(second, ListView.class);
        // Names come in list order, including the non-Latin title of the production board.
        assertEquals(Arrays.asList("生产综合看板", "Product detail"), CatalogueScreens.names(list));

        // the rows open their entries themselves
        list.getAdapter().getView(2, null, list).performClick();
        Intent report = CatalogueScreens.started(IFReportActivity.class);
        assertNotNull(report);
        // The started report intent carries the IFEntryNode as the parcelable extra named node.
        assertEquals("22", ((IFEntryNode) report.getParcelableExtra("node")).getId());
    }
}

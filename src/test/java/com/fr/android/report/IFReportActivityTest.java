/*
 * Robolectric tests that open reports from a local ReportServer the way the catalogue does and
 * drive the resulting screens with synthetic touches. Each test starts the server and logs in
 * before it and stops the server after it; node and open build an entry node and launch
 * IFReportActivity with it, and waitForPage blocks until the wanted page is attached. Tests then
 * read cells from the frozen corner, frozen row, frozen column and main grid, turn pages through
 * the bottom bar, zoom, pull to refresh, pick pages in the gallery, follow hyperlinks and share
 * pictures. Some tests use landscape or large-screen qualifiers to get the horizontal phone and
 * pad layouts.
 */
package com.fr.android.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.fr.android.TestSupport;
import com.fr.android.app.IFNodeType;
import com.fr.android.app.utils.IFFileDealer;
import com.fr.android.base.IFEntryNode;
import com.fr.android.base.IFTagConstants;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFChartPainter;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.ui.Callback;
import com.fr.android.ui.IFCommentLayer;
import com.fr.android.ui.pull2refresh.IFPull2RefreshInnerContainer;
import com.fr.android.utils.IFLocalHistory;
import com.fr.android.utils.IFNetworkHelper;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static com.fr.android.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report "Sales by region" of the stand-in (entry 11, demo/sales.cpt: frozen header row and
 * first column, 6 rows a page, 3 pages of sales and 1 of targets, product cells linked to the
 * product report) opened as the catalogue opens it: IFReportActivity with the entry node.
 */
@RunWith(RobolectricTestRunner.class)
public class IFReportActivityTest {

    /**
     * A new server for each test, started in setUp and stopped in tearDown.
     */
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be up before logIn, which is given its URL.
        server = ReportServer.start();
        TestSupport.logIn(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a catalogue entry of type CPT; the id must be one the server serves, such as "11" for
     * the sales report used by most tests.
     */
    static IFEntryNode node(String id, String text, IFReportShowType showType) {
        IFEntryNode node = new IFEntryNode();
        node.setId(id);
        node.setText(text);
        node.setType(IFNodeType.CPT.toInt());
        node.setShowType(showType);
        return node;
    }

    /**
     * The extras mirror what the catalogue puts in the intent, with the node's text as title and
     * normalLink and fromMainMenu set true.
     */
    static IFReportActivity open(IFEntryNode node) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFReportActivity.class.getName());
        intent.putExtra("node", node);
        intent.putExtra("title", node.getText());
        intent.putExtra("normalLink", true);
        intent.putExtra("fromMainMenu", true);
        // setup() runs the activity through create, start and resume; waiting for page 1
        // afterwards lets callers read cells as soon as this returns.
        IFReportActivity activity = Robolectric.buildActivity(IFReportActivity.class, intent).setup().get();
        waitForPage(activity, 1);
        return activity;
    }

    /**
     * Waits until the page with the given number is shown.
     */
    static void waitForPage(final IFReportActivity activity, final int page) throws Exception {
        // Polls until the report UI exists, shows the given page and is attached; reportContentUI
        // may still be null while the report loads.
        TestSupport.waitFor(() -> {
            IFReportUI ui = activity.reportContentUI == null ? null : activity.reportContentUI.getReportUI();
            // The attachment check means a UI that already holds the page index but is not yet in
            // the view tree does not count as shown.
            return ui != null && ui.getCurPageIndex() == page && ui.getParent() != null;
        });
    }

    static IFReportUI ui(IFReportActivity activity) {
        return activity.reportContentUI.getReportUI();
    }

    /**
     * Taps a cell of a grid where it is drawn in its page item.
     */
    static void tap(IFAbstractGrid grid, IFCell cell) {
        // Taps go to the first child of the grid's page list, the page item the cells are drawn
        // in; if the list has no laid-out child yet, a view is built from its adapter instead.
        View item = grid.getPageView().getChildAt(0);
        if (item == null) {
            item = grid.getPageView().getAdapter().getView(0, null, grid.getPageView());
        }
        // The center of the cell's rect is dispatched as is, in the page item's own coordinates.
        float x = cell.getRect().exactCenterX();
        float y = cell.getRect().exactCenterY();
        touch(item, MotionEvent.ACTION_DOWN, x, y);
        touch(item, MotionEvent.ACTION_UP, x, y);
        // Advances the main looper 400 ms so handlers the tap posts with a delay up to that long
        // have run before the caller checks what it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void firstPageShowsTheCellsOfTheDataWithFrozenParts() throws Exception {
        IFReportActivity activity = open(node("11", "Sales by region", IFReportShowType.VIEW));
        IFReportUI ui = ui(activity);

        // The default portrait phone configuration gives the phone report UI.
        assertTrue(ui instanceof IFReportUI4Phone);
        // Three pages of sales plus one of targets make four pages in total.
        assertEquals(4, ui.getTotalPages());
        // the frozen corner holds the header of the frozen column, the frozen row the other headers,
        // the frozen column the regions, the grid the rest
        assertEquals("Region", ui.cornerGrid.getCell(0, 0).getCellValue());
        assertEquals("Product", ui.frozenRowGrid.getCell(1, 0).getCellValue());
        assertEquals("North", ui.frozenColGrid.getCell(0, 1).getCellValue());
        // Column 1 of the first data row holds the product, and column 4 of the same row its
        // amount, formatted with two decimals.
        assertEquals("Apples", ui.grid.getCell(1, 1).getCellValue());
        assertEquals("120.00", ui.grid.getCell(4, 1).getCellValue());
        // the page list of the grid holds the cells' page item, sized like the grid
        assertEquals(1, ui.grid.getPageView().getAdapter().getCount());
    }

    @Test
    public void toolbarTurnsPagesAndStopsAtTheLastPage() throws Exception {
        IFReportActivity activity = open(node("11", "Sales by region", IFReportShowType.VIEW));

        // Button 2 is the next arrow; each click is followed by waitForPage because the turn only
        // counts once the new page is current and attached.
        pageButton(activity, 2).performClick();
        waitForPage(activity, 2);
        // The frozen column of page 2 still shows the region names, here North in row 3.
        assertEquals("North", ui(activity).frozenColGrid.getCell(0, 3).getCellValue());

        pageButton(activity, 2).performClick();
        waitForPage(activity, 3);
        // page 3 holds the chart cell, drawn by a chart widget of the page
        TestSupport.waitFor(() -> find(activity.getWindow().getDecorView(), com.fr.android.chart.IFChartGlyph.class) != null);
        pageButton(activity, 2).performClick();
        waitForPage(activity, 4);
        // the last page is the targets sheet
        assertEquals("Target", ui(activity).frozenRowGrid.getCell(1, 0).getCellValue());

        IFReportUI last = ui(activity);
        pageButton(activity, 2).performClick();
        // Gives any page load started by the extra click 500 ms to take effect before checking
        // that nothing changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // At the last page the next arrow keeps the same UI instance and index 4.
        assertTrue(ui(activity) == last);
        assertEquals(4, last.getCurPageIndex());

        // Button 0, the previous arrow, goes back from page 4 to page 3.
        pageButton(activity, 0).performClick();
        waitForPage(activity, 3);
    }

    /**
     * The arrows and the page number of the bottom bar: 0 previous, 1 "current/total", 2 next.
     */
    private static View pageButton(IFReportActivity activity, int index) {
        // The bar's page group is found by tag, and its children are picked by position.
        ViewGroup pages = ui(activity).getBottomPhoneBar().findViewWithTag(IFTagConstants.PAGE_LINEARLAYOUT);
        return pages.getChildAt(index);
    }

    @Test
    public void swipePastTheRightEdgeTurnsToTheNextPage() throws Exception {
        IFReportActivity activity = open(node("11", "Sales by region", IFReportShowType.VIEW));
        View page = ui(activity).mainBasePage;
        // A drag at half height from 10 px inside the right edge to 10 px from the left, across
        // nearly the whole width of the base page.
        float y = page.getHeight() / 2f;
        touch(page, MotionEvent.ACTION_DOWN, page.getWidth() - 10, y);
        touch(page, MotionEvent.ACTION_MOVE, 10, y);
        touch(page, MotionEvent.ACTION_UP, 10, y);
        waitForPage(activity, 2);
    }

    @Test
    public void pullDownReloadsTheReportInANewSession() throws Exception {
        final IFReportActivity activity = open(node("11", "Sales by region", IFReportShowType.VIEW));
        // The session id and UI from before the pull are kept so the wait can see both replaced.
        final String firstSession = activity.getSessionID();
        final IFReportUI first = ui(activity);
        View container = find(activity.reportContentUI, IFPull2RefreshInnerContainer.class);

        long down = SystemClock.uptimeMillis();
        float x = container.getWidth() / 2f;
        // All events share one down time, so they form a single gesture: a DOWN at y 40, twenty
        // MOVEs 20 ms apart each 30 px lower, ending at y 640, then an UP at 640 after 500 ms, a
        // steady 600 px pull downwards.
        container.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 40, 0));
        for (int i = 1; i <= 20; i++) {
            container.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, 40 + i * 30, 0));
        }
        container.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, 640, 0));

        // The reload has finished when the session id differs, the report UI is a new instance and
        // that instance is attached.
        TestSupport.waitFor(() -> !firstSession.equals(activity.getSessionID()) && ui(activity) != first
                && ui(activity).getParent() != null);
        // The new session shows the same data in column 1 of the first data row.
        assertEquals("Apples", ui(activity).getCellValue(1, 1));
    }

    @Test
    public void doubleTapAndPinchZoomWithinTheScaleLimits() throws Exception {
        IFReportActivity activity = open(node("11", "Sales by region", IFReportShowType.VIEW));
        IFReportUI ui = ui(activity);
        // The starting and largest scales are read before zooming, to compare against afterwards.
        float init = ui.grid.getInitScale();
        float max = ui.grid.getMaxScale();
        View item = ui.grid.getPageView().getChildAt(0);

        // a double tap zooms to the largest scale, another one back
        doubleTap(item);
        assertEquals(max, ui.getCurrentScale(), 0.001f);
        // Zoomed in, the grid's layout width is its grid width scaled by max over init; for
        // example a 600 px grid with init 1 and max 2 would be laid out 1200 px wide.
        assertEquals((int) (ui.grid.getGridWidth() * max / init), ui.grid.getLayoutParams().width);
        // Waits 500 ms so the next two taps are not taken as part of the first double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        doubleTap(item);
        assertEquals(init, ui.getCurrentScale(), 0.001f);

        // spreading two fingers far apart stops at the largest scale
        pinch(item, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 110);
        // Moving them to x 0 and 1000 spreads them to 1000 px apart, a hundredfold stretch, and
        // the scale must stop at max.
        pinch(item, MotionEvent.ACTION_MOVE, 0, 1000);
        assertEquals(max, ui.getCurrentScale(), 0.001f);
    }

    private static void doubleTap(View view) {
        long start = SystemClock.uptimeMillis();
        // Two taps: each DOWN followed by its UP 50 ms later, with 150 ms between the two DOWNs.
        long[] times = {0, 50, 150, 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // times[i - i % 2] gives every event the down time of its own DOWN: i = 1 uses
            // times[0] and i = 3 uses times[2].
            long down = start + times[i - i % 2];
            view.dispatchTouchEvent(MotionEvent.obtain(down, start + times[i], actions[i], 20, 20, 0));
        }
    }

    /**
     * Builds a two-finger event with pointer ids 0 and 1, both at y 20; the caller's action
     * carries the pointer index where one is needed.
     */
    private static void pinch(View view, int action, float x0, float x1) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 20;
        }
        // The long form of obtain with pointer count 2, then meta state 0, button state 0, x and y
        // precision 1, device 0, edge flags 0, source 0 and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void galleryPickLandsOnItsPage() throws Exception {
        IFReportActivity activity = open(node("11", "Sales by region", IFReportShowType.VIEW));

        // Button 1, the "current/total" number, opens the page gallery and expects a result.
        pageButton(activity, 1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IFGalleryActivity.class.getName(), request.intent.getComponent().getClassName());

        // Only create() runs here, so the cover flow is measured and laid out by hand at 480 by
        // 800 for the touches to land on sized content.
        IFGalleryActivity gallery = Robolectric.buildActivity(IFGalleryActivity.class, request.intent).create().get();
        View coverFlow = ((ViewGroup) gallery.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        coverFlow.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        coverFlow.layout(0, 0, 480, 800);
        // drag two pictures to the left, so page 3 is on top, then tap it
        touch(coverFlow, MotionEvent.ACTION_DOWN, 400, 400);
        touch(coverFlow, MotionEvent.ACTION_MOVE, 80, 400);
        touch(coverFlow, MotionEvent.ACTION_UP, 80, 400);
        // After the drag of 320 px, a tap at the center x 240 picks the picture now on top.
        touch(coverFlow, MotionEvent.ACTION_DOWN, 240, 400);
        touch(coverFlow, MotionEvent.ACTION_UP, 240, 400);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(gallery.isFinishing());
        // Result code 1 together with the newPage extra is the result the report activity is
        // handed next.
        assertEquals(1, shadowOf(gallery).getResultCode());
        assertEquals(3, shadowOf(gallery).getResultIntent().getIntExtra("newPage", 0));
        // The gallery's result is passed to the report activity by hand, with the original request
        // code.
        activity.onActivityResult(request.requestCode, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        waitForPage(activity, 3);
    }

    @Test
    public void favouriteAddedFromTheToolbarIsInTheFavourites() throws Exception {
        // The node is kept so the wait can look for the same entry in the local favourites.
        final IFEntryNode node = node("11", "Sales by region", IFReportShowType.VIEW);
        IFReportActivity activity = open(node);

        // Clicking the collect icon should add the entry to the local favourites, which the wait
        // polls for.
        ui(activity).getBottomPhoneBar().findViewWithTag(IFTagConstants.COLLECT_IMAGE_VIEW).performClick();
        TestSupport.waitFor(() -> IFLocalHistory.getFavourite().contains(node));

        final AtomicReference<JSONArray> favourites = new AtomicReference<JSONArray>();
        // The server's favourites are then fetched through the fs_main module_getfavorite request
        // with no extra parameters.
        IFNetworkHelper.loadJSONArrayAsync(server.url(), "fs_main", "module_getfavorite", new HashMap<String, String>(),
                new Callback<JSONArray>() {
                    @Override
                    public void load(JSONArray data) {
                        favourites.set(data);
                    }

                    @Override
                    public void loadFail() {
                    }
                });
        TestSupport.waitFor(() -> favourites.get() != null);
        boolean found = false;
        for (int i = 0; i < favourites.get().length(); i++) {
            // The entry counts as found if any item's nested entry has id "11".
            found |= "11".equals(favourites.get().getJSONObject(i).getJSONObject("entry").optString("id"));
        }
        assertTrue(found);
    }

    @Test
    public void productHyperlinkOpensTheProductReportWithItsParameter() throws Exception {
        IFReportActivity activity = open(node("11", "Sales by region", IFReportShowType.VIEW));
        IFCell apples = ui(activity).grid.getCell(1, 1);
        // Taps the Apples cell at column 1, row 1 at its center, which follows the product
        // hyperlink.
        tap(ui(activity).grid, apples);

        // The hyperlink starts IFReportActivityWithPath with the target report path and a JSON
        // string of parameters, product set to the tapped text.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(IFReportActivityWithPath.class.getName(), next.getComponent().getClassName());
        assertEquals("demo/product.cpt", next.getStringExtra("reportlet"));
        assertEquals("Apples", new JSONObject(next.getStringExtra("parameters")).getString("product"));

        // the product report opens with the rows of that product only
        final IFReportActivity product = Robolectric.buildActivity(IFReportActivityWithPath.class, next).setup().get();
        waitForPage(product, 1);
        assertTrue(product.reportContentUI instanceof IFReportContentUI4PhoneWithPath);
        // Column 0 reads Apples in both row 1 and row 4, the product report showing only that
        // product's rows.
        assertEquals("Apples", ui(product).getCellValue(0, 1));
        assertEquals("Apples", ui(product).getCellValue(0, 4));
    }

    @Test
    public void reportOpenedByUrlShowsItsPage() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFReportActivityWithPath.class.getName());
        // Opened by URL alone: the reportlet query names the report and no entry node is passed.
        intent.putExtra("url", server.url() + "?reportlet=demo/product.cpt");
        intent.putExtra("title", "Product detail");
        IFReportActivity activity = Robolectric.buildActivity(IFReportActivityWithPath.class, intent).setup().get();
        waitForPage(activity, 1);

        // Column 0 of row 0 holds the product report's header.
        assertEquals("Product", ui(activity).getCellValue(0, 0));
        assertEquals("Apples", ui(activity).getCellValue(0, 1));
    }

    @Test
    public void swipesOverATwoChartCellSwitchItsChartAndKeepThePage() throws Exception {
        // demo/charts.cpt: page 20 holds one cell with two charts (by region, then by product)
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFReportActivityWithPath.class.getName());
        intent.putExtra("url", server.url() + "?reportlet=demo/charts.cpt");
        IFReportActivity activity = Robolectric.buildActivity(IFReportActivityWithPath.class, intent).setup().get();
        waitForPage(activity, 1);
        // turned to as a pick of the page gallery turns
        activity.onActivityResult(21, 1, new Intent().putExtra("newPage", 20));
        final View decor = activity.getWindow().getDecorView();
        // Each poll advances the looper 20 ms and succeeds once a chart glyph is found, has a
        // width and its painter reports that chart index 1 can be switched to.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            IFChartGlyph glyph = find(decor, IFChartGlyph.class);
            return glyph != null && glyph.getWidth() > 0 && ((IFChartPainter) glyph.getParent()).canChangeChart(1);
        });
        IFChartGlyph shown = find(decor, IFChartGlyph.class);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        // Halfway between the chart's top in the window and the bottom of the window.
        float y = (at[1] + decor.getHeight()) / 2f;
        // A right-to-left drag from 90% to 10% of the chart's width, sent to the decor view so the
        // whole touch path decides whether the chart or the page takes it.
        touch(decor, MotionEvent.ACTION_DOWN, at[0] + shown.getWidth() * 0.9f, y);
        touch(decor, MotionEvent.ACTION_MOVE, at[0] + shown.getWidth() * 0.5f, y);
        touch(decor, MotionEvent.ACTION_UP, at[0] + shown.getWidth() * 0.1f, y);

        IFChartGlyph other = find(decor, IFChartGlyph.class);
        // The painter has switched to index 1, the by-product chart.
        assertEquals(1, other.getSelectIndex());
        assertEquals("Amount by product", other.getTitleGlyph().getText());

        // the swipe back shows the first chart again and leaves the page where it is
        IFReportUI page = ui(activity);
        touch(decor, MotionEvent.ACTION_DOWN, at[0] + shown.getWidth() * 0.1f, y);
        touch(decor, MotionEvent.ACTION_MOVE, at[0] + shown.getWidth() * 0.5f, y);
        touch(decor, MotionEvent.ACTION_UP, at[0] + shown.getWidth() * 0.9f, y);
        // A real second of waiting plus a second of looper time, so a page turn, had the swipe
        // started one, would have shown up before the checks.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, find(decor, IFChartGlyph.class).getSelectIndex());
        assertSame(page, ui(activity));
        assertEquals(20, page.getCurPageIndex());
    }

    @Test
    @Config(qualifiers = "land")
    public void phoneHeldSidewaysShowsThePageInItsContainer() throws Exception {
        IFReportActivity activity = open(node("11", "Sales by region", IFReportShowType.VIEW));
        // The landscape qualifier gives the horizontal phone UI, which still has a bottom bar.
        assertTrue(ui(activity) instanceof IFReportUI4PhoneHorizontal);
        assertNotNull(ui(activity).getBottomPhoneBar());
        assertEquals("Apples", ui(activity).getCellValue(1, 1));
    }

    @Test
    @Config(qualifiers = "land")
    public void phoneHeldSidewaysScrollsTheGridSideways() throws Exception {
        IFReportActivity activity = open(node("11", "Sales by region", IFReportShowType.VIEW));
        View view = ui(activity).grid;
        // Walks up from the grid through its parents until a HorizontalScrollView or the top of
        // the tree, whose parent is not a View and ends the loop.
        while (view != null && !(view instanceof HorizontalScrollView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull(view);
    }

    @Test
    public void sharedPictureTakesAFreehandComment() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The share activity below is started without extras, so its picture, a blank 200 by 200
        // bitmap, is set up through IFFileDealer first.
        IFFileDealer.createSharePicture(context, picture);
        IFShareActivityHorizontal share = Robolectric.buildActivity(IFShareActivityHorizontal.class).setup().get();

        IFCommentLayer comment = find(share.getWindow().getDecorView(), IFCommentLayer.class);
        // Child 2 of the share bar is taken as the undo button; it starts disabled while no stroke
        // exists.
        View undo = ((ViewGroup) find(share.getWindow().getDecorView(), IFShareBar.class)).getChildAt(2);
        assertTrue(!undo.isEnabled());
        // One stroke from (10, 10) to (60, 60) on the comment layer must enable undo.
        touch(comment, MotionEvent.ACTION_DOWN, 10, 10);
        touch(comment, MotionEvent.ACTION_MOVE, 60, 60);
        touch(comment, MotionEvent.ACTION_UP, 60, 60);
        assertTrue(undo.isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareButtonOpensTheShareScreenOnAPictureOfTheReport() throws Exception {
        IFReportActivity activity = open(node("11", "Sales by region", IFReportShowType.VIEW));

        ui(activity).getBottomPhoneBar().findViewWithTag(IFTagConstants.SHARE_IMAGE_VIEW).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IFShareActivityHorizontal.class.getName(), next.getComponent().getClassName());

        // the share screen shows the picture taken of the report, as wide as the screen
        IFShareActivityHorizontal share = Robolectric.buildActivity(IFShareActivityHorizontal.class, next).setup().get();
        ImageView picture = find(share.getWindow().getDecorView(), ImageView.class);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The picture is exactly as wide as the share width computed for the report activity.
        assertEquals(IFUIHelper.getShareWidth(activity, 0), shown.getWidth());
        // drawn in native graphics, the report's text shows in it
        int drawn = 0;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                int color = shown.getPixel(x, y);
                // Counts pixels that are neither fully transparent nor pure white.
                drawn += Color.alpha(color) > 0 && color != Color.WHITE ? 1 : 0;
            }
        }
        // More than 500 such pixels means the report was drawn, not a blank or empty picture.
        assertTrue(drawn > 500);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void padShowsThePageUnderItsToolbar() throws Exception {
        IFReportActivity activity = open(node("11", "Sales by region", IFReportShowType.VIEW));
        assertTrue(activity.reportContentUI instanceof IFReportContentUI4Pad);
        assertTrue(ui(activity) instanceof IFReportUI4Pad);
        assertNotNull(((IFReportUI4Pad) ui(activity)).getTitleUI());
        assertEquals("Apples", ui(activity).getCellValue(1, 1));
    }

    @Test
    public void mergedCellsCoverTheirRowsAndColumnsAndHtmlCellsShowInAWebView() throws Exception {
        // demo/notes.cpt: "North" merged over data rows 1-2, "Total" over columns 0-1, notes in HTML
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFReportActivityWithPath.class.getName());
        intent.putExtra("url", server.url() + "?reportlet=demo/notes.cpt");
        IFReportActivity activity = Robolectric.buildActivity(IFReportActivityWithPath.class, intent).setup().get();
        waitForPage(activity, 1);
        IFAbstractGrid grid = ui(activity).grid;

        // The merged North cell starts at the top of row 1 and ends at the bottom of row 2; the
        // covered position (0, 2) has no cell of its own.
        Rect north = grid.getCell(0, 1).getRect();
        assertEquals(grid.getCell(1, 1).getRect().top, north.top);
        assertEquals(grid.getCell(1, 2).getRect().bottom, north.bottom);
        assertNull(grid.getCell(0, 2));
        // Total spans columns 0 and 1: it starts where North starts and ends where column 2
        // begins, and (1, 4) has no cell.
        Rect total = grid.getCell(0, 4).getRect();
        assertEquals(north.left, total.left);
        assertEquals(grid.getCell(2, 4).getRect().left, total.right);
        assertNull(grid.getCell(1, 4));

        // the first note's markup is shown by a web view lying over its cell
        WebView note = find(grid.getPageView().getChildAt(0), WebView.class);
        assertNotNull(note);
        // The cell's markup is loaded as data with a base URL, as recorded by the Robolectric
        // shadow.
        assertEquals("<b>fresh</b> today", shadowOf(note).getLastLoadDataWithBaseURL().data);
        AbsoluteLayout.LayoutParams place = (AbsoluteLayout.LayoutParams) note.getLayoutParams();
        // Its x, y, width and height rebuild exactly the rect of cell (3, 1), so the view lies
        // over that cell.
        assertEquals(grid.getCell(3, 1).getRect(), new Rect(place.x, place.y, place.x + place.width, place.y + place.height));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeGalleryPickLandsOnItsPage() throws Exception {
        IFReportActivity activity = open(node("11", "Sales by region", IFReportShowType.VIEW));

        // the page number of the sideways toolbar opens the gallery without an action bar
        ((ViewGroup) ui(activity).getBottomPhoneBar().findViewWithTag(IFTagConstants.PAGE_LINEARLAYOUT)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // In landscape the page number starts IFGalleryActivityHorizontal instead.
        assertEquals(IFGalleryActivityHorizontal.class.getName(), request.intent.getComponent().getClassName());
        IFGalleryActivity gallery = Robolectric.buildActivity(IFGalleryActivityHorizontal.class, request.intent).create().get();
        View coverFlow = ((ViewGroup) gallery.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        // Measured and laid out by hand at 800 by 480, the landscape size.
        coverFlow.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        coverFlow.layout(0, 0, 800, 480);
        // drag one picture to the left, so page 2 is on top, then tap it
        touch(coverFlow, MotionEvent.ACTION_DOWN, 500, 240);
        touch(coverFlow, MotionEvent.ACTION_MOVE, 300, 240);
        touch(coverFlow, MotionEvent.ACTION_UP, 300, 240);
        // After the drag of 200 px, a tap at the center x 400 picks the picture now on top.
        touch(coverFlow, MotionEvent.ACTION_DOWN, 400, 240);
        touch(coverFlow, MotionEvent.ACTION_UP, 400, 240);
        shadowOf(Looper.getMainLooper()).idle();

        // The pick yields page 2, which the report activity turns to once given the result.
        assertEquals(2, shadowOf(gallery).getResultIntent().getIntExtra("newPage", 0));
        activity.onActivityResult(request.requestCode, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        waitForPage(activity, 2);
    }
}

/*
 * Robolectric tests that start a ReportServer for each test, log in to it, open the dashboard form
 * in IFFormActivity (or IFFormActivityWithPath) and drive it as a user would: synthetic touches,
 * item clicks on editor lists, toolbar buttons, a pull-down drag and activity results. Widgets are
 * looked up by name through IFLinkManager under the session ID the activity holds at that moment,
 * so after a reload a lookup finds the new widgets. Loading is asynchronous, so each step polls
 * with TestSupport.waitFor, often idling the main looper in 20 ms slices so that posted layout and
 * network callbacks run before the condition is checked again. Favourites are read and changed
 * directly through server.state().
 */
package com.fr.android.form;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fr.android.TestSupport;
import com.fr.android.base.IFEntryNode;
import com.fr.android.chart.Gallery3DActivity;
import com.fr.android.chart.GalleryFlow;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFChartPainter;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.form.widget.IFComboBox;
import com.fr.android.form.widget.IFLabel;
import com.fr.android.form.widget.IFReportWidget;
import com.fr.android.parameter.data.IFParaDataUnit;
import com.fr.android.parameter.ui.IFParameterList;
import com.fr.android.parameter.ui.uitools.IFParameterToolbar;
import com.fr.android.parameter.ui.fragment.IFEditorFragment;
import com.fr.android.report.IFReportUI;
import com.fr.android.base.IFTagConstants;
import com.fr.android.ui.IFWidget;
import com.fr.android.ui.pull2refresh.IFPull2RefreshInnerContainer;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFLinkManager;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.fr.android.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A form entry of the catalogue ("Sales dashboard", demo/dashboard.frm of the stand-in) opened as
 * the catalogue opens it: IFFormActivity with the entry node. Phone unless the test says pad.
 */
@RunWith(RobolectricTestRunner.class)
public class IFFormActivityTest {

    /**
     * One server per test: setUp starts it, tearDown stops it, and the favourites test changes its
     * state through this field.
     */
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = ReportServer.start();
        // Login needs the server's URL, so it can only happen after start().
        TestSupport.logIn(server.url());
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp can start its own server.
        server.stop();
    }

    @Test
    public void formOpensWithItsLayoutAndWidgets() throws Exception {
        // openForm returns only once HEADLINE, PRODUCT and PRODUCTS are registered, so the
        // assertions below do not race the load.
        final IFFormActivity activity = openForm();

        IFFormContentUI contentUI = activity.formContentUI;
        // No @Config qualifiers here, so the default screen applies and the phone variants of
        // content UI and form are expected.
        assertTrue(contentUI instanceof IFFormContentUI4Phone);
        // 999 is also the container id that editorOf searches for editor fragments.
        assertEquals(999, contentUI.getId());
        IFForm form = find(activity.getWindow().getDecorView(), IFForm.class);
        assertTrue(form instanceof IFForm4Phone);
        // the label of the form JSON shows its text, the combos their (empty) values
        IFWidget headline = widget(activity, "HEADLINE");
        assertTrue(headline instanceof IFLabel);
        // The trailing space is part of the expected label text.
        assertEquals("Sales overview ", headline.getText());
        assertNotNull(widget(activity, "REGION"));
        assertNotNull(widget(activity, "PRODUCT"));
        assertTrue(widget(activity, "PRODUCTS") instanceof IFComboBox);
    }

    @Test
    public void tappedComboOpensItsEditorAndItsDependentOffersTheChosenRegionsProducts() throws Exception {
        final IFFormActivity activity = openForm();
        final IFWidget region = widget(activity, "REGION");
        ListView options = tapForOptions(activity, region, "East");
        int east = option(options, "East");
        // The row view comes from the adapter because the list need not be laid out; position and
        // id are both the option's index.
        options.performItemClick(options.getAdapter().getView(east, null, options), east, east);

        // The pick is applied asynchronously, so the value is polled instead of asserted at once.
        TestSupport.waitFor(() -> "East".equals(region.getValue()));
        // PRODUCT depends on REGION: its value comes from the stand-in (first product of the East)
        final IFWidget product = widget(activity, "PRODUCT");
        TestSupport.waitFor(() -> "Plums".equals(product.getValue()));
        // and its editor offers the East's products only
        final ListView products = tapForOptions(activity, product, "Plums");
        // Waiting until Apples is gone makes sure the list has been refilled for the new REGION
        // before its rows are counted.
        TestSupport.waitFor(() -> option(products, "Apples") < 0);
        assertEquals(2, products.getAdapter().getCount());
        // With two rows and Cherries at index 1, the remaining row at index 0 is the first East
        // product.
        assertEquals(1, option(products, "Cherries"));
    }

    /** Taps the widget as a finger would and waits for its editor (in the content UI, id 999) to offer the option. */
    private static ListView tapForOptions(final IFFormActivity activity, final IFWidget widget, final String text) throws Exception {
        // The widget name is also the tag of its editor fragment, which editorOf matches on.
        final String name = widget.getWidgetName();
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, dispatched straight to the widget, so
        // (10, 10) is in widget coordinates.
        widget.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Three conditions in order: an editor fragment for this widget exists, its editor view is
        // built, and the list offers the text; option returns -1 when find yields no ListView.
        TestSupport.waitFor(() -> {
            IFEditorFragment editor = editorOf(activity, name);
            return editor != null && editor.getEditor() != null
                    && option(find(editor.getEditor(), ListView.class), text) >= 0;
        });
        // Looked up again after the wait because the lambda's values cannot be returned from it.
        return find(editorOf(activity, name).getEditor(), ListView.class);
    }

    private static IFEditorFragment editorOf(IFFormActivity activity, String name) {
        // Only the fragment in container 999 whose tag equals the widget name counts; another
        // widget's editor in that slot gives null, so the wait does not end on a stale editor.
        Fragment editor = activity.getFragmentManager().findFragmentById(999);
        return editor instanceof IFEditorFragment && name.equals(editor.getTag()) ? (IFEditorFragment) editor : null;
    }

    @Test
    public void favouriteFromTheFormToolbarIsKeptByTheServer() throws Exception {
        // the stand-in starts with this form among demo's favourites: take it out first
        server.state().removeFavourites("demo", Collections.singletonList(favouriteId("13")));
        IFFormActivity activity = openForm();
        IFForm form = find(activity.getWindow().getDecorView(), IFForm.class);
        // The bottom-bar button is found by its tag constant, not by id.
        form.getBottomBar().findViewWithTag(IFTagConstants.COLLECT_IMAGE_VIEW).performClick();

        // "13" is the node id openForm puts on the entry, so this polls until the server has
        // recorded the favourite.
        TestSupport.waitFor(() -> favouriteId("13") != null);
    }

    @Test
    public void editorResultReturnedToTheActivityIsWrittenAndLinked() throws Exception {
        IFFormActivity activity = openForm();
        // The widget's index in this session's widget list, used to build its request code.
        int region = IFLinkManager.indexWidget("REGION", activity.getSessionID());
        Intent result = new Intent();
        result.putExtra("value", "North");
        result.putExtra("realValue", "North");
        // request codes of form widgets start at 21
        activity.onActivityResult(21 + region, Activity.RESULT_OK, result);

        // The result must reach both the widget and the link manager's stored options for the
        // session.
        assertEquals("North", widget(activity, "REGION").getValue());
        assertEquals("North", IFLinkManager.getWidgetOptions("REGION", activity.getSessionID()).optString("value"));
        final IFWidget product = widget(activity, "PRODUCT");
        // North changes REGION, so PRODUCT is reloaded from the server and becomes Apples.
        TestSupport.waitFor(() -> "Apples".equals(product.getValue()));
    }

    @Test
    public void pullDownReloadsTheForm() throws Exception {
        final IFFormActivity activity = openForm();
        final String firstSession = activity.getSessionID();
        final IFForm firstForm = find(activity.getWindow().getDecorView(), IFForm.class);
        IFPull2RefreshInnerContainer container = find(firstForm, IFPull2RefreshInnerContainer.class);

        long down = SystemClock.uptimeMillis();
        float x = 300;
        float y = 40;
        // Down at (300, 40), then 20 moves 20 ms apart, each 30 px lower, reaching y = 640 at 400
        // ms, and the up at 500 ms at the same y: a 600 px pull straight down.
        container.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            container.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 30, 0));
        }
        container.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, y + 600, 0));

        // A new session ID, a different IFForm instance in the window and the refresh flag cleared
        // together show the reload has finished, not only begun.
        TestSupport.waitFor(() -> !firstSession.equals(activity.getSessionID())
                && find(activity.getWindow().getDecorView(), IFForm.class) != firstForm
                && !IFContextManager.isDoingRefresh());
        // Looked up under the new session ID, so this proves the reloaded form registered its
        // widgets.
        assertNotNull(widget(activity, "HEADLINE"));
    }

    @Test
    public void reportBlockShowsTheCellsOfItsFirstPage() throws Exception {
        // Waits for the report block instead of the default widgets.
        IFFormActivity activity = openForm("REPORT0");
        final IFWidget block = widget(activity, "REPORT0");
        assertTrue(block instanceof IFReportWidget);
        // the block asks the stand-in for its first page (fr_form/load_content_mobile) and shows it
        TestSupport.waitFor(() -> {
            // Idling 20 ms per poll lets the block's posted work run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return find(block, IFReportUI.class) != null;
        });
        IFReportUI ui = find(block, IFReportUI.class);
        // demo/sales.cpt at 8 rows a page: headers, then the first row
        assertEquals(2, ui.getTotalPages());
        assertEquals(1, ui.getCurPageIndex());
        // getCellValue takes column first, then row: (0, 0) is the Region header, (0, 1) the first
        // data row.
        assertEquals("Region", ui.getCellValue(0, 0));
        assertEquals("Product", ui.getCellValue(1, 0));
        assertEquals("North", ui.getCellValue(0, 1));
        assertEquals("Apples", ui.getCellValue(1, 1));
    }

    @Test
    public void formOpensByPath() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // IFFormActivityWithPath gets the server URL and the form path as separate extras and no
        // entry node.
        intent.setClassName("com.fr.android.IFWidget", IFFormActivityWithPath.class.getName());
        intent.putExtra("url", server.url());
        intent.putExtra("title", "Sales dashboard");
        intent.putExtra("formlet", "demo/dashboard.frm");
        IFFormActivity activity = Robolectric.buildActivity(IFFormActivityWithPath.class, intent).setup().get();
        waitForWidgets(activity, "HEADLINE");
        // The path variant of the activity builds the path variant of the phone content UI.
        assertTrue(activity.formContentUI instanceof IFFormContentUI4PhoneWithPath);
        assertEquals("Sales overview ", widget(activity, "HEADLINE").getText());
    }

    @Test
    public void filterShowsTheParameterPaneAndTheChosenValueReloadsTheForm() throws Exception {
        // demo/regionfilter.frm: a region parameter (North at first) filtering the report block ROWS
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFFormActivityWithPath.class.getName());
        intent.putExtra("url", server.url());
        intent.putExtra("title", "Sales by region");
        intent.putExtra("formlet", "demo/regionfilter.frm");
        final IFFormActivity activity = Robolectric.buildActivity(IFFormActivityWithPath.class, intent).setup().get();
        waitForWidgets(activity, "ROWS");
        final View decor = activity.getWindow().getDecorView();
        // The filter button is found by its tag in the bottom bar of the form currently in the
        // window.
        find(decor, IFForm.class).getBottomBar().findViewWithTag(IFTagConstants.FILTER_IMAGE_VIEW).performClick();

        TestSupport.waitFor(() -> find(decor, IFParameterList.class) != null);
        IFParameterList list = find(decor, IFParameterList.class);
        // Clicking the first row of the parameter list opens the editor of the first parameter,
        // region.
        list.getAdapter().getView(0, null, list).performClick();
        TestSupport.waitFor(() -> {
            // The editor fragment of the parameter pane is tagged with the parameter name.
            Fragment editor = activity.getFragmentManager().findFragmentByTag("region");
            return editor instanceof IFEditorFragment && ((IFEditorFragment) editor).getEditor() != null
                    && option(find(((IFEditorFragment) editor).getEditor(), ListView.class), "East") >= 0;
        });
        final IFEditorFragment editor = (IFEditorFragment) activity.getFragmentManager().findFragmentByTag("region");
        ListView options = find(editor.getEditor(), ListView.class);
        int east = option(options, "East");
        options.performItemClick(options.getAdapter().getView(east, null, options), east, east);
        // OK is pressed only once the editor fragment has been detached after the pick.
        TestSupport.waitFor(() -> !editor.isAdded());
        find(decor, IFParameterToolbar.class).doOk();

        // the form comes back and its report block shows the rows of the East
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            IFReportUI ui = find(decor, IFReportUI.class);
            // The pane must be gone and the reloaded report block must show East in its first data
            // row.
            return find(decor, IFParameterList.class) == null && ui != null && "East".equals(ui.getCellValue(0, 1));
        });
        // The caption text follows the chosen region.
        assertEquals("Sales of East", widget(activity, "CAPTION").getText());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void padShowsTheFormWithItsToolbar() throws Exception {
        // the chart block is built by every fit layout (the fit class is chosen once per process)
        IFFormActivity activity = openForm("CHART0");
        // The w1280dp-h800dp-land qualifiers give a large landscape screen, so the pad variants
        // are expected.
        assertTrue(activity.formContentUI instanceof IFFormContentUI4Pad);
        IFForm form = find(activity.getWindow().getDecorView(), IFForm.class);
        assertTrue(form instanceof IFForm4Pad);
        // The pad form is expected to carry a bottom bar.
        assertNotNull(form.getBottomBar());
    }

    @Test
    @Config(qualifiers = "land")
    public void changeButtonOfTwoChartsOpensTheGalleryWhosePickShowsTheOther() throws Exception {
        // CHART0 holds two charts: amounts by product, then by region
        IFFormActivity activity = openForm("CHART0");
        final View decor = activity.getWindow().getDecorView();
        // Waits for the glyph to be laid out (width > 0) and for its painter to report that it can
        // switch to chart index 1.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            IFChartGlyph glyph = find(decor, IFChartGlyph.class);
            return glyph != null && glyph.getWidth() > 0 && ((IFChartPainter) glyph.getParent()).canChangeChart(1);
        });
        IFChartGlyph shown = find(decor, IFChartGlyph.class);
        // Laid out explicitly so the change button's bounds are computed before they are read.
        shown.layoutIfNeeded();
        IFChartRect button = shown.getChangeButton().getBounds2D();
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // The button's bounds are glyph-local; adding the glyph's position in the window gives
        // coordinates for the decor view, so the touch travels down the whole hierarchy.
        float x = at[0] + (float) button.getCenterX();
        float y = at[1] + (float) button.getCenterY();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));

        // Under Robolectric the tap only records the started intent; the gallery is then built
        // from that same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery3DActivity.class.getName(), intent.getComponent().getClassName());
        Gallery3DActivity gallery = Robolectric.buildActivity(Gallery3DActivity.class, intent).setup().get();
        // The GalleryFlow is the first child of the gallery's content view.
        GalleryFlow flow = (GalleryFlow) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        // Position one past Integer.MAX_VALUE / 2 is clicked; the title asserted below shows that
        // this picks the second chart.
        int next = Integer.MAX_VALUE / 2 + 1;
        flow.performItemClick(null, next, next);
        // The gallery finishes itself after the pick, handing the choice back to the form.
        TestSupport.waitFor(gallery::isFinishing);
        // The form now shows the other chart of CHART0.
        assertEquals("Amount by region", find(decor, IFChartGlyph.class).getTitleGlyph().getText());
    }

    @Test
    public void bubbleTappedAfterTheLinkListWasClearedDoesNotCrash() throws Exception {
        IFFormActivity activity = openForm();
        IFForm form = find(activity.getWindow().getDecorView(), IFForm.class);
        // Copied into an ArrayList because the list returned by Arrays.asList is fixed-size and
        // its clear() would throw UnsupportedOperationException.
        List<String> linked = new ArrayList<String>(Arrays.asList("PRODUCT", "PRODUCTS"));
        form.doMakeNotificationBubble(linked);
        // the link helper clears and reuses this list on the next change that links nothing
        linked.clear();
        form.doClickBubble();
        // Besides not throwing, the click must leave the activity's last-widget list empty.
        assertTrue(activity.getLastWidgets().isEmpty());
    }

    private IFFormActivity openForm() throws Exception {
        // The default wait covers the widgets most tests use.
        return openForm("HEADLINE", "PRODUCT", "PRODUCTS");
    }

    private IFFormActivity openForm(String... widgets) throws Exception {
        // Entry node id "13" is the one favouriteId looks for among the server's favourites.
        IFEntryNode node = new IFEntryNode();
        node.setId("13");
        node.setText("Sales dashboard");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFFormActivity.class.getName());
        // The formlet path rides in the URL query here, unlike IFFormActivityWithPath, which takes
        // it as an extra.
        intent.putExtra("url", server.url() + "?formlet=demo/dashboard.frm");
        intent.putExtra("title", "Sales dashboard");
        intent.putExtra("node", node);
        intent.putExtra("normalLink", true);
        intent.putExtra("fromMainMenu", true);
        // setup() takes the activity through create, start and resume before the wait for widgets.
        IFFormActivity activity = Robolectric.buildActivity(IFFormActivity.class, intent).setup().get();
        waitForWidgets(activity, widgets);
        return activity;
    }

    /**
     * The answer of the stand-in arrives, then frames pass so the layouts build their widgets.
     */
    private static void waitForWidgets(final IFFormActivity activity, final String... names) throws Exception {
        // Each poll idles the looper, then checks every name; any missing widget returns false and
        // the poll repeats.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (String name : names) {
                if (widget(activity, name) == null) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Id of the entry among demo's favourites on the stand-in, or null. */
    private String favouriteId(String entryId) {
        // Scans the favourites of user demo and returns the id of the first one whose entryId
        // matches.
        for (JSONObject favourite : server.state().favourites("demo")) {
            if (entryId.equals(favourite.optString("entryId"))) {
                // optString returns an empty string, not null, when the favourite has no id field.
                return favourite.optString("id");
            }
        }
        return null;
    }

    private static int option(ListView options, String text) {
        // Returns -1 when the list is null or the text is absent, so callers can poll on >= 0;
        // only IFParaDataUnit items are compared, and the first match wins.
        for (int i = 0; options != null && i < options.getAdapter().getCount(); i++) {
            Object item = options.getAdapter().getItem(i);
            if (item instanceof IFParaDataUnit && text.equals(((IFParaDataUnit) item).getText())) {
                return i;
            }
        }
        return -1;
    }

    private static IFWidget widget(IFFormActivity activity, String name) {
        // Null until the widget is registered under the activity's current session, which is what
        // waitForWidgets polls on.
        return IFLinkManager.getWidget(name, activity.getSessionID());
    }
}

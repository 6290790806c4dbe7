/*
 * Drives the BI dashboard against a ReportServer that setUp starts and logs in to. Each test opens
 * the dashboard in one of three ways: a catalogue IFEntryNode sent to IFFormActivity4BI, a bi_init
 * link sent to FineBIViewController, or BITestActivity. It then idles the main looper until the
 * named charts or tables hold data. Results are read back from the view tree: categories from the
 * series points of a chart's plot glyph, and table rows from the adapter of an
 * IFPinnedHeaderListView. Widgets are found either by name through IFLinkManager or by a title
 * text walked up to its BIBaseWidget. Interaction tests change a control through the filter pane,
 * the tree dialog, a chart data tip or the settings pane, then wait until the reloaded widgets
 * show the narrowed data.
 */
package com.fr.android.bi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fr.android.TestSupport;
import com.fr.android.base.IFEntryNode;
import com.fr.android.bi.contents.IFReportSettingUI;
import com.fr.android.bi.contents.PinnedHeader.IFPinnedHeaderListView;
import com.fr.android.bi.model.IFBIFormTitleBar;
import com.fr.android.bi.widget.BIBaseWidget;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.plot.IFDataSeries;
import com.fr.android.chart.plot.IFPlotGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.form.IFForm;
import com.fr.android.form.IFForm4Pad4BI;
import com.fr.android.form.IFForm4Phone4BI;
import com.fr.android.form.IFForm4PhoneHorizontal4BI;
import com.fr.android.form.IFFormActivity4BI;
import com.fr.android.form.IFFormContentUI4Phone4BI;
import com.fr.android.parameter.convert.IFParameter4BIBase;
import com.fr.android.parameter.ui.IFParameterList;
import com.fr.android.parameter.ui.IFParameterUI;
import com.fr.android.parameter.ui.fragment.IFEditorFragment;
import com.fr.android.ui.IFChart4BI;
import com.fr.android.ui.IFWidget;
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
import java.util.List;

import static com.fr.android.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/**
 * The BI entry of the stand-in's catalogue ("Sales analysis", node type 7): a region control, the bar
 * chart "amountByRegion" (Amount, Quantity by Region), the pie "quantityByProduct" linked to it, the table
 * "regionTable", the detail table "salesDetail" and the region / product tree control. Opened as the
 * catalogue opens it, on a portrait phone, and in the test viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class BIDashboardTest {

    /**
     * Widget names as the server's dashboard defines them. They are the IFLinkManager keys for the
     * catalogue screens and the title texts that biWidget matches in the test viewer.
     */
    private static final String BAR = "amountByRegion";
    private static final String PIE = "quantityByProduct";
    private static final String DETAIL = "salesDetail";

    /**
     * A fresh server for each test, started in setUp and stopped in tearDown.
     */
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = ReportServer.start();
        // logIn returns only after the login answer reaches the UI thread, so every test opens the
        // dashboard already logged in.
        TestSupport.logIn(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dashboardOpensWithItsWidgets() throws Exception {
        // openFromCatalogue has already waited until both BAR and PIE have a plot, so the
        // assertions below read loaded data.
        IFFormActivity4BI activity = openFromCatalogue();

        assertTrue(find(activity.getWindow().getDecorView(), IFFormContentUI4Phone4BI.class) != null);
        IFForm form = find(activity.getWindow().getDecorView(), IFForm.class);
        // The form is passed as the message, so a failure names the form class that was actually
        // built.
        assertTrue(String.valueOf(form), form instanceof IFForm4Phone4BI);
        assertTrue(widget(activity, BAR) instanceof IFChart4BI);
        // amounts summed per region, quantities per product, from the rows of demo/sales.cpt
        assertEquals(Arrays.asList("North", "South", "East", "West"), categories(activity, BAR));
        // The first series is the first target, Amount.
        assertEquals("Amount", plot(activity, BAR).getSeriesList().get(0).getSeriesName());
        assertEquals(Arrays.asList("Apples", "Pears", "Plums", "Cherries"), categories(activity, PIE));
    }

    @Test
    public void dashboardShowsTheTables() throws Exception {
        final IFFormActivity4BI activity = openFromCatalogue();

        // the grouped table and the detail table sit below the charts, with the rows of demo/sales.cpt
        TestSupport.waitFor(() -> tableRows(widget(activity, "regionTable")).size() == 12
                && tableRows(widget(activity, DETAIL)).size() == 16);
        assertEquals(Arrays.asList("North", "Amount: 768", "Quantity: 286"), tableRows(widget(activity, "regionTable")).subList(0, 3));
        // Index 15 is the last of the 16 detail rows.
        assertEquals("West | Cherries | 2024-02 | 357.5", tableRows(widget(activity, DETAIL)).get(15));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void padShowsTheDashboardAsAForm() throws Exception {
        IFFormActivity4BI activity = openFromCatalogue();

        assertTrue(find(activity.getWindow().getDecorView(), IFForm.class) instanceof IFForm4Pad4BI);
        assertEquals(Arrays.asList("North", "South", "East", "West"), categories(activity, BAR));
        assertEquals(Arrays.asList("Apples", "Pears", "Plums", "Cherries"), categories(activity, PIE));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePhoneShowsTheDashboardPageByPage() throws Exception {
        // Only BAR is waited for, because this test checks nothing of PIE.
        IFFormActivity4BI activity = openFromCatalogue(BAR);

        assertTrue(find(activity.getWindow().getDecorView(), IFForm.class) instanceof IFForm4PhoneHorizontal4BI);
        assertEquals(Arrays.asList("North", "South", "East", "West"), categories(activity, BAR));
    }

    @Test
    public void biLinkOpensTheDashboard() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", FineBIViewController.class.getName());
        // This link names the dashboard by path, not by the catalogue's id=14.
        intent.putExtra("url", server.url() + "?op=fr_bi&cmd=bi_init&path=bi/overview");
        intent.putExtra("title", "Sales analysis");
        IFFormActivity4BI activity = Robolectric.buildActivity(FineBIViewController.class, intent).setup().get();
        // The controller is used as an IFFormActivity4BI here, so the same chart wait applies to
        // it.
        waitForCharts(activity, BAR, PIE);

        assertEquals(Arrays.asList("North", "South", "East", "West"), categories(activity, BAR));
    }

    @Test
    public void testViewerShowsTheGroupedTable() throws Exception {
        // openTestViewer returns only when both tables have all their rows and both charts have a
        // plot.
        BITestActivity activity = openTestViewer();

        // one widget per popConfig widget; the table lists each region with its targets below it
        assertEquals(12, tableRows(activity, "regionTable").size());
        assertEquals(Arrays.asList("North", "Amount: 768", "Quantity: 286"), tableRows(activity, "regionTable").subList(0, 3));
        assertTrue(find(activity.getWindow().getDecorView(), IFChart4BI.class) != null);
    }

    @Test
    public void testViewerShowsTheDetailTableRows() throws Exception {
        BITestActivity activity = openTestViewer();

        // every row of demo/sales.cpt with the detail fields Region, Product, Month, Amount
        List<String> rows = tableRows(activity, DETAIL);
        assertEquals(16, rows.size());
        assertEquals("North | Apples | 2024-01 | 120", rows.get(0));
        assertEquals("West | Cherries | 2024-02 | 357.5", rows.get(15));
    }

    @Test
    public void treeControlValueNarrowsTheWidgets() throws Exception {
        final BITestActivity activity = openTestViewer();
        // Clicking the tree control's widget opens an AlertDialog; getLatestDialog picks it up.
        biWidget(activity, "Region / product").performClick();
        AlertDialog dialog = (AlertDialog) getLatestDialog();
        final ListView tree = find(dialog.getWindow().getDecorView(), ListView.class);

        // the regions of the rows; East opens to its products, then Plums is chosen
        TestSupport.waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 4);
        tree.performItemClick(null, 2, 2);
        // Opening East adds its 2 products, so the count goes from 4 to 6. Row 3 is then the first
        // product under East, and its third child is clicked to check it.
        TestSupport.waitFor(() -> tree.getAdapter().getCount() == 6);
        ((ViewGroup) tree.getAdapter().getView(3, null, tree)).getChildAt(2).performClick();
        // The positive button closes the dialog and sends the chosen value.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // set_control_value, then the other widgets fetch their data again with the tree value
        TestSupport.waitFor(() -> tableRows(activity, DETAIL).size() == 2
                && categories(plot(biWidget(activity, BAR))).size() == 1
                && categories(plot(biWidget(activity, PIE))).size() == 1);
        assertEquals(Arrays.asList("East | Plums | 2024-01 | 392", "East | Plums | 2024-02 | 496"), tableRows(activity, DETAIL));
        assertEquals(Arrays.asList("East"), categories(plot(biWidget(activity, BAR))));
        assertEquals(Arrays.asList("Plums"), categories(plot(biWidget(activity, PIE))));
    }

    @Test
    public void filterValueNarrowsTheWidgets() throws Exception {
        final IFFormActivity4BI activity = openFromCatalogue();
        final IFForm first = find(activity.getWindow().getDecorView(), IFForm.class);

        // the filter button opens the BI filter pane; the region editor returns its choice
        first.doFilter();
        shadowOf(Looper.getMainLooper()).idle();
        IFParameterUI pane = find(activity.getWindow().getDecorView(), IFParameterUI.class);
        IFParameterList list = find(pane, IFParameterList.class);
        IFParameter4BIBase region = (IFParameter4BIBase) list.getParameterByName("regionControl");
        // The value is set as the JSON the region editor returns, skipping the editor's own UI.
        region.setValueWithJson(new JSONObject("{\"value\":[\"East\"]}"));
        pane.doSelectOK();

        // set_control_value, then the widgets are built again and fetch their data with the filter
        TestSupport.waitFor(() -> find(activity.getWindow().getDecorView(), IFForm.class) != first
                && chartsLoaded(activity, BAR, PIE) && categories(activity, BAR).size() == 1);
        assertEquals(Arrays.asList("East"), categories(activity, BAR));
        // The pie keeps East's products only.
        assertEquals(Arrays.asList("Plums", "Cherries"), categories(activity, PIE));
    }

    @Test
    public void treeValueChosenInTheFilterPaneNarrowsTheWidgets() throws Exception {
        final IFFormActivity4BI activity = openFromCatalogue();
        final IFForm first = find(activity.getWindow().getDecorView(), IFForm.class);
        first.doFilter();
        shadowOf(Looper.getMainLooper()).idle();
        IFParameterUI pane = find(activity.getWindow().getDecorView(), IFParameterUI.class);
        IFParameterList list = find(pane, IFParameterList.class);

        // the tree row opens its editor: East opens to its products, Plums is checked, then back to the pane
        list.getAdapter().getView(1, null, list).performClick();
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("productTree") != null
                && find(((IFEditorFragment) activity.getFragmentManager().findFragmentByTag("productTree")).getEditor(), ListView.class) != null);
        final IFEditorFragment editor = (IFEditorFragment) activity.getFragmentManager().findFragmentByTag("productTree");
        final ListView tree = find(editor.getEditor(), ListView.class);
        TestSupport.waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 4);
        tree.performItemClick(null, 2, 2);
        TestSupport.waitFor(() -> tree.getAdapter().getCount() == 6);
        ((ViewGroup) tree.getAdapter().getView(3, null, tree)).getChildAt(2).performClick();
        // The first ImageView in the editor view is pressed to go back to the pane. The test then
        // waits for the fragment to be removed before pressing OK.
        find(editor.getView(), ImageView.class).performClick();
        TestSupport.waitFor(() -> !editor.isAdded());
        pane.doSelectOK();

        // set_control_value with the tree value, then the rebuilt widgets fetch their data with it
        TestSupport.waitFor(() -> find(activity.getWindow().getDecorView(), IFForm.class) != first
                && chartsLoaded(activity, BAR, PIE) && categories(activity, PIE).size() == 1
                && tableRows(widget(activity, DETAIL)).size() == 2);
        assertEquals(Arrays.asList("East"), categories(activity, BAR));
        assertEquals(Arrays.asList("Plums"), categories(activity, PIE));
        assertEquals(Arrays.asList("East | Plums | 2024-01 | 392", "East | Plums | 2024-02 | 496"), tableRows(widget(activity, DETAIL)));
    }

    @Test
    public void choosingABarFiltersTheLinkedWidget() throws Exception {
        final IFFormActivity4BI activity = openFromCatalogue();
        IFPlotGlyph bars = plot(activity, BAR);
        // East's index in the bar's category order, 2 for North, South, East, West.
        int east = categories(activity, BAR).indexOf("East");

        // Acts as a tap on the East bar of series 0, which sends the link to PIE.
        bars.dealDataTip(0, east);

        TestSupport.waitFor(() -> categories(activity, PIE).size() == 2);
        assertEquals(Arrays.asList("Plums", "Cherries"), categories(activity, PIE));
        // Only the linked widget is filtered; the bar keeps all 4 regions.
        assertEquals(4, categories(activity, BAR).size());
        // the linked widget's title shows the link mark until it is visited
        IFBIFormTitleBar title = find(widget(activity, PIE), IFBIFormTitleBar.class);
        // The link mark is the first child of the title bar's first child group.
        assertEquals(View.VISIBLE, ((ViewGroup) title.getChildAt(0)).getChildAt(0).getVisibility());
    }

    @Test
    public void choosingAnotherBarDrillsTheLinkedWidgetAgain() throws Exception {
        final IFFormActivity4BI activity = openFromCatalogue();
        final IFPlotGlyph bars = plot(activity, BAR);
        bars.dealDataTip(0, categories(activity, BAR).indexOf("East"));
        TestSupport.waitFor(() -> categories(activity, PIE).size() == 2);

        // the new point's drill_target takes the place of the old one: North's products, not none
        bars.dealDataTip(0, categories(activity, BAR).indexOf("North"));
        TestSupport.waitFor(() -> categories(activity, PIE).contains("Apples"));
        assertEquals(Arrays.asList("Apples", "Pears"), categories(activity, PIE));
    }

    @Test
    public void clearingTheFilterShowsEverythingAgain() throws Exception {
        final IFFormActivity4BI activity = openFromCatalogue();
        // applyRegionFilter returns the form shown before OK, so the later wait can tell when the
        // rebuilt form is in place.
        final IFForm narrowed = applyRegionFilter(activity, "[\"East\"]");
        TestSupport.waitFor(() -> chartsLoaded(activity, BAR, PIE) && categories(activity, BAR).size() == 1);

        // an emptied value: remove_control, then the rebuilt widgets fetch every region again
        applyRegionFilter(activity, "[]");
        TestSupport.waitFor(() -> find(activity.getWindow().getDecorView(), IFForm.class) != narrowed
                && chartsLoaded(activity, BAR, PIE) && categories(activity, BAR).size() == 4);
        assertEquals(Arrays.asList("North", "South", "East", "West"), categories(activity, BAR));
        assertEquals(Arrays.asList("Apples", "Pears", "Plums", "Cherries"), categories(activity, PIE));
    }

    /** Opens the filter pane of the shown form, sets the region control to values and presses OK. */
    private static IFForm applyRegionFilter(IFFormActivity4BI activity, String values) throws Exception {
        IFForm form = find(activity.getWindow().getDecorView(), IFForm.class);
        form.doFilter();
        // Lets the filter pane attach before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        IFParameterUI pane = find(activity.getWindow().getDecorView(), IFParameterUI.class);
        IFParameterList list = find(pane, IFParameterList.class);
        ((IFParameter4BIBase) list.getParameterByName("regionControl")).setValueWithJson(new JSONObject("{\"value\":" + values + "}"));
        pane.doSelectOK();
        return form;
    }

    @Test
    public void settingsPaneChangesTheTargetShown() throws Exception {
        final IFFormActivity4BI activity = openFromCatalogue();
        IFBIFormTitleBar title = find(widget(activity, BAR), IFBIFormTitleBar.class);
        // Child 1 of the title bar opens the settings pane. idleFor advances the clock 500 ms so
        // that delayed posts that show the pane run.
        title.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        IFReportSettingUI settings = find(activity.getWindow().getDecorView(), IFReportSettingUI.class);
        ListView fields = find(settings, ListView.class);
        // Scans for the Amount target row, skipping section heads with the same name. If two rows
        // match, the last one wins.
        int amount = -1;
        for (int i = 0; i < fields.getCount(); i++) {
            JSONObject item = (JSONObject) fields.getItemAtPosition(i);
            if ("Amount".equals(item.optString("name")) && !item.optBoolean("isSectionHead")) {
                amount = i;
            }
        }
        // unselect the Amount target, then Done
        fields.performItemClick(fields.getChildAt(amount - fields.getFirstVisiblePosition()), amount, amount);
        findText(activity.getWindow().getDecorView(), "Completed").performClick();

        // Once Amount is unselected, Quantity becomes the first series while the regions stay.
        TestSupport.waitFor(() -> "Quantity".equals(plot(activity, BAR).getSeriesList().get(0).getSeriesName()));
        assertEquals(Arrays.asList("North", "South", "East", "West"), categories(activity, BAR));
    }

    private BITestActivity openTestViewer() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", BITestActivity.class.getName());
        intent.putExtra("url", server.url() + "?op=fr_bi&cmd=bi_init&path=bi/overview#");
        final BITestActivity activity = Robolectric.buildActivity(BITestActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> {
            // Advances the clock by 20 ms on each check, so delayed posts run as well as ready
            // ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return tableRows(activity, "regionTable").size() == 12 && tableRows(activity, DETAIL).size() == 16
                    && plot(biWidget(activity, BAR)) != null && plot(biWidget(activity, PIE)) != null;
        });
        return activity;
    }

    /** The test viewer's widget whose title (or a text in it) is title. */
    private static BIBaseWidget biWidget(Activity activity, String title) {
        // Walks up the parents of the matching text. The result is null when the text is absent or
        // no BIBaseWidget holds it.
        View view = findText(activity.getWindow().getDecorView(), title);
        while (view != null && !(view instanceof BIBaseWidget)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return (BIBaseWidget) view;
    }

    private static List<String> tableRows(Activity activity, String title) {
        return tableRows(biWidget(activity, title));
    }

    private static List<String> tableRows(View widget) {
        List<String> rows = new ArrayList<String>();
        // A missing widget or table gives an empty list instead of an exception, so wait
        // conditions just stay false until the data arrives.
        IFPinnedHeaderListView table = widget == null ? null : find(widget, IFPinnedHeaderListView.class);
        for (int i = 0; table != null && i < table.getAdapter().getCount(); i++) {
            // Each row is built afresh through the adapter with no recycled view and read as a
            // TextView.
            rows.add(((TextView) table.getAdapter().getView(i, null, table)).getText().toString());
        }
        return rows;
    }

    private IFFormActivity4BI openFromCatalogue() throws Exception {
        return openFromCatalogue(BAR, PIE);
    }

    private IFFormActivity4BI openFromCatalogue(String... charts) throws Exception {
        // The node mirrors a catalogue entry; its JSON carries the bi_init URL with id=14 that the
        // activity opens.
        IFEntryNode node = new IFEntryNode();
        node.setId("14");
        node.setText("Sales analysis");
        node.setType(7);
        node.setNodeJSON("{\"id\":\"14\",\"text\":\"Sales analysis\",\"type\":7,\"url\":\"?op=fr_bi&cmd=bi_init&id=14\"}");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFFormActivity4BI.class.getName());
        intent.putExtra("title", "Sales analysis");
        // Passing the node as an extra requires IFEntryNode to be Parcelable or Serializable.
        intent.putExtra("node", node);
        IFFormActivity4BI activity = Robolectric.buildActivity(IFFormActivity4BI.class, intent).setup().get();
        waitForCharts(activity, charts);
        return activity;
    }

    private static void waitForCharts(final IFFormActivity4BI activity, final String... charts) throws Exception {
        TestSupport.waitFor(() -> {
            // Advances the clock as in openTestViewer, so delayed chart loads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return chartsLoaded(activity, charts);
        });
    }

    /**
     * True only when every named chart has a plot; with no names it is true at once.
     */
    private static boolean chartsLoaded(IFFormActivity4BI activity, String... charts) {
        for (String chart : charts) {
            if (plot(activity, chart) == null) {
                return false;
            }
        }
        return true;
    }

    private static IFWidget widget(IFFormActivity4BI activity, String name) {
        // the link manager may still hold an earlier test's widgets under the same session id
        IFWidget widget = IFLinkManager.getWidget(name, IFContextManager.bisessionID);
        // Returns null when the stored widget is not in this activity's window, so callers treat
        // it as not loaded yet.
        return widget != null && widget.getRootView() == activity.getWindow().getDecorView() ? widget : null;
    }

    private static IFPlotGlyph plot(IFFormActivity4BI activity, String name) {
        return plot(widget(activity, name));
    }

    private static IFPlotGlyph plot(View widget) {
        // Null when the widget or its chart glyph is not there yet.
        IFChartGlyph glyph = widget == null ? null : find(widget, IFChartGlyph.class);
        return glyph == null ? null : glyph.getPlotGlyph();
    }

    private static List<String> categories(IFFormActivity4BI activity, String name) {
        return categories(plot(activity, name));
    }

    /**
     * Category names of all series in first-seen order, with repeats dropped. For example, Amount
     * and Quantity over the same 4 regions give 4 names, not 8. A null plot gives an empty list.
     */
    private static List<String> categories(IFPlotGlyph plot) {
        List<String> names = new ArrayList<String>();
        for (IFDataSeries series : plot == null ? new ArrayList<IFDataSeries>() : plot.getSeriesList()) {
            for (IFDataPoint point : series.getPoints()) {
                if (!names.contains(point.getCategoryName())) {
                    names.add(point.getCategoryName());
                }
            }
        }
        return names;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

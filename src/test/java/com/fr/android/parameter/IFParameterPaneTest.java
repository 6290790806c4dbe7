/*
 * Drives the report activity end to end against a ReportServer that is started and logged into
 * before each test and stopped after it. Reports are opened either as an entry node, by id, title
 * and show type, or by a path URL, and for each one the tests wait for the parameter list. A row
 * is tapped to open its editor fragment, which is found by the widget name as its tag; the test
 * picks options or types values, leaves by the back button or by an automatic return, and then
 * submits through the toolbar. The rows shown by page 1 are then checked in the cached page data
 * as text. Every wait goes through TestSupport.waitFor, because panes, options and pages appear
 * only after work that the test does not drive directly.
 */
package com.fr.android.parameter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fr.android.TestSupport;
import com.fr.android.app.IFNodeType;
import com.fr.android.base.IFEntryNode;
import com.fr.android.parameter.data.IFParaDataUnit;
import com.fr.android.parameter.data.IFParaListItem;
import com.fr.android.parameter.data.IFParaTreeNode;
import com.fr.android.parameter.ui.IFParameterList;
import com.fr.android.parameter.ui.IFParameterUI4Pad;
import com.fr.android.parameter.ui.IFParameterUI4Phone;
import com.fr.android.parameter.ui.fragment.IFEditorFragment;
import com.fr.android.parameter.ui.fragment.IFEditorFragmentWrite;
import com.fr.android.parameter.ui.uitools.IFParaSearchBar;
import com.fr.android.parameter.ui.uitools.IFParameterToolbar;
import com.fr.android.parameter.ui.uitools.IFToolBar4Pad;
import com.fr.android.parameter.utils.CustomDatePicker;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFReportActivityWithPath;
import com.fr.android.report.IFGrid;
import com.fr.android.report.IFReportContentUI;
import com.fr.android.report.IFReportUI;
import com.fr.android.report.IFReportUI4Pad;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.stub.reportserver.ReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.fr.android.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parameter pane of "Deliveries" (entry 15 of the stand-in; the template waits for the user):
 * each row edited in its editor, options loaded from the stand-in, and the values submitted so
 * that page 1 shows the rows they select; and the editor of a write cell of "Order entry" (entry
 * 12); and the other kinds (text, number range, radio group, tag combo, tree search) on
 * "Shipments", opened by its path demo/shipments.cpt.
 */
@RunWith(RobolectricTestRunner.class)
public class IFParameterPaneTest {

    /**
     * Started in setUp and stopped in tearDown, so each test talks to a fresh server at
     * server.url().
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

    /**
     * Waits until the report UI exists and is attached to a parent, then returns the cached page
     * data as text; callers look for names in quotes, so a name matches only as a whole JSON
     * string.
     */
    private static String firstPage(IFReportActivity activity) throws Exception {
        IFReportContentUI content = content(activity);
        TestSupport.waitFor(() -> content.getReportUI() != null && content.getReportUI().getParent() != null);
        return content.getCachePageShowData().toString();
    }

    private static void submit(IFReportActivity activity) {
        // doOk submits the pane as its OK action does; tests that have an editor open leave it by
        // back first.
        find(root(activity), IFParameterToolbar.class).doOk();
    }

    @Test
    public void chosenComboValueIsSubmittedAndPageOneShowsOnlyItsRows() throws Exception {
        IFReportActivity activity = openDeliveries();
        IFParameterList list = paneList(activity);
        // Row 0 is the Region parameter, whose title is shown in the item's text view.
        assertEquals("Region", String.valueOf(((IFParaListItem) row(list, 0)).getTextView().getText()));

        // edit taps row 0 and waits for the fragment tagged "region" to attach its editor.
        IFEditorFragment editor = edit(activity, list, 0, "region");
        choose(editor, "North");
        // a single choice returns to the pane by itself
        TestSupport.waitFor(() -> !editor.isAdded() && "North".equals(rowValue(list, 0)));

        submit(activity);
        String page = firstPage(activity);
        // Bergen is expected among North's rows and Rome outside them, and the whole result fits
        // on one page.
        assertTrue(page.contains("\"Bergen\""));
        assertFalse(page.contains("\"Rome\""));
        assertEquals(1, content(activity).getReportUI().getTotalPages());
        // the pane leaves the screen once the page is there
        assertNull(find(root(activity), IFParameterUI4Phone.class));
    }

    @Test
    public void dependentOptionsFollowTheirParent() throws Exception {
        IFReportActivity activity = openDeliveries();
        IFParameterList list = paneList(activity);

        // Choosing East and waiting for the editor to close makes the region value settle before
        // the city options are asked for.
        IFEditorFragment region = edit(activity, list, 0, "region");
        choose(region, "East");
        TestSupport.waitFor(() -> !region.isAdded());

        IFEditorFragment city = edit(activity, list, 1, "city");
        ListView options = find(city.getEditor(), ListView.class);
        // The city options are waited for, not read at once, since they may arrive after the
        // editor attaches.
        TestSupport.waitFor(() -> position(options, "Krakow") >= 0);
        assertEquals(-1, position(options, "Oslo"));
        // Only East's cities are offered: Krakow is present, Oslo is absent, and two options in
        // all.
        assertEquals(2, options.getAdapter().getCount());
    }

    @Test
    public void dateSetThroughItsPickerSelectsTheDay() throws Exception {
        IFReportActivity activity = openDeliveries();
        IFParameterList list = paneList(activity);

        IFEditorFragment editor = edit(activity, list, 2, "day");
        // The month passed to updateDate counts from zero, as in Android's DatePicker, so (2024,
        // 2, 5) gives 2024-03-05.
        find(editor.getEditor(), CustomDatePicker.class).updateDate(2024, 2, 5);
        // The confirm button is found by its localized text from the fr_confirm_sure resource.
        findText(editor.getEditor(), activity.getString(IFResourceUtil.getStringId(activity, "fr_confirm_sure"))).performClick();
        assertEquals("2024-03-05", editor.getEditor().getValue());
        back(activity, editor);
        TestSupport.waitFor(() -> "2024-03-05".equals(rowValue(list, 2)));

        submit(activity);
        String page = firstPage(activity);
        assertTrue(page.contains("\"Warsaw\""));
        // No "2024-03-04" in the page shows that rows of other days were filtered out.
        assertFalse(page.contains("\"2024-03-04\""));
    }

    @Test
    public void checkboxGroupKeepsEveryCheckedValue() throws Exception {
        IFReportActivity activity = openDeliveries();
        IFParameterList list = paneList(activity);

        // status starts as "open" and "shipped"
        IFEditorFragment editor = edit(activity, list, 3, "status");
        // Tapping an option toggles it: open goes off and closed comes on, giving
        // "shipped,closed", which keeps the order in which the values were chosen.
        choose(editor, "open");
        choose(editor, "closed");
        assertEquals("shipped,closed", editor.getEditor().getRealValue());
        back(activity, editor);
        submit(activity);
        String page = firstPage(activity);
        assertTrue(page.contains("\"closed\""));
        assertFalse(page.contains("\"open\""));
    }

    @Test
    public void afterEditScriptSetsAnotherParameterByName() throws Exception {
        IFReportActivity activity = openDeliveries();
        IFParameterList list = paneList(activity);

        // region's afteredit script reads region by name and sets status for South
        IFEditorFragment editor = edit(activity, list, 0, "region");
        choose(editor, "South");
        TestSupport.waitFor(() -> !editor.isAdded());
        // Row 3, status, now shows closed even though its own editor was never opened.
        assertEquals("closed", rowValue(list, 3));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void padPaneSubmitsAndComesBackFromTheToolbarFilter() throws Exception {
        IFReportActivity activity = openDeliveries();
        IFParameterList list = paneList(activity);
        IFParameterUI4Pad pane = find(root(activity), IFParameterUI4Pad.class);

        IFEditorFragment editor = edit(activity, list, 0, "region");
        choose(editor, "East");
        TestSupport.waitFor(() -> !editor.isAdded() && "East".equals(rowValue(list, 0)));
        // The pad pane has its own confirm button, so submission here goes through that button
        // rather than the toolbar's doOk.
        findText(pane, activity.getString(IFResourceUtil.getStringId(activity, "fr_confirm_sure"))).performClick();
        String page = firstPage(activity);
        assertTrue(page.contains("\"Krakow\""));
        assertFalse(page.contains("\"Oslo\""));
        // After the page appears, the pane is detached from the view tree.
        assertNull(pane.getParent());

        // the filter icon of the pad tool bar brings the pane back over the page
        IFToolBar4Pad bar = ((IFReportUI4Pad) content(activity).getReportUI()).getTitleUI();
        int filter = IFResourceUtil.getDrawableId(activity, "fr_para_toolbar_filter");
        // The filter icon has no text, so it is recognised by the drawable resource it was created
        // from, read through the Robolectric shadow.
        for (int i = 0; i < bar.getChildCount(); i++) {
            View icon = bar.getChildAt(i);
            if (icon instanceof ImageView && shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId() == filter) {
                icon.performClick();
            }
        }
        // The same pane instance is attached again, directly under the report content view.
        assertTrue(pane.getParent() == content(activity));
    }

    @Test
    public void requiredValueLeftEmptyIsRefused() throws Exception {
        IFReportActivity activity = openDeliveries();
        IFParameterList list = paneList(activity);

        IFEditorFragment editor = edit(activity, list, 3, "status");
        // The clear button, found by the fr_para_clear text, empties every checked status.
        findText(editor.getView(), activity.getString(IFResourceUtil.getStringId(activity, "fr_para_clear"))).performClick();
        back(activity, editor);
        submit(activity);
        IFParameterUI4Phone pane = find(root(activity), IFParameterUI4Phone.class);
        // The submit is refused: the phone pane stays on screen with the required value's message.
        assertEquals("Choose at least one status", pane.getErrorMsg());
        // the empty row is marked red
        assertEquals(IFUIConstants.TEXT_COLOR_RED, ((IFParaListItem) row(list, 3)).getValueView().getCurrentTextColor());
        // shown again, the editor keeps the cleared choice
        assertEquals("", edit(activity, list, 3, "status").getEditor().getRealValue());
    }

    @Test
    public void checkingATreeNodeLoadsAndChecksItsChildren() throws Exception {
        IFReportActivity activity = openDeliveries();
        IFParameterList list = paneList(activity);
        IFEditorFragment editor = edit(activity, list, 4, "area");
        ListView tree = find(editor.getEditor(), ListView.class);
        // At first the tree shows only the three regions.
        TestSupport.waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 3);

        // checking North, whose cities are not loaded yet, loads them and checks them too
        find(tree.getAdapter().getView(0, null, tree), ImageView.class).performClick();
        // The real value is a JSON array listing the parent before its children, and the shown
        // value joins the same names with semicolons.
        TestSupport.waitFor(() -> "[\"North\",\"Oslo\",\"Bergen\"]".equals(editor.getEditor().getRealValue()));
        assertEquals("North;Oslo;Bergen", editor.getEditor().getValue());

        // unchecking one city unchecks its region
        tree.performItemClick(null, 0, 0);
        assertEquals(5, tree.getAdapter().getCount());
        // Unchecking Bergen, row 2, unchecks North as well, leaving only Oslo checked.
        find(tree.getAdapter().getView(2, null, tree), ImageView.class).performClick();
        assertFalse(((IFParaTreeNode) tree.getAdapter().getItem(0)).isChecked());
        assertEquals("Oslo", editor.getEditor().getValue());

        back(activity, editor);
        submit(activity);
        String page = firstPage(activity);
        assertTrue(page.contains("\"Oslo\""));
        assertFalse(page.contains("\"Bergen\""));
    }

    @Test
    public void writeCellEditorChoosesFromTheCellsOptions() throws Exception {
        // Order entry is opened in WRITE mode, so cells are edited in place rather than through a
        // parameter pane.
        IFReportActivity activity = open("12", "Order entry", IFReportShowType.WRITE);
        IFReportContentUI content = content(activity);
        TestSupport.waitFor(() -> content.getReportUI() != null && find(content.getReportUI(), IFGrid.class) != null);
        IFReportUI ui = content.getReportUI();
        // The cell at (4, 1) starts as open.
        assertEquals("open", ui.getCellValue(4, 1));

        // tapping the status cell opens its editor, which offers the cell's options
        IFGrid grid = find(ui, IFGrid.class);
        // Row 0 of the grid's page list is fetched from the adapter so touches can be sent to it.
        View page = grid.getPageView().getAdapter().getView(0, null, grid.getPageView());
        Rect rect = grid.getCell(4, 1).getRect();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the centre of the cell's rectangle make a single tap.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY(), 0));
        // a tap counts once the double-tap time is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The write editor is the fragment in container 999 once its editor exists; there is no
        // widget-name tag here to look it up by.
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentById(999) instanceof IFEditorFragmentWrite
                && ((IFEditorFragment) activity.getFragmentManager().findFragmentById(999)).getEditor() != null);
        IFEditorFragment editor = (IFEditorFragment) activity.getFragmentManager().findFragmentById(999);
        choose(editor, "closed");

        TestSupport.waitFor(() -> "closed".equals(ui.getCellValue(4, 1)));
        // The changed cell marks the report as needing a submit.
        assertTrue(ui.needSubmit());
    }

    @Test
    public void textRangeAndRadioValuesSelectTheRowsOfPageOne() throws Exception {
        IFReportActivity activity = openShipments();
        IFParameterList list = paneList(activity);

        IFEditorFragment cargo = edit(activity, list, 0, "cargo");
        // The text editor holds a single EditText; "al" is matched as part of the cargo name.
        find(cargo.getEditor(), EditText.class).setText("al");
        back(activity, cargo);
        TestSupport.waitFor(() -> "al".equals(rowValue(list, 0)));

        // the range's two fields: from 50 to 150
        IFEditorFragment weight = edit(activity, list, 1, "weight");
        // The range editor's fields are collected in view order, so index 0 is the lower bound and
        // index 1 is the upper bound.
        List<EditText> fields = new ArrayList<EditText>();
        editTexts(weight.getEditor(), fields);
        fields.get(0).setText("50");
        fields.get(1).setText("150");
        back(activity, weight);
        // The row shows the range as "50<Parameter value<150".
        TestSupport.waitFor(() -> "50<Parameter value<150".equals(rowValue(list, 1)));

        IFEditorFragment mode = edit(activity, list, 2, "mode");
        // A single radio choice returns to the pane by itself, as the combo did.
        choose(mode, "sea");
        TestSupport.waitFor(() -> !mode.isAdded() && "sea".equals(rowValue(list, 2)));

        submit(activity);
        String page = firstPage(activity);
        // Salt goes by road, Coal is over 150, Alum under 50; Timber holds no "al"
        assertTrue(page.contains("\"Salmon\""));
        for (String cargoOut : new String[]{"Salt", "Coal", "Alum", "Timber"}) {
            assertFalse(cargoOut, page.contains("\"" + cargoOut + "\""));
        }
    }

    @Test
    public void tagComboKeepsEveryChoiceAndTreeSearchFindsANode() throws Exception {
        IFReportActivity activity = openShipments();
        IFParameterList list = paneList(activity);

        IFEditorFragment carrier = edit(activity, list, 3, "carrier");
        // The tag combo keeps every choice in the order tapped, joined by a comma:
        // "Medway,Baltic".
        choose(carrier, "Medway");
        choose(carrier, "Baltic");
        assertEquals("Medway,Baltic", carrier.getEditor().getRealValue());
        back(activity, carrier);

        // typing in the tree's search bar shows the matching port under its country
        IFEditorFragment port = edit(activity, list, 4, "port");
        ListView tree = find(port.getEditor(), ListView.class);
        TestSupport.waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 3);
        // The search text goes into the EditText inside the tree's search bar.
        find(find(port.getEditor(), IFParaSearchBar.class), EditText.class).setText("gda");
        // The results shrink to two rows: the country at index 0 and Gdansk under it at index 1.
        TestSupport.waitFor(() -> tree.getAdapter().getCount() == 2
                && "Gdansk".equals(((IFParaTreeNode) tree.getAdapter().getItem(1)).getText()));
        // a single choice picked among the results returns to the pane by itself
        find(tree.getAdapter().getView(1, null, tree), ImageView.class).performClick();
        TestSupport.waitFor(() -> !port.isAdded() && "Gdansk".equals(rowValue(list, 4)));

        submit(activity);
        String page = firstPage(activity);
        // Coal and Alum pass all three filters: carrier, port and the text, range and mode values
        // left from the defaults.
        assertTrue(page.contains("\"Coal\"") && page.contains("\"Alum\""));
        // Amber leaves Gdansk with another carrier, Olive oil leaves Genoa with Medway
        assertFalse(page.contains("\"Amber\""));
        assertFalse(page.contains("\"Olive oil\""));
    }

    // ---- the screens of the report and its pane ----

    private IFReportActivity openShipments() {
        // Opens the report by path: the reportlet query names the template, and
        // IFReportActivityWithPath reads the url extra instead of an entry node.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFReportActivityWithPath.class.getName());
        intent.putExtra("url", server.url() + "?reportlet=demo/shipments.cpt");
        intent.putExtra("title", "Shipments");
        return Robolectric.buildActivity(IFReportActivityWithPath.class, intent).setup().get();
    }

    private static IFReportActivity openDeliveries() {
        // Deliveries is entry 15, shown in VIEW mode.
        return open("15", "Deliveries", IFReportShowType.VIEW);
    }

    /**
     * Builds a CPT entry node from the id, title and show type and passes it in the node extra;
     * setup() takes the activity through create, start and resume.
     */
    private static IFReportActivity open(String id, String text, IFReportShowType showType) {
        IFEntryNode node = new IFEntryNode();
        node.setId(id);
        node.setText(text);
        node.setType(IFNodeType.CPT.toInt());
        node.setShowType(showType);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFReportActivity.class.getName());
        intent.putExtra("node", node);
        intent.putExtra("title", node.getText());
        return Robolectric.buildActivity(IFReportActivity.class, intent).setup().get();
    }

    /**
     * Collects every EditText depth-first in child order, so the order of the fields in the list
     * follows the layout.
     */
    private static void editTexts(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Returns the first TextView, depth-first, whose text equals the given text exactly, or null
     * if there is none.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View root(Activity activity) {
        // The decor view covers the whole window, so searches from it also find fragments' views.
        return activity.getWindow().getDecorView();
    }

    private static IFReportContentUI content(Activity activity) {
        return find(root(activity), IFReportContentUI.class);
    }

    /** The pane's list, once the pane is on screen. */
    private static IFParameterList paneList(Activity activity) throws Exception {
        // The list is waited for because the pane appears only after the template and its
        // parameters load.
        TestSupport.waitFor(() -> find(root(activity), IFParameterList.class) != null);
        return find(root(activity), IFParameterList.class);
    }

    /** A row as the list shows it (title and value), clicked as the user taps it. */
    private static View row(IFParameterList list, int position) {
        // Passing a null convertView makes the adapter build a new view on each call rather than
        // returning the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowValue(IFParameterList list, int position) {
        View row = row(list, position);
        return String.valueOf(((IFParaListItem) row).getValueView().getText());
    }

    /** Taps a row and waits for its editor. */
    private static IFEditorFragment edit(Activity activity, IFParameterList list, int position, String widgetName) throws Exception {
        // The editor fragment is tagged with the widget name and counts as ready only once its
        // editor is attached to the window.
        row(list, position).performClick();
        TestSupport.waitFor(() -> {
            IFEditorFragment fragment = (IFEditorFragment) activity.getFragmentManager().findFragmentByTag(widgetName);
            return fragment != null && fragment.getEditor() != null && fragment.getEditor().isAttachedToWindow();
        });
        return (IFEditorFragment) activity.getFragmentManager().findFragmentByTag(widgetName);
    }

    /** Taps the option with that text in a list editor. */
    private static void choose(IFEditorFragment editor, String text) throws Exception {
        // Waits until the option is listed, then clicks it with its own row view, passing its
        // position as both position and id.
        TestSupport.waitFor(() -> position(find(editor.getEditor(), ListView.class), text) >= 0);
        ListView options = find(editor.getEditor(), ListView.class);
        int position = position(options, text);
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
    }

    /**
     * Matches only items that are IFParaDataUnit, by exact text, and returns -1 when none matches.
     */
    private static int position(ListView options, String text) {
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            Object item = options.getAdapter().getItem(i);
            if (item instanceof IFParaDataUnit
                    && text.equals(((IFParaDataUnit) item).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** Leaves an editor by its title's back button. */
    private static void back(Activity activity, IFEditorFragment editor) throws Exception {
        // The back button is the first ImageView in the fragment's view; the helper then waits
        // until the fragment is removed.
        View back = find(editor.getView(), ImageView.class);
        back.performClick();
        TestSupport.waitFor(() -> !editor.isAdded());
    }
}

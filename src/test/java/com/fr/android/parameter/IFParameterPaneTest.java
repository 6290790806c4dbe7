package com.fr.android.parameter;

import android.widget.ListView;

import com.fr.android.TestSupport;
import com.fr.android.parameter.ui.IFParameterList;
import com.fr.android.parameter.ui.IFParameterUI4Phone;
import com.fr.android.parameter.ui.fragment.IFEditorFragment;
import com.fr.android.parameter.ui.uitools.IFParameterToolbar;
import com.fr.android.parameter.utils.CustomDatePicker;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFReportContentUI;
import com.fr.android.stable.IFResourceUtil;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fr.android.parameter.ParameterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The parameter pane of "Sales by region" (entry 11 of the stand-in): shown before the report
 * (the template asks to wait for the user), each row edited in its editor, and the values
 * submitted so that page 1 shows the rows they select.
 */
@RunWith(RobolectricTestRunner.class)
public class IFParameterPaneTest {

    private ReportServer server;
    private JSONObject sales;

    @Before
    public void setUp() throws Exception {
        server = ReportServer.start();
        login(server);
        sales = server.state().template("demo/sales.cpt");
        sales.put("delay", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void addParameter(String json) throws Exception {
        sales.getJSONArray("parameters").put(new JSONObject(json));
    }

    private static String firstPage(IFReportActivity activity) throws Exception {
        IFReportContentUI content = content(activity);
        TestSupport.waitFor(() -> content.getReportUI() != null && content.getReportUI().getParent() != null);
        return content.getCachePageShowData().toString();
    }

    private static void submit(IFReportActivity activity) {
        find(root(activity), IFParameterToolbar.class).doOk();
    }

    @Test
    public void chosenComboValueIsSubmittedAndPageOneShowsOnlyItsRows() throws Exception {
        IFReportActivity activity = openSales();
        IFParameterList list = paneList(activity);
        assertEquals("Region", String.valueOf(((com.fr.android.parameter.data.IFParaListItem) row(list, 0)).getTextView().getText()));

        IFEditorFragment editor = edit(activity, list, 0, "region");
        choose(editor, "North");
        // a single choice returns to the pane by itself
        TestSupport.waitFor(() -> !editor.isAdded() && "North".equals(rowValue(list, 0)));

        submit(activity);
        String page = firstPage(activity);
        assertTrue(page.contains("\"North\""));
        assertFalse(page.contains("\"South\""));
        assertEquals(2, content(activity).getReportUI().getTotalPages());
        // the pane leaves the screen once the page is there
        assertNull(find(root(activity), IFParameterUI4Phone.class));
    }

    @Test
    public void dependentOptionsFollowTheirParent() throws Exception {
        addParameter("{name:'product', label:'Product', type:'combo', column:'Product', default:'',"
                + " options:{sheet:0, column:'Product'}, dependence:['region']}");
        IFReportActivity activity = openSales();
        IFParameterList list = paneList(activity);

        IFEditorFragment region = edit(activity, list, 0, "region");
        choose(region, "East");
        TestSupport.waitFor(() -> !region.isAdded());

        IFEditorFragment product = edit(activity, list, 1, "product");
        ListView options = find(product.getEditor(), ListView.class);
        TestSupport.waitFor(() -> position(options, "Plums") >= 0);
        assertEquals(-1, position(options, "Apples"));
        assertEquals(2, options.getAdapter().getCount());
        choose(product, "Cherries");
        TestSupport.waitFor(() -> "Cherries".equals(rowValue(list, 1)));

        submit(activity);
        String page = firstPage(activity);
        assertTrue(page.contains("\"Cherries\""));
        assertFalse(page.contains("\"Plums\""));
    }

    @Test
    public void dateSetThroughItsPickerSelectsTheMonth() throws Exception {
        addParameter("{name:'month', label:'Month', type:'datetime', format:'yyyy-MM', column:'Month', default:''}");
        IFReportActivity activity = openSales();
        IFParameterList list = paneList(activity);

        IFEditorFragment editor = edit(activity, list, 1, "month");
        find(editor.getEditor(), CustomDatePicker.class).updateDate(2024, 1, 10);
        findText(editor.getEditor(), activity.getString(IFResourceUtil.getStringId(activity, "fr_confirm_sure"))).performClick();
        assertEquals("2024-02", editor.getEditor().getValue());
        back(activity, editor);
        TestSupport.waitFor(() -> "2024-02".equals(rowValue(list, 1)));

        submit(activity);
        String page = firstPage(activity);
        assertTrue(page.contains("\"2024-02\""));
        assertFalse(page.contains("\"2024-01\""));
    }

    @Test
    public void checkboxGroupKeepsEveryCheckedValue() throws Exception {
        addParameter("{name:'products', label:'Products', type:'checkboxgroup', column:'Product', default:'',"
                + " options:{sheet:0, column:'Product'}}");
        IFReportActivity activity = openSales();
        IFParameterList list = paneList(activity);

        IFEditorFragment editor = edit(activity, list, 1, "products");
        choose(editor, "Apples");
        choose(editor, "Plums");
        assertEquals("Apples,Plums", editor.getEditor().getRealValue());
        back(activity, editor);
        TestSupport.waitFor(() -> "Apples,Plums".equals(rowValue(list, 1)));

        submit(activity);
        String page = firstPage(activity);
        assertTrue(page.contains("\"Plums\""));
        assertFalse(page.contains("\"Pears\""));
    }
}

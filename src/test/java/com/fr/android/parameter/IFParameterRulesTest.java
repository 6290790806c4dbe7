/*
 * Robolectric tests that build parameter widgets from lenient JSON option objects, mostly through
 * create, and check what each type shows as its label against what it submits as its real value.
 * Other tests work below the factory: a list adapter over parameters, a converter writing into a
 * JSON object, and a tree editor driven by taps. The two script tests enter a Rhino context and
 * exit it in a finally block, so the thread is left with no entered context whether or not the
 * assertions pass.
 */
package com.fr.android.parameter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.fr.android.TestSupport;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.parameter.convert.IFParameter;
import com.fr.android.parameter.convert.IFParameter4Submit;
import com.fr.android.parameter.convert.IFParameterCombo;
import com.fr.android.parameter.convert.IFParameterConverterFactory;
import com.fr.android.parameter.convert.IFParameterFactory;
import com.fr.android.parameter.data.IFParaListAdapter;
import com.fr.android.parameter.data.IFParaListItem;
import com.fr.android.parameter.data.IFParaSwitcherItem;
import com.fr.android.parameter.ui.IFParameterList;
import com.fr.android.parameter.ui.IFParameterUI4Phone;
import com.fr.android.parameter.ui.IFParameterUI4Pad4BI;
import com.fr.android.parameter.ui.widget.IFParaTreeComboBoxEditor;
import com.fr.android.script.object.IFJSOptions;
import com.fr.android.stable.IFReportShowType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rules the parameter jobs rest on: the values and labels each type keeps, the checkbox that
 * switches in place, and the faults mended there.
 */
@RunWith(RobolectricTestRunner.class)
public class IFParameterRulesTest {

    /**
     * One set-up Activity per test instance, used as the Android context for every widget built in
     * this class.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Takes the label from the options themselves and passes null for the script context and
     * scope, so parameters built here get no scope to run listener scripts in; "s" is the same
     * string the other constructors in this class receive.
     */
    private IFParameter create(String json) throws Exception {
        // org.json accepts the unquoted keys and single-quoted strings used throughout these
        // tests.
        JSONObject options = new JSONObject(json);
        return IFParameterFactory.createParameter(activity, null, null, options.optString("label"), options, "s");
    }

    @Test
    public void comboMapsValuesToTextsAndKeepsCustomValues() throws Exception {
        IFParameter combo = create("{type:'combo', widgetName:'region', value:'N',"
                + " controlAttr:{data:[{text:'North', value:'N'}, {text:'South', value:'S'}]}}");
        assertTrue(combo instanceof IFParameterCombo);
        // The value "N" is looked up in controlAttr.data and shown as its option text "North",
        // while the real value stays "N".
        assertEquals("North", combo.getValue4Label());
        assertEquals("N", combo.getRealValue());
        // a value typed by the user that no option holds is kept as it is
        combo.setValue("Mars");
        // With no matching option, label and real value are the same typed text.
        assertEquals("Mars", combo.getValue4Label());
        assertEquals("Mars", combo.getRealValue());
    }

    @Test
    public void convertedTypesShowTheirLabels() throws Exception {
        // Set before the date parameter is built, so the formatted day does not depend on the time
        // zone of the machine running the test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        IFParameter date = create("{type:'datetime', widgetName:'day', format:'yyyy-MM-dd',"
                + " value:{date_milliseconds:1707523200000}}");
        // Both the label and the real value come out in the yyyy-MM-dd format, not as
        // milliseconds.
        assertEquals("2024-02-10", date.getValue4Label());
        assertEquals("2024-02-10", date.getRealValue());
        IFParameter password = create("{type:'password', widgetName:'pw', value:'secret'}");
        // The label is masked with asterisks while the real value keeps the typed text for
        // submission.
        assertEquals("******", password.getValue4Label());
        assertEquals("secret", password.getRealValue());
        // checkbox and button toggle or fire in place; text has no converter
        assertTrue(IFParameterConverterFactory.getParameterConverter("text") == null);
    }

    @Test
    public void listAdapterItemFollowsTheVisibleRow() throws Exception {
        // invisible:true should keep this parameter out of the adapter's rows.
        IFParameter hidden = create("{type:'text', widgetName:'a', value:'hidden', invisible:true}");
        IFParameter shown = create("{type:'text', widgetName:'b', value:'shown'}");
        IFParaListAdapter adapter = new IFParaListAdapter(activity, null, null, "s", Arrays.asList(hidden, shown));
        // Only the second parameter counts as a row, so position 0 resolves to it and getItem
        // returns that parameter's value string rather than the parameter object.
        assertEquals(1, adapter.getCount());
        assertEquals("shown", adapter.getItem(0));
    }

    @Test
    public void biPaneReadsTheSessionOfItsJSON() throws Exception {
        IFParameterUI4Pad4BI pane = new IFParameterUI4Pad4BI(activity, null, null,
                new JSONObject("{sessionID:'bi-1', widgetList:[]}"), "http://127.0.0.1:1/", IFReportShowType.VIEW, "-1");
        assertEquals("bi-1", pane.getSessionID());
    }

    @Test
    public void treeConverterKeepsTheDataItBuilds() throws Exception {
        // The value is empty, so the texts and values passed to convertPara are what fill the
        // tree's data.
        JSONObject options = new JSONObject("{type:'treecombobox', value:''}");
        // convertPara writes into the options object it is given: "A;B" split on ";" becomes two
        // controlAttr.data entries, so entry 1 has text "B".
        IFParameterConverterFactory.getParameterConverter("treecombobox").convertPara("A;B", "1;2", options);
        assertEquals("B", options.getJSONObject("controlAttr").getJSONArray("data").getJSONObject(1).getString("text"));
    }

    @Test
    public void submitWidgetTakesTheScriptsReportIndex() throws Exception {
        // Binds a Rhino context to this thread; the exit in finally must pair with it.
        Context cx = Context.enter();
        try {
            // the scope of a report, as its content view sets it up
            Scriptable scope = cx.initStandardObjects();
            IFJSOptions options = new IFJSOptions();
            // The IFJSOptions object is exposed to scripts as "options", and is the same object
            // the submit widget later fills.
            IFMozillaJSUtils.putProperty(scope, "options", IFMozillaJSUtils.javaToJS(options, scope));
            // reportIndex becomes a global of the scope before the widget is built, since the
            // widget reads it at construction.
            cx.evaluateString(scope, "reportIndex = 2", "test", 1, null);
            // Constructing the submit widget alone copies the JSON location into options and takes
            // reportIndex from the scope; no click is needed.
            new IFParameter4Submit(activity, cx, scope, "", new JSONObject("{location:'B3'}"), "s");
            assertEquals("B3", options.getLocation());
            assertEquals(2, options.getReportIndex());
        } finally {
            Context.exit();
        }
    }

    @Test
    public void checkboxSwitchesInPlaceAfterItsClickScript() throws Exception {
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            // The phone pane gets a single checkbox parameter whose click listener stores
            // this.getValue() in the global clicked.
            IFParameterUI4Phone pane = new IFParameterUI4Phone(activity, cx, scope, new JSONObject("{sessionid:'s', parameter:["
                    + "{type:'checkbox', widgetName:'flag', text:'Only north', value:false,"
                    + " listeners:[{eventName:'click', action:'function(){ clicked = this.getValue(); }'}]}]}"),
                    "http://127.0.0.1:1/WebReport/ReportServer", IFReportShowType.VIEW, "-1");
            // Child 1 of the pane is taken as its parameter list.
            IFParameterList list = (IFParameterList) pane.getChildAt(1);
            // getView builds the row for position 0; a checkbox must come out as a switcher item
            // labelled with its text option.
            IFParaListItem row = (IFParaListItem) list.getAdapter().getView(0, null, list);
            assertTrue(row instanceof IFParaSwitcherItem);
            assertEquals("Only north", String.valueOf(row.getTextView().getText()));

            // Clicking the row runs the click script and toggles the value in place, with no
            // editor opened.
            row.performClick();
            // the script sees the value before the switch flips it
            assertEquals("false", Context.toString(scope.get("clicked", scope)));
            // The result maps widgetName to the value as a string, so after one toggle false has
            // become "true".
            assertEquals("{\"flag\":\"true\"}", pane.getResultObject().toString());
        } finally {
            Context.exit();
        }
    }

    @Test
    public void checkboxGroupWithABarDelimiterKeepsEveryCheckedValue() throws Exception {
        // The value is split on the configured "|", each part mapped to its option text, and the
        // labels joined back with the same "|".
        IFParameter group = create("{type:'checkboxgroup', widgetName:'regions', value:'no|so', delimiter:'|',"
                + " controlAttr:{data:[{text:'North', value:'no'}, {text:'South', value:'so'}]}}");
        assertEquals("North|South", group.getValue4Label());
        assertEquals("no|so", group.getRealValue());
    }

    @Test
    public void singleChoiceTreeReportsTheFullPathWithoutATrailingComma() throws Exception {
        // returnFullPath asks for the path from the root; the tree holds one parent North with one
        // child Oslo.
        IFParaTreeComboBoxEditor editor = new IFParaTreeComboBoxEditor(activity, null, null, new JSONObject(
                "{type:'treecombobox', widgetName:'area', returnFullPath:true,"
                + " controlAttr:{data:[{text:'North', value:'N', ChildNodes:[{text:'Oslo', value:'O'}]}]}}"), "s", null);
        // Attached to the window so its list view exists and can be found and its rows built.
        activity.setContentView(editor);
        ListView tree = TestSupport.find(editor, ListView.class);
        // Row 1 is the child Oslo, row 0 its parent; clicking the row's ImageView selects it as
        // the single choice.
        TestSupport.find(tree.getAdapter().getView(1, null, tree), ImageView.class).performClick();
        // The shown value joins the texts along the path with commas and the real value joins the
        // node values, ending with no separator after the last part.
        assertEquals("North,Oslo", editor.getValue());
        assertEquals("N,O", editor.getRealValue());
    }
}

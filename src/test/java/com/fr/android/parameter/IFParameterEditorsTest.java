package com.fr.android.parameter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
import com.fr.android.parameter.data.IFParaListItem;
import com.fr.android.parameter.data.IFParaSwitcherItem;
import com.fr.android.parameter.data.IFParaTreeNode;
import com.fr.android.parameter.ui.IFParameterList;
import com.fr.android.parameter.ui.IFParameterUI4Phone;
import com.fr.android.parameter.ui.fragment.IFEditorFragment;
import com.fr.android.parameter.ui.widget.IFParaBaseEditor;
import com.fr.android.report.event.SelectListener;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFUIConstants;
import com.fr.stub.reportserver.Json;
import com.fr.stub.reportserver.Reply;
import com.fr.stub.reportserver.ReportServer;
import com.fr.stub.reportserver.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Editors opened the way layouts open them (IFEditorFragment in the container 999 of the screen),
 * and the pane's check of required values.
 */
@RunWith(RobolectricTestRunner.class)
public class IFParameterEditorsTest {

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Activity host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(999);
        activity.setContentView(container);
        return activity;
    }

    private static IFParaBaseEditor open(Activity activity, String widgetJson, String widgetName) throws Exception {
        IFEditorFragment fragment = new IFEditorFragment();
        Bundle args = new Bundle();
        args.putString("widgetJson", widgetJson);
        args.putString("sessionID", "s");
        args.putString("widgetName", widgetName);
        args.putString("depPara", "{}");
        fragment.setArguments(args);
        activity.getFragmentManager().beginTransaction().replace(999, fragment, widgetName).commit();
        TestSupport.waitFor(() -> fragment.getEditor() != null && fragment.getEditor().isAttachedToWindow());
        return fragment.getEditor();
    }

    /**
     * The stand-in does not answer tree requests yet (op widget with the parent node's id), so
     * this test answers them: North holds Oslo and Bergen, South holds nothing.
     */
    private static Reply treeLevel(Request req) {
        String id = req.first("id");
        if (id.isEmpty()) {
            return Reply.json(Json.arr(Json.obj("id", "01", "text", "North", "value", "N", "isParent", true),
                    Json.obj("id", "02", "text", "South", "value", "S", "isParent", false)));
        }
        if ("01".equals(id)) {
            return Reply.json(Json.arr(Json.obj("id", "0101", "text", "Oslo", "value", "OS", "isParent", false),
                    Json.obj("id", "0102", "text", "Bergen", "value", "BG", "isParent", false)));
        }
        return Reply.json(new JSONArray());
    }

    @Test
    public void checkingATreeNodeLoadsAndChecksItsChildren() throws Exception {
        ReportServer server = ReportServer.start();
        try {
            server.on("widget", "", IFParameterEditorsTest::treeLevel);
            IFBaseFSConfig.setCurrentUrl(server.url());
            Activity activity = host();
            IFParaBaseEditor editor = open(activity, "{type:'treecombobox', widgetName:'area', multiSelect:true, value:''}", "area");
            ListView tree = find(editor, ListView.class);
            TestSupport.waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 2);

            // checking North, whose towns are not loaded yet, loads them and checks them too
            find(tree.getAdapter().getView(0, null, tree), ImageView.class).performClick();
            TestSupport.waitFor(() -> "[\"N\",\"OS\",\"BG\"]".equals(editor.getRealValue()));
            assertEquals("North;Oslo;Bergen", editor.getValue());

            // unchecking one town unchecks its region
            tree.performItemClick(null, 0, 0);
            assertEquals(4, tree.getAdapter().getCount());
            find(tree.getAdapter().getView(2, null, tree), ImageView.class).performClick();
            assertFalse(((IFParaTreeNode) tree.getAdapter().getItem(0)).isChecked());
            assertEquals("Oslo", editor.getValue());
        } finally {
            server.stop();
        }
    }

    @Test
    public void requiredValueLeftEmptyIsRefused() throws Exception {
        Activity activity = host();
        IFParameterUI4Phone pane = new IFParameterUI4Phone(activity, null, null, new JSONObject(
                "{sessionid:'s', parameter:[{type:'text', widgetName:'code', label:'Code', allowBlank:false, value:''}]}"),
                "http://127.0.0.1:1/WebReport/ReportServer", IFReportShowType.VIEW, "-1");
        final boolean[] submitted = {false};
        pane.setSelectListener(new SelectListener() {
            @Override
            public void onOK(JSONObject value) {
                submitted[0] = true;
            }

            @Override
            public void onCancel() {
            }
        });
        ((FrameLayout) activity.findViewById(999)).addView(pane);
        assertFalse(pane.isValid());

        pane.doSelectOK();
        assertEquals("Code cannot be empty", pane.getErrorMsg());
        // the empty row is marked red and nothing is sent
        IFParameterList list = find(pane, IFParameterList.class);
        IFParaListItem row = (IFParaListItem) list.getAdapter().getView(0, null, list);
        assertEquals(IFUIConstants.TEXT_COLOR_RED, row.getValueView().getCurrentTextColor());
        assertFalse(submitted[0]);

        pane.getResult(10, "A1", "A1");
        assertTrue(pane.checkValid());
        assertEquals("{\"code\":\"A1\"}", pane.getResultObject().toString());
    }

    @Test
    public void checkboxSwitchesInPlaceAfterItsClickScript() throws Exception {
        Activity activity = host();
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            IFParameterUI4Phone pane = new IFParameterUI4Phone(activity, cx, scope, new JSONObject("{sessionid:'s', parameter:["
                    + "{type:'checkbox', widgetName:'flag', text:'Only north', value:false,"
                    + " listeners:[{eventName:'click', action:'function(){ clicked = this.getValue(); }'}]}]}"),
                    "http://127.0.0.1:1/WebReport/ReportServer", IFReportShowType.VIEW, "-1");
            IFParameterList list = find(pane, IFParameterList.class);
            IFParaListItem row = (IFParaListItem) list.getAdapter().getView(0, null, list);
            assertTrue(row instanceof IFParaSwitcherItem);
            assertEquals("Only north", String.valueOf(row.getTextView().getText()));

            row.performClick();
            // the script sees the value before the switch flips it
            assertEquals("false", Context.toString(scope.get("clicked", scope)));
            assertEquals("{\"flag\":\"true\"}", pane.getResultObject().toString());
        } finally {
            Context.exit();
        }
    }
}

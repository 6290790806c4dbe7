package com.fr.android.parameter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
import com.fr.android.app.IFNodeType;
import com.fr.android.base.IFEntryNode;
import com.fr.android.parameter.ui.IFParameterList;
import com.fr.android.parameter.ui.fragment.IFEditorFragment;
import com.fr.android.report.IFReportActivity;
import com.fr.android.report.IFReportContentUI;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFNetworkHelper;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Opens the stand-in's "Sales by region" report (entry 11) as the catalogue does and finds the
 * parameter pane, its rows and the editors it opens.
 */
final class ParameterScreens {

    private ParameterScreens() {
    }

    static void login(ReportServer server) throws Exception {
        IFBaseFSConfig.setCurrentUrl(server.url());
        final AtomicBoolean done = new AtomicBoolean();
        Map<String, String> params = new HashMap<String, String>();
        params.put("fr_username", "demo");
        params.put("fr_password", "demo");
        IFNetworkHelper.loadJSONDataAsync(server.url(), "fs_mobile_main", "login", params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                done.set(true);
            }

            @Override
            public void loadFail() {
            }
        });
        TestSupport.waitFor(done::get);
    }

    static IFReportActivity openSales() {
        IFEntryNode node = new IFEntryNode();
        node.setId("11");
        node.setText("Sales by region");
        node.setType(IFNodeType.CPT.toInt());
        node.setShowType(IFReportShowType.VIEW);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFReportActivity.class.getName());
        intent.putExtra("node", node);
        intent.putExtra("title", node.getText());
        return Robolectric.buildActivity(IFReportActivity.class, intent).setup().get();
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView findText(View view, String text) {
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

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static IFReportContentUI content(Activity activity) {
        return find(root(activity), IFReportContentUI.class);
    }

    /** The pane's list, once the pane is on screen. */
    static IFParameterList paneList(Activity activity) throws Exception {
        TestSupport.waitFor(() -> find(root(activity), IFParameterList.class) != null);
        return find(root(activity), IFParameterList.class);
    }

    /** A row as the list shows it (title and value), clicked as the user taps it. */
    static View row(IFParameterList list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String rowValue(IFParameterList list, int position) {
        View row = row(list, position);
        return String.valueOf(((com.fr.android.parameter.data.IFParaListItem) row).getValueView().getText());
    }

    /** Taps a row and waits for its editor. */
    static IFEditorFragment edit(Activity activity, IFParameterList list, int position, String widgetName) throws Exception {
        row(list, position).performClick();
        TestSupport.waitFor(() -> {
            IFEditorFragment fragment = (IFEditorFragment) activity.getFragmentManager().findFragmentByTag(widgetName);
            return fragment != null && fragment.getEditor() != null && fragment.getEditor().isAttachedToWindow();
        });
        return (IFEditorFragment) activity.getFragmentManager().findFragmentByTag(widgetName);
    }

    /** Taps the option with that text in a list editor. */
    static void choose(IFEditorFragment editor, String text) throws Exception {
        TestSupport.waitFor(() -> position(find(editor.getEditor(), ListView.class), text) >= 0);
        ListView options = find(editor.getEditor(), ListView.class);
        int position = position(options, text);
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
    }

    static int position(ListView options, String text) {
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            Object item = options.getAdapter().getItem(i);
            if (item instanceof com.fr.android.parameter.data.IFParaDataUnit
                    && text.equals(((com.fr.android.parameter.data.IFParaDataUnit) item).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** Leaves an editor by its title's back button. */
    static void back(Activity activity, IFEditorFragment editor) throws Exception {
        View back = find(editor.getView(), android.widget.ImageView.class);
        back.performClick();
        TestSupport.waitFor(() -> !editor.isAdded());
    }
}

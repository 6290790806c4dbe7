package com.fr.android.report;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
import com.fr.android.app.IFNodeType;
import com.fr.android.base.IFEntryNode;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFNetworkHelper;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the report tests: log in to the stand-in, open a catalogue entry as the catalogue
 * does, wait for a page, tap a cell.
 */
final class ReportScreens {

    private ReportScreens() {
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

    static IFEntryNode node(String id, String text, IFReportShowType showType) {
        IFEntryNode node = new IFEntryNode();
        node.setId(id);
        node.setText(text);
        node.setType(IFNodeType.CPT.toInt());
        node.setShowType(showType);
        return node;
    }

    static IFReportActivity open(IFEntryNode node) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFReportActivity.class.getName());
        intent.putExtra("node", node);
        intent.putExtra("title", node.getText());
        intent.putExtra("normalLink", true);
        intent.putExtra("fromMainMenu", true);
        IFReportActivity activity = Robolectric.buildActivity(IFReportActivity.class, intent).setup().get();
        waitForPage(activity, 1);
        return activity;
    }

    /**
     * Waits until the page with the given number is shown.
     */
    static void waitForPage(final IFReportActivity activity, final int page) throws Exception {
        TestSupport.waitFor(() -> {
            IFReportUI ui = activity.reportContentUI == null ? null : activity.reportContentUI.getReportUI();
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
        View item = grid.getPageView().getChildAt(0);
        if (item == null) {
            item = grid.getPageView().getAdapter().getView(0, null, grid.getPageView());
        }
        float x = cell.getRect().exactCenterX();
        float y = cell.getRect().exactCenterY();
        touch(item, MotionEvent.ACTION_DOWN, x, y);
        touch(item, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}

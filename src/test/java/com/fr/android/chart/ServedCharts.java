package com.fr.android.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFNetworkHelper;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the stand-in report server for a test and fetches chart cells from its reports the way a
 * report page gets them: the chart collection of a page, then each chart through its own
 * chart/writer_out_html request (sessionID, chartID) by the painter. The report demo/charts.cpt
 * holds one chart a sheet, one of each plot kind and the GIS map charts.
 */
public class ServedCharts extends ExternalResource {
    public static final int WIDTH = 600;
    public static final int HEIGHT = 400;

    private ReportServer server;

    @Override
    protected void before() {
        server = ReportServer.start();
        IFBaseFSConfig.setCurrentUrl(server.url());
    }

    @Override
    protected void after() {
        server.stop();
    }

    static JSONObject request(Map<String, String> params) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), null, null, params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject json) {
                answer[0] = json;
            }

            @Override
            public void loadFail() {
                answer[0] = new JSONObject();
            }
        });
        TestSupport.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * The chart collection of the chart cell on page pageNumber of the report (or, with a sheet
     * name, on the sheet of that name), as the page hands it to the grid, at WIDTH x HEIGHT.
     */
    static JSONObject chartCellOptions(String reportlet, int pageNumber, String sheet) throws Exception {
        Map<String, String> open = new HashMap<String, String>();
        open.put("reportlet", reportlet);
        JSONObject report = request(open);
        Map<String, String> page = new HashMap<String, String>();
        page.put("op", "page_content");
        page.put("cmd", "json");
        page.put("sessionID", report.optString("sessionid"));
        for (int i = 0; sheet != null && i < report.optJSONArray("sheets").length(); i++) {
            if (sheet.equals(report.optJSONArray("sheets").optString(i))) {
                pageNumber = i + 1;
            }
        }
        page.put("pn", String.valueOf(pageNumber));
        JSONObject collection = request(page).optJSONArray("charts").optJSONObject(0).optJSONObject("value");
        collection.put("startX", 0);
        collection.put("startY", 0);
        collection.put("chartWidth", WIDTH);
        collection.put("chartHeight", HEIGHT);
        return collection;
    }

    /** The chart cell of sheet name of demo/charts.cpt. */
    static JSONObject chartCell(String name) throws Exception {
        return chartCellOptions("demo/charts.cpt", 0, name);
    }

    /**
     * The chart of sheet name of demo/charts.cpt, as a report page's chart cell builds it (a
     * painter fetching its chart), drawn.
     */
    static IFChartGlyph drawn(Context context, String name) throws Exception {
        JSONObject options = chartCell(name);
        final IFChartPainter painter = new IFChartPainter(context, null, null, options, options.optString("sessionid"), null, -1);
        TestSupport.waitFor(() -> painter.getChildCount() > 0);
        IFChartGlyph glyph = (IFChartGlyph) painter.getChildAt(0);
        draw(glyph);
        return glyph;
    }

    static void draw(IFChartGlyph glyph) {
        glyph.draw(new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)));
    }

    static void tap(IFChartGlyph glyph, double x, double y) {
        long time = SystemClock.uptimeMillis();
        glyph.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
        glyph.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, (float) x, (float) y, 0));
    }
}

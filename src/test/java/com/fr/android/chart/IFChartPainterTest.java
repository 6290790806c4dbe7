package com.fr.android.chart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
import com.fr.android.chart.plot.IFBar2DPlotGlyph;
import com.fr.android.chart.plot.IFDataSeries;
import com.fr.android.chart.plot.IFPlotGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFNetworkHelper;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A chart cell of a report page fetched from the stand-in and drawn natively.
 */
@RunWith(RobolectricTestRunner.class)
public class IFChartPainterTest {
    private ReportServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = ReportServer.start();
        IFBaseFSConfig.setCurrentUrl(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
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
     * The chart collection of the report's chart cell, as its last page hands it to the grid.
     */
    static JSONObject chartCellOptions(String reportlet, int pageNumber) throws Exception {
        Map<String, String> open = new HashMap<String, String>();
        open.put("reportlet", reportlet);
        String sessionID = request(open).optString("sessionid");
        Map<String, String> page = new HashMap<String, String>();
        page.put("op", "page_content");
        page.put("cmd", "json");
        page.put("sessionID", sessionID);
        page.put("pn", String.valueOf(pageNumber));
        JSONObject collection = request(page).optJSONArray("charts").optJSONObject(0).optJSONObject("value");
        collection.put("startX", 0);
        collection.put("startY", 0);
        collection.put("chartWidth", 600);
        collection.put("chartHeight", 400);
        return collection;
    }

    @Test
    public void reportChartCellDrawsBarsOfItsData() throws Exception {
        JSONObject options = chartCellOptions("demo/sales.cpt", 3);
        final IFChartPainter painter = new IFChartPainter(activity, null, null, options, options.optString("sessionid"), null, -1);
        TestSupport.waitFor(() -> painter.getChildCount() > 0);

        IFChartGlyph glyph = (IFChartGlyph) painter.getChildAt(0);
        IFPlotGlyph plot = glyph.getPlotGlyph();
        assertTrue(plot instanceof IFBar2DPlotGlyph);
        assertEquals("Amount by region", glyph.getTitleGlyph().getText());
        assertEquals(4, plot.getxAxisGlyph().getCategoryCount());

        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        glyph.draw(new Canvas(bitmap));

        // Amounts summed per region: West has the largest sum and the tallest bar.
        assertEquals(4, plot.getCategoryCount());
        IFDataPoint tallest = null;
        for (IFDataSeries series : plot.getSeriesList()) {
            for (IFDataPoint point : series.getPoints()) {
                IFChartRect bar = (IFChartRect) point.getShape();
                assertNotNull(bar);
                assertTrue(plot.getBounds().isContains(new IFPoint2D(bar.getCenterX(), bar.getMaxY() - 1)));
                if (tallest == null || bar.getHeight() > ((IFChartRect) tallest.getShape()).getHeight()) {
                    tallest = point;
                }
            }
        }
        assertEquals("West", tallest.getCategoryName());
        assertEquals(1891.0, tallest.getValue(), 0.001);
        assertTrue(plot.getyAxisGlyph().getMaxValue() >= 1891.0);
    }
}

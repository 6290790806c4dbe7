/*
 * Checks that an IFChartPainter builds its chart glyph from chart-cell options and draws bars that
 * match the data. It also checks that an auto-refreshing chart redraws with new values. The chart
 * arrives asynchronously, so TestSupport.waitFor polls until the painter has a child or a point's
 * value changes. The refresh test moves the main looper clock forward to trigger the next fetch.
 */
package com.fr.android.chart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.fr.android.TestSupport;
import com.fr.android.chart.plot.IFBar2DPlotGlyph;
import com.fr.android.chart.plot.IFDataSeries;
import com.fr.android.chart.plot.IFPlotGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartRect;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chart cell of a report page fetched from the stand-in and drawn natively.
 */
@RunWith(RobolectricTestRunner.class)
public class IFChartPainterTest {
    @Rule
    public final ServedCharts charts = new ServedCharts();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void reportChartCellDrawsBarsOfItsData() throws Exception {
        JSONObject options = ServedCharts.chartCellOptions("demo/sales.cpt", 3, null);
        // The session id comes from the same options that chartCellOptions returned.
        final IFChartPainter painter = new IFChartPainter(activity, null, null, options, options.optString("sessionid"), null, -1);
        TestSupport.waitFor(() -> painter.getChildCount() > 0);

        IFChartGlyph glyph = (IFChartGlyph) painter.getChildAt(0);
        IFPlotGlyph plot = glyph.getPlotGlyph();
        assertTrue(plot instanceof IFBar2DPlotGlyph);
        assertEquals("Amount by region", glyph.getTitleGlyph().getText());
        assertEquals(4, plot.getxAxisGlyph().getCategoryCount());

        // A 600 by 400 bitmap gives the canvas a size for the draw that fills in every point's
        // shape.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        glyph.draw(new Canvas(bitmap));

        // Amounts summed per region: West has the largest sum and the tallest bar.
        assertEquals(4, plot.getCategoryCount());
        IFDataPoint tallest = null;
        for (IFDataSeries series : plot.getSeriesList()) {
            for (IFDataPoint point : series.getPoints()) {
                IFChartRect bar = (IFChartRect) point.getShape();
                assertNotNull(bar);
                // Checks a spot one pixel above the bar's bottom edge, so the result does not
                // depend on whether isContains includes the plot's boundary.
                assertTrue(plot.getBounds().isContains(new IFPoint2D(bar.getCenterX(), bar.getMaxY() - 1)));
                // A strictly taller bar replaces the current pick, so on a tie the earlier point
                // stays.
                if (tallest == null || bar.getHeight() > ((IFChartRect) tallest.getShape()).getHeight()) {
                    tallest = point;
                }
            }
        }
        assertEquals("West", tallest.getCategoryName());
        assertEquals(1891.0, tallest.getValue(), 0.001);
        assertTrue(plot.getyAxisGlyph().getMaxValue() >= 1891.0);
    }

    /**
     * Looks only at the first series and returns null when the category is absent.
     */
    private static IFDataPoint point(IFChartGlyph glyph, String category) {
        for (IFDataPoint point : glyph.getPlotGlyph().getSeriesList().get(0).getPoints()) {
            if (point.getCategoryName().equals(category)) {
                return point;
            }
        }
        return null;
    }

    @Test
    public void liveChartCellRedrawsWithTheDataOfItsAutoRefresh() throws Exception {
        // the "live" chart refreshes every 2 s; the stand-in's data changes between requests
        final IFChartGlyph glyph = ServedCharts.drawn(activity, "live");
        assertEquals(7.0, point(glyph, "Shipped").getValue(), 0.001);

        // Moving the main looper forward by the 2 s refresh interval starts the refresh. The new
        // data lands asynchronously, so the next line polls until Shipped reads 12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitFor(() -> point(glyph, "Shipped").getValue() == 12.0);
        ServedCharts.draw(glyph);
        double open = ((IFChartRect) point(glyph, "Open").getShape()).getHeight();
        double shipped = ((IFChartRect) point(glyph, "Shipped").getShape()).getHeight();
        // If heights are proportional to value from a zero base, a ratio of 6 with Shipped at 12
        // means Open is now 2. The tolerance is 0.1.
        assertEquals(6.0, shipped / open, 0.1);
    }
}

/*
 * Checks chart relate. An IFChart cell holds two chart glyphs registered under one painter id. The
 * test waits until IFChartPainterManager holds both, taps a bar in the first and waits for the
 * second to be refetched with fewer categories. Index 0 is taken as the by-region chart and index
 * 1 as the by-product chart.
 */
package com.fr.android.chart;

import android.app.Activity;
import android.os.Looper;

import com.fr.android.TestSupport;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.ui.IFChart;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chart relate: a tap on a bar whose link relates its chart (chartlink/refresh_relate_data)
 * redraws the other chart of the cell with the rows of the bar's region only.
 */
@RunWith(RobolectricTestRunner.class)
public class IFChartRelateTest {
    @Rule
    public final ServedCharts charts = new ServedCharts();

    /**
     * Searches only the first series and returns null when the category is absent.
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
    public void tapOnRelatedBarRefreshesTheOtherChart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject options = ServedCharts.chartCell("pair");
        final String painterID = options.optString("chartpainter_id_web_change_selected");
        final IFChartPainter painter = (IFChartPainter) new IFChart(activity, null, null, options, -1).getChildAt(0);
        // Waits until both glyphs are registered and the painter has added its single child view.
        TestSupport.waitFor(() -> IFChartPainterManager.getChartGlyphs(painterID).length == 2 && painter.getChildCount() == 1);
        IFChartGlyph byRegion = IFChartPainterManager.getChartGlyphs(painterID)[0];
        final IFChartGlyph byProduct = IFChartPainterManager.getChartGlyphs(painterID)[1];
        assertEquals(3, byProduct.getPlotGlyph().getCategoryCount());
        // Before the tap, Apples totals 130 over all regions.
        assertEquals(130.0, point(byProduct, "Apples").getValue(), 0.001);

        // the first show on a pad grows the bars: let it end before tapping one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Redraws after the grow animation, so the tapped coordinates come from the bar's final
        // shape.
        ServedCharts.draw(byRegion);
        IFChartRect west = (IFChartRect) point(byRegion, "West").getShape();
        ServedCharts.tap(byRegion, west.getCenterX(), west.getCenterY());

        // The refresh arrives asynchronously, so this polls until the product chart drops from 3
        // categories to 2. Only the products in West's rows remain: Apples 30 and Plums 70.
        TestSupport.waitFor(() -> byProduct.getPlotGlyph().getCategoryCount() == 2);
        assertEquals(30.0, point(byProduct, "Apples").getValue(), 0.001);
        assertEquals(70.0, point(byProduct, "Plums").getValue(), 0.001);
        // The tapped chart itself keeps all three regions.
        assertEquals(3, byRegion.getPlotGlyph().getCategoryCount());
    }
}

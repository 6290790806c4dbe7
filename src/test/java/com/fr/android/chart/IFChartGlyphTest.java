/*
 * Builds native charts from served chart data under Robolectric and checks their layout, tap
 * handling and legend toggling through the glyphs' getters. Each test gets a fresh Activity in
 * setUp and a drawn "bar" chart from ServedCharts.drawn. The point helper finds a data point by
 * series and category, so bar shapes can be compared or tapped. Tap coordinates are taken from the
 * computed shapes and bounds rather than fixed pixels, so the tests follow whatever layout the
 * plot chose.
 */
package com.fr.android.chart;

import android.app.Activity;
import android.content.Intent;

import com.fr.android.chart.legend.IFLegendGlyph;
import com.fr.android.chart.legend.IFLegendItem;
import com.fr.android.chart.plot.IFDataSeries;
import com.fr.android.chart.plot.IFPlotGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartRect;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A native chart: its plot, legend, title and axes, the data tip of a tapped bar and the
 * hyperlink it offers.
 */
@RunWith(RobolectricTestRunner.class)
public class IFChartGlyphTest {
    /**
     * A JUnit rule, so ServedCharts takes part in the set-up and tear-down of every test in this
     * class.
     */
    @Rule
    public final ServedCharts charts = new ServedCharts();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Scans every point of every series and returns the first one whose series and category names
     * both match exactly. It returns null when nothing matches, so a caller that casts its shape
     * fails with a NullPointerException.
     */
    private static IFDataPoint point(IFPlotGlyph plot, String series, String category) {
        for (IFDataSeries s : plot.getSeriesList()) {
            for (IFDataPoint p : s.getPoints()) {
                if (p.getSeriesName().equals(series) && p.getCategoryName().equals(category)) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    public void chartLaysOutTitleLegendPlotAndAxes() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "bar");
        IFPlotGlyph plot = glyph.getPlotGlyph();
        IFLegendGlyph legend = glyph.getLegendGlyph();

        assertEquals("Sales by quarter", glyph.getTitleGlyph().getText());
        // The title's bottom edge is at or above the plot's top edge, so the title sits above the
        // plot and does not overlap it.
        assertTrue(glyph.getTitleGlyph().getBounds().getMaxY() <= plot.getBounds().getY());
        assertEquals(2, legend.getItems().size());
        assertEquals("South", legend.getItems().get(1).getName());
        // The legend starts at or to the right of the plot's right edge, so the legend is laid out
        // beside the plot.
        assertTrue(legend.getBounds().getX() >= plot.getBounds().getMaxX());
        assertEquals(3, plot.getxAxisGlyph().getCategoryCount());
        // 260 is the South Q3 value that the tip text in the next test shows; the axis maximum
        // must reach it for the tallest bar to fit.
        assertTrue(plot.getyAxisGlyph().getMaxValue() >= 260);
        // the largest value has the tallest bar
        IFChartRect q3 = (IFChartRect) point(plot, "South", "Q3").getShape();
        IFChartRect q2 = (IFChartRect) point(plot, "North", "Q2").getShape();
        assertTrue(q3.getHeight() > q2.getHeight());
    }

    @Test
    public void tapOnBarShowsItsTipAndOffersItsHyperlink() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "bar");
        IFPlotGlyph plot = glyph.getPlotGlyph();
        IFDataPoint south = point(plot, "South", "Q3");
        IFChartRect bar = (IFChartRect) south.getShape();

        // Tapping the centre of the bar's rectangle hits the bar whatever its height.
        ServedCharts.tap(glyph, bar.getCenterX(), bar.getCenterY());

        assertSame(south, plot.getChooseDataPoint());
        assertEquals("Q3 : 260", south.getTipValueText(plot.getHotTooltipStyle()));
        assertNotNull(plot.getDataTipBounds());
        // The hyperlink's activity is read only after a redraw following the tap.
        ServedCharts.draw(glyph);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertNotNull(link);
        assertTrue(link.toUri(0).contains("detail"));

        // tapping the series name in the tip fades the other series
        IFChartRect tip = plot.getDataTipBounds();
        // 12 pixels in from the tip's left edge, at its vertical centre, lands on the series name.
        // Tapping it turns series 0 (North) transparent while the chosen South point stays.
        ServedCharts.tap(glyph, tip.getX() + 12, tip.getCenterY());
        assertEquals(IFChartPaintStateType.TRANSPARENT, plot.getSeriesList().get(0).getState());
    }

    @Test
    public void legendTapHidesItsSeries() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "bar");
        IFLegendGlyph legend = glyph.getLegendGlyph();
        // Legend item 0 corresponds to series 0, North.
        IFChartRect north = legend.getItemBounds().get(0);

        ServedCharts.tap(glyph, north.getCenterX(), north.getCenterY());
        // Redraws before the checks, so the hidden state is read after a draw pass.
        ServedCharts.draw(glyph);

        IFPlotGlyph plot = glyph.getPlotGlyph();
        assertFalse(plot.getSeriesList().get(0).isVisible());
        IFLegendItem item = legend.getItems().get(0);
        assertFalse(item.isVisible());
        assertEquals(1, plot.getVisibleSeries().size());
        // Hiding the series also leaves no chosen data point.
        assertNull(plot.getChooseDataPoint());
    }
}

package com.fr.android.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fr.android.chart.legend.IFLegendGlyph;
import com.fr.android.chart.legend.IFLegendItem;
import com.fr.android.chart.plot.IFDataSeries;
import com.fr.android.chart.plot.IFPlotGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartRect;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A native chart: its plot, legend, title and axes, the data tip of a tapped bar and the
 * hyperlink it offers. Also holds the chart JSON of the chart tests (charts.json) and builds the
 * glyph from it the way the chart painter does.
 */
@RunWith(RobolectricTestRunner.class)
public class IFChartGlyphTest {
    public static final int WIDTH = 600;
    public static final int HEIGHT = 400;

    public static JSONObject chartAttr(String name) throws Exception {
        InputStream in = IFChartGlyphTest.class.getResourceAsStream("/com/fr/android/chart/charts.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(out.toString("UTF-8")).getJSONObject(name);
    }

    /**
     * As IFChartPainter.create4Chart: built from chartAttr, sized, shown without animation, drawn.
     */
    public static IFChartGlyph drawn(Context context, String name) throws Exception {
        IFChartGlyph glyph = new IFChartGlyph(context, null, null, chartAttr(name), 1.0, "s1", "");
        glyph.initDimension(0, 0, WIDTH, HEIGHT);
        glyph.setActionModel(IFChartActionModel.NOANIMATE);
        glyph.startAnimation(IFChartActionModel.NOANIMATE);
        draw(glyph);
        return glyph;
    }

    public static void draw(IFChartGlyph glyph) {
        glyph.draw(new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)));
    }

    public static void tap(IFChartGlyph glyph, double x, double y) {
        long time = SystemClock.uptimeMillis();
        glyph.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
        glyph.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, (float) x, (float) y, 0));
    }

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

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
        IFChartGlyph glyph = drawn(activity, "bar");
        IFPlotGlyph plot = glyph.getPlotGlyph();
        IFLegendGlyph legend = glyph.getLegendGlyph();

        assertEquals("Sales by quarter", glyph.getTitleGlyph().getText());
        assertTrue(glyph.getTitleGlyph().getBounds().getMaxY() <= plot.getBounds().getY());
        assertEquals(2, legend.getItems().size());
        assertEquals("South", legend.getItems().get(1).getName());
        assertTrue(legend.getBounds().getX() >= plot.getBounds().getMaxX());
        assertEquals(3, plot.getxAxisGlyph().getCategoryCount());
        assertTrue(plot.getyAxisGlyph().getMaxValue() >= 260);
        // the largest value has the tallest bar
        IFChartRect q3 = (IFChartRect) point(plot, "South", "Q3").getShape();
        IFChartRect q2 = (IFChartRect) point(plot, "North", "Q2").getShape();
        assertTrue(q3.getHeight() > q2.getHeight());
    }

    @Test
    public void tapOnBarShowsItsTipAndOffersItsHyperlink() throws Exception {
        IFChartGlyph glyph = drawn(activity, "bar");
        IFPlotGlyph plot = glyph.getPlotGlyph();
        IFDataPoint south = point(plot, "South", "Q3");
        IFChartRect bar = (IFChartRect) south.getShape();

        tap(glyph, bar.getCenterX(), bar.getCenterY());

        assertSame(south, plot.getChooseDataPoint());
        assertEquals("Q3 : 260", south.getTipValueText(plot.getHotTooltipStyle()));
        assertNotNull(plot.getDataTipBounds());
        draw(glyph);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertNotNull(link);
        assertTrue(link.toUri(0).contains("detail"));

        // tapping the series name in the tip fades the other series
        IFChartRect tip = plot.getDataTipBounds();
        tap(glyph, tip.getX() + 12, tip.getCenterY());
        assertEquals(IFChartPaintStateType.TRANSPARENT, plot.getSeriesList().get(0).getState());
    }

    @Test
    public void legendTapHidesItsSeries() throws Exception {
        IFChartGlyph glyph = drawn(activity, "bar");
        IFLegendGlyph legend = glyph.getLegendGlyph();
        IFChartRect north = legend.getItemBounds().get(0);

        tap(glyph, north.getCenterX(), north.getCenterY());
        draw(glyph);

        IFPlotGlyph plot = glyph.getPlotGlyph();
        assertFalse(plot.getSeriesList().get(0).isVisible());
        IFLegendItem item = legend.getItems().get(0);
        assertFalse(item.isVisible());
        assertEquals(1, plot.getVisibleSeries().size());
        assertNull(plot.getChooseDataPoint());
    }
}

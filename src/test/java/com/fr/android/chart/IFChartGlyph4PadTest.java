/*
 * Robolectric test of pad chart cells drawn with native graphics. dotX renders a glyph into a
 * bitmap and averages the x of pixels in an exact colour below the plot area, which locates the
 * selected and unselected dots. A right-to-left swipe makes the painter show the second registered
 * glyph, and its dots swap sides.
 */
package com.fr.android.chart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fr.android.TestSupport;
import com.fr.android.ui.IFChart;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * On a pad, a chart cell with two charts shows a dot a chart under the shown one; a swipe shows
 * the other chart and moves the blue dot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IFChartGlyph4PadTest {
    /**
     * Pixels must match these colours exactly to count as part of a dot.
     */
    private static final int SELECTED = Color.rgb(41, 158, 255);
    private static final int OTHER = Color.rgb(153, 153, 153);

    @Rule
    public final ServedCharts charts = new ServedCharts();

    /** Mean x of the pixels of the given colour in the band of the dots, at the chart's bottom. */
    private static double dotX(IFChartGlyph glyph, int color) {
        Bitmap bitmap = Bitmap.createBitmap(ServedCharts.WIDTH, ServedCharts.HEIGHT, Bitmap.Config.ARGB_8888);
        glyph.draw(new Canvas(bitmap));
        double sum = 0;
        int count = 0;
        // The band starts one pixel below the plot glyph's bottom edge and runs to the bitmap's
        // bottom.
        for (int y = (int) glyph.getPlotGlyph().getBounds().getMaxY() + 1; y < ServedCharts.HEIGHT; y++) {
            for (int x = 0; x < ServedCharts.WIDTH; x++) {
                if (bitmap.getPixel(x, y) == color) {
                    sum += x;
                    count++;
                }
            }
        }
        // The result is -1 when no pixel matches; e.g. matches at x 10 and 20 give 15.
        return count == 0 ? -1 : sum / count;
    }

    @Test
    public void dotsShowTheChartAndASwipeShowsTheOther() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject options = ServedCharts.chartCell("pair");
        final String painterID = options.optString("chartpainter_id_web_change_selected");
        // IFChart puts its painter in as the first child, and with pad qualifiers that painter is
        // the pad subclass.
        final IFChartPainter painter = (IFChartPainter) new IFChart(activity, null, null, options, -1).getChildAt(0);
        assertTrue(painter instanceof IFChartPainter4Pad);
        TestSupport.waitFor(() -> IFChartPainterManager.getChartGlyphs(painterID).length == 2 && painter.getChildCount() == 1);

        IFChartGlyph shown = (IFChartGlyph) painter.getChildAt(0);
        assertTrue(shown instanceof IFChartGlyph4Pad);
        assertEquals("Amount by region", shown.getTitleGlyph().getText());
        double blue = dotX(shown, SELECTED);
        double grey = dotX(shown, OTHER);
        // The blue dot lies left of the grey one while the first chart is shown.
        assertTrue(blue > 0 && grey > blue);

        long time = SystemClock.uptimeMillis();
        // A swipe from x 500 to 100 at y 200 over 40 ms moves to the next chart.
        shown.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 200, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 300, 200, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 100, 200, 0));

        IFChartGlyph second = (IFChartGlyph) painter.getChildAt(0);
        assertEquals(1, painter.getDefaultShowIndex());
        assertSame(IFChartPainterManager.getChartGlyphs(painterID)[1], second);
        assertEquals("Amount by product", second.getTitleGlyph().getText());
        // On the second chart the blue dot is right of the grey one.
        assertTrue(dotX(second, SELECTED) > dotX(second, OTHER));
    }
}

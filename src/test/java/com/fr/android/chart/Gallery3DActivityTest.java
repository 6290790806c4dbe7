/*
 * Robolectric test of the chart gallery. A chart cell is built with two charts by appending the
 * first item of a second cell's options. The test waits until the painter manager holds both
 * glyphs under the painter id, taps the change button, and builds the Gallery3DActivity from the
 * started intent. Picking an item finishes the gallery and makes the painter show the other glyph.
 */
package com.fr.android.chart;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.fr.android.TestSupport;
import com.fr.android.chart.shape.IFChartRect;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two charts in one cell: the change button opens the chart gallery, picking the other picture
 * shows that chart in the cell and closes the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class Gallery3DActivityTest {
    @Rule
    public final ServedCharts charts = new ServedCharts();

    @Test
    public void galleryPickShowsTheOtherChart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject options = ServedCharts.chartCellOptions("demo/sales.cpt", 3, null);
        // The second chart comes from another template, and its first item is appended so one cell
        // holds two charts.
        JSONObject second = ServedCharts.chartCellOptions("\u751f\u4ea7\u7efc\u5408\u770b\u677f.cpt", 1, null);
        options.getJSONArray("items").put(second.getJSONArray("items").get(0));
        final String painterID = options.optString("chartpainter_id_web_change_selected");
        final IFChartPainter painter = new IFChartPainter(activity, null, null, options, options.optString("sessionid"), null, -1);
        // Both glyphs must be registered under the painter id and one of them shown before the
        // button can be tapped.
        TestSupport.waitFor(() -> IFChartPainterManager.getChartGlyphs(painterID).length == 2 && painter.getChildCount() == 1);

        IFChartGlyph shown = (IFChartGlyph) painter.getChildAt(0);
        // The glyph is drawn first so its change button has bounds to tap.
        ServedCharts.draw(shown);
        IFChartRect button = shown.getChangeButton().getBounds2D();
        ServedCharts.tap(shown, button.getCenterX(), button.getCenterY());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Gallery3DActivity.class.getName(), intent.getComponent().getClassName());

        Gallery3DActivity gallery = Robolectric.buildActivity(Gallery3DActivity.class, intent).setup().get();
        GalleryFlow flow = (GalleryFlow) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(flow.getAdapter().getCount() > 0);
        // One past the middle adapter position; the assertions below show this picks the chart at
        // index 1.
        int next = Integer.MAX_VALUE / 2 + 1;
        flow.performItemClick(null, next, next);
        TestSupport.waitFor(gallery::isFinishing);

        IFChartGlyph[] glyphs = IFChartPainterManager.getChartGlyphs(painterID);
        // The painter now shows the registered glyph at index 1, not the one shown before.
        assertEquals(1, painter.getDefaultShowIndex());
        assertSame(glyphs[1], painter.getChildAt(0));
        assertNotSame(shown, painter.getChildAt(0));
    }
}

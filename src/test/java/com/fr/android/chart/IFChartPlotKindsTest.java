/*
 * Draws one served chart per plot kind and checks that each kind places its shapes where its data
 * puts them. Expected positions come from the axes' getValuePixel and must match within half a
 * pixel. The helpers read a series' points and the bounds of a point's shape, then tap and assert
 * that the plot chose exactly that point. By default the tap lands at the centre of the bounds;
 * where that centre might fall outside the shape, as for pie slices, donut rings, bubbles and the
 * meter, the test passes its own position. The last test builds each name in a list of plot type
 * names from a bare JSON object and checks that a plot glyph results.
 */
package com.fr.android.chart;

import android.app.Activity;

import com.fr.android.chart.plot.IFAxisGlyph;
import com.fr.android.chart.plot.IFMapPlotGlyph;
import com.fr.android.chart.plot.IFMeterPlotGlyph;
import com.fr.android.chart.plot.IFPiePlotGlyph;
import com.fr.android.chart.plot.IFPlotGlyph;
import com.fr.android.chart.plot.IFRadarPlotGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Gantt;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Map;
import com.fr.android.chart.shape.IFBubble;
import com.fr.android.chart.shape.IFChartArc2D;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.utils.IFContextManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Each plot kind IFChartPlotFactory registers, served by the stand-in in a report chart cell and
 * drawn: its shapes follow the data, and a tap on a point chooses that point.
 */
@RunWith(RobolectricTestRunner.class)
public class IFChartPlotKindsTest {
    @Rule
    public final ServedCharts charts = new ServedCharts();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs in setUp, so the device context is registered before any chart in the test is
        // built.
        IFContextManager.registerDeviceContext(activity);
    }

    private static List<IFDataPoint> points(IFChartGlyph glyph, int series) {
        // Picks the series by its index in getSeriesList; an index out of range throws
        // IndexOutOfBoundsException.
        return glyph.getPlotGlyph().getSeriesList().get(series).getPoints();
    }

    private static IFChartRect bounds(IFDataPoint point) {
        // Uses the bounding rectangle of whatever shape the point has, whether bar, arc or marker.
        return point.getShape().getBounds2D();
    }

    /**
     * Taps the middle of the point's shape and checks that the point is chosen.
     */
    private static void assertTapChooses(IFChartGlyph glyph, IFDataPoint point, double x, double y) {
        ServedCharts.tap(glyph, x, y);
        assertSame(point, glyph.getPlotGlyph().getChooseDataPoint());
    }

    private static void assertTapChooses(IFChartGlyph glyph, IFDataPoint point) {
        // The centre of the bounds only works for shapes that cover their own centre, such as bars
        // and markers.
        assertTapChooses(glyph, point, bounds(point).getCenterX(), bounds(point).getCenterY());
    }

    @Test
    public void bar3D() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "bar3d");
        List<IFDataPoint> p = points(glyph, 0);
        // Heights rank point 1 highest, then 2, then 0, following their values.
        assertTrue(bounds(p.get(1)).getHeight() > bounds(p.get(2)).getHeight());
        assertTrue(bounds(p.get(2)).getHeight() > bounds(p.get(0)).getHeight());
        assertTapChooses(glyph, p.get(1));
    }

    @Test
    public void lineBreaksAtNullWithMarkers() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "line");
        List<IFDataPoint> p = points(glyph, 0);
        assertTrue(p.get(0).getDrawImpl() instanceof IFMarkerGlyph);
        // The null value at index 2 gets no draw impl, which leaves the gap that breaks the line.
        assertNull(p.get(2).getDrawImpl());
        // A smaller screen y is higher, so point 1 is drawn highest, then 3, then 0.
        assertTrue(bounds(p.get(1)).getCenterY() < bounds(p.get(3)).getCenterY());
        assertTrue(bounds(p.get(3)).getCenterY() < bounds(p.get(0)).getCenterY());
        assertTapChooses(glyph, p.get(3));
    }

    @Test
    public void areasStackOnEachOther() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "area");
        IFAxisGlyph axis = glyph.getPlotGlyph().getyAxisGlyph();
        // the second series' points sit at the sums 2 + 3 and 4 + 1
        assertEquals(axis.getValuePixel(5), bounds(points(glyph, 1).get(0)).getCenterY(), 0.5);
        assertEquals(axis.getValuePixel(5), bounds(points(glyph, 1).get(1)).getCenterY(), 0.5);
        // The first series' second point sits at its own value of 4, so the first series is not
        // stacked on anything.
        assertEquals(axis.getValuePixel(4), bounds(points(glyph, 0).get(1)).getCenterY(), 0.5);
        assertTapChooses(glyph, points(glyph, 1).get(0));
    }

    @Test
    public void scatterPointsAtTheirXAndValue() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "scatter");
        List<IFDataPoint> p = points(glyph, 0);
        IFPlotGlyph plot = glyph.getPlotGlyph();
        // Scatter x uses the value pixel of the x axis, not a category slot.
        assertEquals(plot.getxAxisGlyph().getValuePixel(8), bounds(p.get(1)).getCenterX(), 0.5);
        assertEquals(plot.getyAxisGlyph().getValuePixel(7), bounds(p.get(2)).getCenterY(), 0.5);
        assertTapChooses(glyph, p.get(2));
    }

    @Test
    public void bubbleAreaFollowsItsSize() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "bubble");
        List<IFDataPoint> p = points(glyph, 0);
        double small = ((IFBubble) p.get(0).getDrawImpl()).getRadius();
        double large = ((IFBubble) p.get(1).getDrawImpl()).getRadius();
        // A radius ratio of 2 means an area ratio of 4; with area following size, the second
        // bubble's size is four times the first.
        assertEquals(2.0, large / small, 0.01);
        IFBubble bubble = (IFBubble) p.get(1).getDrawImpl();
        // Taps the circle's own centre, read from the bubble draw impl.
        assertTapChooses(glyph, p.get(1), bubble.getCenterX(), bubble.getCenterY());
    }

    @Test
    public void customDrawsBarsAndALineOnTheRightAxis() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "custom");
        IFPlotGlyph plot = glyph.getPlotGlyph();
        assertTrue(points(glyph, 0).get(0).getShape() instanceof IFChartRect);
        assertTrue(points(glyph, 1).get(0).getDrawImpl() instanceof IFMarkerGlyph);
        // The second series is measured on the second axis, so its y for 0.9 comes from
        // getSecondAxisGlyph rather than getyAxisGlyph.
        assertEquals(plot.getSecondAxisGlyph().getValuePixel(0.9), bounds(points(glyph, 1).get(1)).getCenterY(), 0.5);
        assertTapChooses(glyph, points(glyph, 1).get(1));
    }

    @Test
    public void radarPointsOutFromTheCentreByValue() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "radar");
        IFRadarPlotGlyph radar = (IFRadarPlotGlyph) glyph.getPlotGlyph();
        List<IFDataPoint> p = points(glyph, 0);
        double cx = radar.getBounds().getCenterX();
        double cy = radar.getBounds().getCenterY();
        // Euclidean distance from the plot's centre to each point.
        double speed = Math.hypot(bounds(p.get(0)).getCenterX() - cx, bounds(p.get(0)).getCenterY() - cy);
        double power = Math.hypot(bounds(p.get(1)).getCenterX() - cx, bounds(p.get(1)).getCenterY() - cy);
        assertEquals(2.0, speed / power, 0.01);
        // the first axis points up
        assertEquals(cx, bounds(p.get(0)).getCenterX(), 0.5);
        assertTapChooses(glyph, p.get(1));
    }

    @Test
    public void pieSlicesInProportionAndLegendHidesOne() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "pie");
        IFPiePlotGlyph pie = (IFPiePlotGlyph) glyph.getPlotGlyph();
        List<IFDataPoint> p = points(glyph, 0);
        // Negative extents run clockwise. -180 of 360 is 50% of the total and -72 is 20%. With the
        // first value at 50, as the tip below shows, the total is 100, the third value is 20 and
        // the second is 30.
        assertEquals(-180.0, ((IFChartArc2D) p.get(0).getShape()).getAngleExtent(), 0.01);
        assertEquals(-72.0, ((IFChartArc2D) p.get(2).getShape()).getAngleExtent(), 0.01);
        // The first slice starts at 90° (twelve o'clock) and spans -180°, so its middle is at 0°,
        // three o'clock. Half the radius along that direction lies inside the slice; y is
        // subtracted because screen y grows downward.
        double middle = Math.toRadians(90 - 90);
        assertTapChooses(glyph, p.get(0), pie.getCenterX() + pie.getRadius() / 2 * Math.cos(middle),
                pie.getCenterY() - pie.getRadius() / 2 * Math.sin(middle));
        assertEquals("50 , 50%", p.get(0).getTipValueText(pie.getHotTooltipStyle()));

        IFChartRect pears = glyph.getLegendGlyph().getItemBounds().get(1);
        ServedCharts.tap(glyph, pears.getCenterX(), pears.getCenterY());
        ServedCharts.draw(glyph);
        assertNull(p.get(1).getDrawImpl());
        // With pears (30) hidden, the remaining total is 70, so the first slice spans -360 ×
        // 50/70, about -257.14°.
        assertEquals(-360.0 * 50 / 70, ((IFChartArc2D) p.get(0).getShape()).getAngleExtent(), 0.01);
    }

    @Test
    public void donutRingPerSeries() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "donut");
        IFPiePlotGlyph donut = (IFPiePlotGlyph) glyph.getPlotGlyph();
        IFChartRect outer = bounds(points(glyph, 0).get(1));
        IFChartRect inner = bounds(points(glyph, 1).get(1));
        // Series 0 forms the outer ring and series 1 a narrower inner ring.
        assertTrue(outer.getWidth() > inner.getWidth());
        assertEquals(0.75, points(glyph, 0).get(1).getPercentValue(), 0.001);
        // the first segment starts at twelve o'clock and runs clockwise
        IFDataPoint first = points(glyph, 0).get(0);
        // The angle is measured clockwise from twelve o'clock, so x uses sin and y uses minus cos.
        // 0.85 of the radius falls in the outer ring. With the second segment at 75%, the first
        // spans at most 90°, so 45° is no later than its middle.
        double x = donut.getCenterX() + donut.getRadius() * 0.85 * Math.sin(Math.toRadians(45));
        double y = donut.getCenterY() - donut.getRadius() * 0.85 * Math.cos(Math.toRadians(45));
        assertTapChooses(glyph, first, x, y);
    }

    @Test
    public void meterNeedleAtTheValue() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "meter");
        IFMeterPlotGlyph meter = (IFMeterPlotGlyph) glyph.getPlotGlyph();
        // 270 degrees from 225: 75 of 0..100 is at 225 - 202.5
        assertEquals(22.5, meter.getNeedleAngle(), 0.01);
        IFChartRect needle = meter.getNeedle().getBounds2D();
        // A needle bound right of and above the centre matches an angle of 22.5° pointing up and
        // right.
        assertTrue(needle.getMaxX() > meter.getBounds().getCenterX());
        assertTrue(needle.getY() < meter.getBounds().getCenterY());
        // Taps 10 pixels above the centre instead of at the bounds' centre.
        assertTapChooses(glyph, points(glyph, 0).get(0), meter.getBounds().getCenterX(), meter.getBounds().getCenterY() - 10);
    }

    @Test
    public void funnelLayersByValue() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "funnel");
        List<IFDataPoint> p = points(glyph, 0);
        // visit (100) on top and widest, then cart, then paid
        assertTrue(bounds(p.get(1)).getY() < bounds(p.get(2)).getY());
        assertTrue(bounds(p.get(2)).getY() < bounds(p.get(0)).getY());
        assertTrue(bounds(p.get(1)).getWidth() > bounds(p.get(2)).getWidth());
        assertTapChooses(glyph, p.get(2));
    }

    @Test
    public void stockBoxFromOpenToClose() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "stock");
        IFAxisGlyph axis = glyph.getPlotGlyph().getyAxisGlyph();
        IFChartRect rise = bounds(points(glyph, 0).get(0));
        // The first box spans from 12 at its top edge down to 10 at its bottom, so the higher of
        // open and close forms the top.
        assertEquals(axis.getValuePixel(12), rise.getY(), 0.5);
        assertEquals(axis.getValuePixel(10), rise.getMaxY(), 0.5);
        assertTapChooses(glyph, points(glyph, 0).get(1));
    }

    @Test
    public void ganttPlanBarsOnTheTimeAxis() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "gantt");
        IFAxisGlyph time = glyph.getPlotGlyph().getxAxisGlyph();
        IFDataPoint4Gantt build = (IFDataPoint4Gantt) points(glyph, 0).get(1);
        IFChartRect plan = build.getPlanImpl().getShape().getBounds2D();
        // The plan bar of the second task runs from 10 to 30 on the time axis.
        assertEquals(time.getValuePixel(10), plan.getX(), 0.5);
        assertEquals(time.getValuePixel(30), plan.getMaxX(), 0.5);
        IFDataPoint4Gantt design = (IFDataPoint4Gantt) points(glyph, 0).get(0);
        IFChartRect designPlan = design.getPlanImpl().getShape().getBounds2D();
        // The first task's progress bar is half as wide as its plan bar.
        assertEquals(designPlan.getWidth() / 2, design.getProgressImpl().getShape().getBounds2D().getWidth(), 0.5);
        // The second task's plan sits lower than the first's, so tasks go down the chart in data
        // order.
        assertTrue(plan.getY() > designPlan.getY());
        assertTapChooses(glyph, build);
    }

    @Test
    public void rangeBarsFromStartToValue() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "range");
        IFAxisGlyph axis = glyph.getPlotGlyph().getyAxisGlyph();
        IFChartRect monday = bounds(points(glyph, 0).get(0));
        // The range runs from -2 up to 8, so a bar may cross zero.
        assertEquals(axis.getValuePixel(8), monday.getY(), 0.5);
        assertEquals(axis.getValuePixel(-2), monday.getMaxY(), 0.5);
        assertTapChooses(glyph, points(glyph, 0).get(1));
    }

    @Test
    public void mapAreasDrillDownAndUp() throws Exception {
        IFChartGlyph glyph = ServedCharts.drawn(activity, "map");
        IFMapPlotGlyph map = (IFMapPlotGlyph) glyph.getPlotGlyph();
        IFDataPoint4Map west = (IFDataPoint4Map) points(glyph, 0).get(0);
        IFChartRect westBounds = bounds(west);
        IFChartRect eastBounds = bounds(points(glyph, 0).get(1));
        // West ends at or before East starts, with one pixel allowed for a shared border.
        assertTrue(westBounds.getMaxX() <= eastBounds.getX() + 1);
        assertTrue(west.getDrawImpl().getBackgroundColor() != points(glyph, 0).get(1).getDrawImpl().getBackgroundColor());

        assertTapChooses(glyph, west);
        // Redraws after choosing, so the data tip is laid out before its bounds are read.
        ServedCharts.draw(glyph);
        IFChartRect tip = map.getDataTipBounds();
        // the drill-down button at the right of the tip
        ServedCharts.tap(glyph, tip.getMaxX() - 12, tip.getY() + 12);
        ServedCharts.draw(glyph);
        assertEquals(1, map.getLayerDepth());
        // After one drill-down the first area is West-1, a child of the tapped West.
        assertEquals("West-1", points(glyph, 0).get(0).getCategoryName());

        map.returnBackToLayer();
        glyph.setNeedAnimateDraw(true);
        // Back at the top layer, the series again holds the two original areas.
        assertEquals(2, map.getSeriesList().get(0).getPointCount());
    }

    @Test
    public void everyRegisteredNameBuildsAPlot() throws Exception {
        String[] names = {"MapPlotGlyph", "Bar2DPlotGlyph", "Bar3DPlotGlyph", "LinePlotGlyph", "AreaPlotGlyph", "Area3DPlotGlyph",
                "XYScatterPlotGlyph", "BubblePlotGlyph", "CustomPlotGlyph", "RadarPlotGlyph", "PiePlotGlyph", "CompositePiePlotGlyph",
                "Pie3DPlotGlyph", "MeterPlotGlyph", "Donut2DPlotGlyph", "Donut3DPlotGlyph", "ThreeDCustomPlotGlyph", "FunnelPlotGlyph",
                "StockPlotGlyph", "GanttPlotGlyph", "RangePlotGlyph"};
        for (String name : names) {
            // Each name goes into plotType with an empty plotGlyph object. initDimension gives the
            // glyph 300 by 200 before the draw, and passing name as the assertion message shows
            // which type failed.
            IFChartGlyph glyph = new IFChartGlyph(activity, null, null,
                    new org.json.JSONObject().put("plotType", name).put("plotGlyph", new org.json.JSONObject()), 1.0, "s1", "");
            glyph.initDimension(0, 0, 300, 200);
            ServedCharts.draw(glyph);
            assertTrue(name, glyph.getPlotGlyph() != null);
        }
    }
}

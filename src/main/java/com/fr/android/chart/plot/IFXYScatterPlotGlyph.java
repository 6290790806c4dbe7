/*
 * Lays out a scatter chart in which both axes are numeric and each non-null point gets a square
 * marker at the pixel of its own x and value. The constructor swaps in a value x axis, and
 * prepareAxisData and pointX route x through the XY point type. During layout each series collects
 * its drawn points. When isShowLine is set and at least two points were drawn, those points are
 * sorted by x and joined into one path stored in seriesPaths with the series' line style.
 */
package com.fr.android.chart.plot;

import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFLineStyleInfo;
import com.fr.android.chart.IFMarkerGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Pad4XY;
import com.fr.android.chart.plot.datapoint.IFDataPoint4XY;
import com.fr.android.chart.shape.IFChartGeneralPath;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 散点图：两个数值轴，每个点在 (x, value) 处画标记；isShowLine 时按 x 顺序连线。
 */
public class IFXYScatterPlotGlyph extends IFRectanglePlotGlyph {
    /**
     * Half the side of the square marker box, in dp, converted to pixels at layout time.
     */
    private static final float MARKER_HIT_SIZE = 8f;

    /**
     * Read from the isShowLine option; missing options leave it false.
     */
    private boolean showLine = false;

    public IFXYScatterPlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
        // Replaces the inherited x axis with a value axis at the bottom, configured from the
        // "xAxisGlyph" options when present.
        xAxisGlyph = new IFAxisGlyph(options == null ? null : options.optJSONObject("xAxisGlyph"), IFAxisGlyph.VALUE, IFPosition.BOTTOM);
        showLine = options != null && options.optBoolean("isShowLine");
    }

    @Override
    protected IFDataPoint createDataPoint(JSONObject options) {
        // Pad charts get the pad variant of the XY point. Both are cast to IFDataPoint4XY below,
        // so the pad variant is expected to extend it.
        return isPadChart() ? new IFDataPoint4Pad4XY(options) : new IFDataPoint4XY(options);
    }

    @Override
    protected void prepareAxisData() {
        // Both axes take their ranges from the numeric data instead of from categories.
        prepareXYAxisData();
    }

    @Override
    protected double pointX(IFDataPoint point) {
        // Horizontal position comes from the point's own x rather than from its category.
        return ((IFDataPoint4XY) point).getX();
    }

    @Override
    public void layoutDataSeriesGlyph() {
        super.layoutDataSeriesGlyph();
        double hit = IFHelper.dip2px4Chart(MARKER_HIT_SIZE);
        for (IFDataSeries series : getVisibleSeries()) {
            List<IFDataPoint4XY> drawn = new ArrayList<IFDataPoint4XY>();
            for (IFDataPoint point : series.getPoints()) {
                // Null-valued points get no marker and stay out of the connecting line.
                if (point.isValueIsNull()) {
                    point.setDrawImpl(null);
                    continue;
                }
                double px = xAxisGlyph.getValuePixel(((IFDataPoint4XY) point).getX());
                double py = yAxisGlyph.getValuePixel(point.getValue());
                IFMarkerGlyph markerGlyph = new IFMarkerGlyph();
                markerGlyph.dealCondition4Line(conditionCollection, point, colors);
                // The marker box, 2*hit on each side and centred on the point, is also what touch
                // hits. Example: hit 8 px at (100, 50) gives the rectangle (92, 42, 16, 16).
                markerGlyph.setShape(new IFChartRect(px - hit, py - hit, hit * 2, hit * 2));
                // Only markers that actually have a marker are registered for the default
                // animation.
                if (markerGlyph.getMarker() != null) {
                    markerGlyph.setAnimationType(IFAnimationType.DEFAULT);
                    animationsShapes.addShapes(markerGlyph.getAnimationObject());
                }
                point.setDrawImpl(markerGlyph);
                // Centres the label horizontally on the point and places its middle just above the
                // marker box: py - hit - half the label height.
                layoutDataLabel(point, px, py - hit - getLabelHeight(point) / 2);
                drawn.add((IFDataPoint4XY) point);
            }
            // A line needs at least two drawn points; one point yields no path.
            if (showLine && drawn.size() > 1) {
                // Sorts the local list by x so that the line runs left to right whatever order the
                // data arrived in. The series' own point order is untouched.
                Collections.sort(drawn, new Comparator<IFDataPoint4XY>() {
                    @Override
                    public int compare(IFDataPoint4XY a, IFDataPoint4XY b) {
                        return Double.compare(a.getX(), b.getX());
                    }
                });
                IFChartGeneralPath path = new IFChartGeneralPath();
                // The first point starts the path and each later point adds a straight segment.
                for (int i = 0; i < drawn.size(); i++) {
                    float px = (float) xAxisGlyph.getValuePixel(drawn.get(i).getX());
                    float py = (float) yAxisGlyph.getValuePixel(drawn.get(i).getValue());
                    if (i == 0) {
                        path.moveTo(px, py);
                    } else {
                        path.lineTo(px, py);
                    }
                }
                // Stores the path together with its series and a line style filled in from the
                // condition collection, keeping the series paths separate from the markers.
                SeriesPath seriesPath = new SeriesPath();
                seriesPath.series = series;
                seriesPath.line = path;
                seriesPath.lineInfo = new IFLineStyleInfo();
                conditionCollection.dealLineStyleInfo(seriesPath.lineInfo, series, colors);
                seriesPaths.add(seriesPath);
            }
        }
    }
}

/*
 * Lays out a candlestick chart from points that each carry five values: open, high, low, close and
 * volume. getValueRange stretches the price axis downward so that prices fill the upper four
 * fifths and volume bars can sit in the lowest fifth. layoutDataSeriesGlyph then builds, for each
 * point, a high-low line, an open-close box and a volume bar, all coloured by whether the close
 * reached the open. getMaxVolume scans the visible series so that each bar is scaled against the
 * tallest volume.
 */
package com.fr.android.chart.plot;

import android.graphics.Color;

import com.fr.android.base.IFColorBackground;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFGeneralInfo;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Stock;
import com.fr.android.chart.shape.IFChartFoldLine;
import com.fr.android.chart.shape.IFChartRect;

import java.util.List;

import org.json.JSONObject;

/**
 * 股票图：每个分类（日期）一根高低线和开盘到收盘的方块（涨红跌绿），下方五分之一画成交量。
 * The five values of a point are open, high, low, close and volume.
 */
public class IFStockPlotGlyph extends IFRectanglePlotGlyph {
    /**
     * Indices into the array returned by getStockValues.
     */
    public static final int OPEN = 0;
    public static final int HIGH = 1;
    public static final int LOW = 2;
    public static final int CLOSE = 3;
    public static final int VOLUME = 4;

    /**
     * The box and volume bar take 60% of the category width, centred on the category.
     */
    private static final double BOX_RATIO = 0.6;
    /**
     * Volume bars get 20% of the plot height. The same ratio sets how far the price axis is
     * extended below the lowest low.
     */
    private static final double VOLUME_RATIO = 0.2;
    private static final int RISE_COLOR = Color.rgb(230, 60, 60);
    private static final int FALL_COLOR = Color.rgb(40, 170, 90);

    public IFStockPlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
    }

    @Override
    protected IFDataPoint createDataPoint(JSONObject options) {
        return new IFDataPoint4Stock(options);
    }

    /**
     * The price axis spans the lows and highs; the volume takes the bottom fifth of the plot.
     */
    @Override
    protected double[] getValueRange(List<IFDataSeries> list) {
        // The bounds start inverted so that the first valid low and high replace them. NaN values
        // are skipped.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (IFDataSeries series : list) {
            for (IFDataPoint point : series.getPoints()) {
                double[] values = ((IFDataPoint4Stock) point).getStockValues();
                if (!Double.isNaN(values[LOW])) {
                    min = Math.min(min, values[LOW]);
                }
                if (!Double.isNaN(values[HIGH])) {
                    max = Math.max(max, values[HIGH]);
                }
            }
        }
        // When there are no points, or every low and high is NaN, min stays above max and the axis
        // falls back to 0..1.
        if (min > max) {
            return new double[]{0, 1};
        }
        double span = max - min;
        // Lowers the minimum by span*0.2/0.8, which is a quarter of the span. Example: low 10 and
        // high 30 give a span of 20 and a minimum of 5. On the axis 5..30, prices then fill 20/25
        // = 80% at the top.
        return new double[]{min - span * VOLUME_RATIO / (1 - VOLUME_RATIO), max};
    }

    /**
     * Largest non-NaN volume in the visible series, or 0 when there is none. A result of 0
     * suppresses all volume bars in the layout.
     */
    private double getMaxVolume() {
        double max = 0;
        for (IFDataSeries series : getVisibleSeries()) {
            for (IFDataPoint point : series.getPoints()) {
                double volume = ((IFDataPoint4Stock) point).getStockValues()[VOLUME];
                if (!Double.isNaN(volume)) {
                    max = Math.max(max, volume);
                }
            }
        }
        return max;
    }

    @Override
    public void layoutDataSeriesGlyph() {
        super.layoutDataSeriesGlyph();
        // Box width in pixels, e.g. a 50 px category gives a 30 px box.
        double boxWidth = xAxisGlyph.getCategoryWidth() * BOX_RATIO;
        double maxVolume = getMaxVolume();
        double volumeHeight = bounds.getHeight() * VOLUME_RATIO;
        for (IFDataSeries series : getVisibleSeries()) {
            for (IFDataPoint point : series.getPoints()) {
                IFDataPoint4Stock stockPoint = (IFDataPoint4Stock) point;
                double[] values = stockPoint.getStockValues();
                int c = point.getCategoryIndex();
                // A point without an open or close, or with a category index outside the axis,
                // gets no drawImpl. It is therefore neither drawn nor found by touch.
                if (Double.isNaN(values[OPEN]) || Double.isNaN(values[CLOSE]) || c < 0 || c >= getCategoryCount()) {
                    point.setDrawImpl(null);
                    continue;
                }
                double cx = xAxisGlyph.getCategoryCenter(c);
                // A close equal to the open counts as a rise and uses the rise colour.
                int color = values[CLOSE] >= values[OPEN] ? RISE_COLOR : FALL_COLOR;
                // Vertical line at the category centre from the high pixel to the low pixel, in
                // the candle colour.
                stockPoint.setHighLowLine(new IFChartFoldLine(color,
                        new IFPoint2D(cx, yAxisGlyph.getValuePixel(values[HIGH])),
                        new IFPoint2D(cx, yAxisGlyph.getValuePixel(values[LOW]))));
                double open = yAxisGlyph.getValuePixel(values[OPEN]);
                double close = yAxisGlyph.getValuePixel(values[CLOSE]);
                // The box top is the smaller of the two pixel positions and its height is their
                // distance, at least 1 px so that a flat candle stays visible. Example: open at
                // 120 px and close at 100 px give y 100 and height 20.
                IFChartRect box = new IFChartRect(cx - boxWidth / 2, Math.min(open, close), boxWidth, Math.max(Math.abs(close - open), 1));
                point.setDrawImpl(new IFShapeGlyph(box, createColorInfo(color)));
                // Points whose volume is NaN, or charts whose volumes are all 0, get no volume
                // bar.
                if (maxVolume > 0 && !Double.isNaN(values[VOLUME])) {
                    // Scales against the largest volume. Example: a 40 px volume band, volume 500
                    // and maximum 1000 give a 20 px bar standing on the plot's bottom edge
                    // (getMaxY - 20).
                    double height = volumeHeight * values[VOLUME] / maxVolume;
                    IFChartRect volume = new IFChartRect(cx - boxWidth / 2, bounds.getMaxY() - height, boxWidth, height);
                    stockPoint.setVolumeGlyph(new IFShapeGlyph(volume, createColorInfo(color)));
                }
            }
        }
    }

    /**
     * Builds new info for each shape, with the colour as the only background.
     */
    private IFGeneralInfo createColorInfo(int color) {
        IFGeneralInfo info = new IFGeneralInfo();
        info.setBackground(IFColorBackground.getInstance(color));
        return info;
    }
}

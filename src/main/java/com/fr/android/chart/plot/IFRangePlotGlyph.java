/*
 * Lays out one floating bar per point, running from the point's start value to its value, with the
 * visible series placed side by side inside each category. getValueRange is overridden so both
 * ends of every range reach the value axis. layoutDataSeriesGlyph calls the base first, which
 * clears the shared series paths, and then builds one rectangle per point. Each point is a
 * RangeDataPoint that reads its start from JSON and widens its tooltip to show both ends.
 */
package com.fr.android.chart.plot;

import com.fr.android.chart.IFChartAttrContents;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.ifbase.IFFormatFactory;

import java.text.Format;
import java.util.List;

import org.json.JSONObject;

/**
 * 区域图（范围柱）：每个分类一根从 startValue 到 value 的浮动柱子。
 */
public class IFRangePlotGlyph extends IFRectanglePlotGlyph {
    /**
     * Share of the category width taken by all bars together; with 3 series and a category 90 px
     * wide, each bar is 90 * 0.5 / 3 = 15 px.
     */
    private static final double BAR_RATIO = 0.5;

    public IFRangePlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
    }

    @Override
    protected IFDataPoint createDataPoint(JSONObject options) {
        return new RangeDataPoint(options);
    }

    @Override
    protected double[] getValueRange(List<IFDataSeries> list) {
        double min = 0;
        double max = 0;
        for (IFDataSeries series : list) {
            for (IFDataPoint point : series.getPoints()) {
                if (point.isValueIsNull()) {
                    continue;
                }
                // The cast relies on every point being a RangeDataPoint, as createDataPoint makes
                // them.
                double start = ((RangeDataPoint) point).startValue;
                // min and max start at 0, so the axis always takes in zero; a start of 5 and a
                // value of 8 give the range [0, 8].
                min = Math.min(min, Math.min(start, point.getValue()));
                max = Math.max(max, Math.max(start, point.getValue()));
            }
        }
        return new double[]{min, max};
    }

    @Override
    public void layoutDataSeriesGlyph() {
        super.layoutDataSeriesGlyph();
        List<IFDataSeries> visible = getVisibleSeries();
        // Keeps the division valid when no series is visible.
        int count = Math.max(visible.size(), 1);
        double barWidth = xAxisGlyph.getCategoryWidth() * BAR_RATIO / count;
        for (int k = 0; k < visible.size(); k++) {
            IFDataSeries series = visible.get(k);
            IFAxisGlyph axis = getValueAxis(series);
            for (IFDataPoint point : series.getPoints()) {
                int c = point.getCategoryIndex();
                if (point.isValueIsNull() || c < 0 || c >= getCategoryCount()) {
                    point.setDrawImpl(null);
                    continue;
                }
                double from = axis.getValuePixel(axis.clampValue(((RangeDataPoint) point).startValue));
                double to = axis.getValuePixel(axis.clampValue(point.getValue()));
                // The group of bars is centred on the category; with centre 100, barWidth 15 and
                // count 3, the bars start at 77.5, 92.5 and 107.5.
                double x = xAxisGlyph.getCategoryCenter(c) - barWidth * count / 2 + barWidth * k;
                // Taking min and abs keeps the height positive whether the start lies above or
                // below the end.
                IFChartRect rect = new IFChartRect(x, Math.min(from, to), barWidth, Math.abs(to - from));
                point.setDrawImpl(createAnimatedGlyph(point, rect));
                layoutDataLabel(point, rect.getCenterX(), rect.getCenterY());
            }
        }
    }

    /**
     * A point holding the start of its range beside the value (its end).
     */
    private static class RangeDataPoint extends IFDataPoint {
        private double startValue;

        RangeDataPoint(JSONObject options) {
            super(options);
            // Without a startValue the range starts at 0, which makes an ordinary bar from zero.
            startValue = options == null ? 0 : options.optDouble("startValue", 0);
        }

        /**
         * The tip reads "start ~ end" for the value.
         */
        @Override
        public String getTipValueText(IFChartAttrContents style) {
            Format format = style.getFormat() != null ? style.getFormat() : IFFormatFactory.string2Format("#.##");
            String text = super.getTipValueText(style);
            String value = format.format(getValue());
            // String.replace swaps every occurrence of the formatted value; if the base text does
            // not contain it, the tip is returned unchanged.
            return text.replace(value, format.format(startValue) + " ~ " + value);
        }
    }
}

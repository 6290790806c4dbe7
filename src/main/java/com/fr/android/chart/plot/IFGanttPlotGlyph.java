/*
 * Lays out a Gantt chart with categories as rows on a left category axis and time on a bottom
 * value axis, with no second axis. prepareAxisData fits the time axis to every non-negative plan
 * and real time. layoutDataSeriesGlyph runs the parent layout, then gives each task a plan bar, a
 * thinner progress strip inside it and triangle marks for the real start and end. A negative time
 * counts as absent and is left out of both the range and the shapes.
 */
package com.fr.android.chart.plot;

import android.graphics.Color;

import com.fr.android.base.IFColorBackground;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFGeneralInfo;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Gantt;
import com.fr.android.chart.shape.IFChartGeneralPath;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFPosition;

import org.json.JSONObject;

/**
 * 甘特图：任务（分类）纵向排列，时间横向；计划条、其中的进度条（value 为 0 到 1 的进度），
 * 实际开始与结束处的三角标记。
 */
public class IFGanttPlotGlyph extends IFRectanglePlotGlyph {
    private static final double BAR_RATIO = 0.5;
    private static final float MARK_SIZE = 5f;
    private static final int PROGRESS_COLOR = Color.argb(160, 40, 40, 40);
    private static final int REAL_COLOR = Color.rgb(230, 60, 60);

    public IFGanttPlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
        // Null options are replaced by an empty object so both axes are still built.
        JSONObject json = options == null ? new JSONObject() : options;
        xAxisGlyph = new IFAxisGlyph(json.optJSONObject("xAxisGlyph"), IFAxisGlyph.VALUE, IFPosition.BOTTOM);
        yAxisGlyph = new IFAxisGlyph(json.optJSONObject("yAxisGlyph"), IFAxisGlyph.CATEGORY, IFPosition.LEFT);
        secondAxisGlyph = null;
    }

    @Override
    protected IFDataPoint createDataPoint(JSONObject options) {
        return new IFDataPoint4Gantt(options);
    }

    @Override
    protected void prepareAxisData() {
        yAxisGlyph.setCategories(categoryNames);
        // The bounds start inverted so the first accepted time sets both.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (IFDataSeries series : getVisibleSeries()) {
            for (IFDataPoint point : series.getPoints()) {
                IFDataPoint4Gantt task = (IFDataPoint4Gantt) point;
                double[] times = {task.getPlanStart(), task.getPlanEnd(), task.getRealStart(), task.getRealEnd()};
                for (double time : times) {
                    if (time >= 0) {
                        min = Math.min(min, time);
                        max = Math.max(max, time);
                    }
                }
            }
        }
        // With no non-negative time at all, min stays above max and the axis falls back to 0 to 1.
        if (min > max) {
            min = 0;
            max = 1;
        }
        xAxisGlyph.setValueRange(min, max);
    }

    @Override
    public void layoutDataSeriesGlyph() {
        super.layoutDataSeriesGlyph();
        // Bars take half of a category's band, centred on the category.
        double barHeight = yAxisGlyph.getCategoryWidth() * BAR_RATIO;
        double mark = IFHelper.dip2px4Chart(MARK_SIZE);
        for (IFDataSeries series : getVisibleSeries()) {
            for (IFDataPoint point : series.getPoints()) {
                IFDataPoint4Gantt task = (IFDataPoint4Gantt) point;
                int c = point.getCategoryIndex();
                double cy = yAxisGlyph.getCategoryCenter(c);
                // A plan bar needs a non-negative start and an end not before it; otherwise no
                // plan bar is set.
                if (task.getPlanStart() >= 0 && task.getPlanEnd() >= task.getPlanStart()) {
                    double x1 = xAxisGlyph.getValuePixel(task.getPlanStart());
                    double x2 = xAxisGlyph.getValuePixel(task.getPlanEnd());
                    IFChartRect plan = new IFChartRect(x1, cy - barHeight / 2, x2 - x1, barHeight);
                    task.setPlanImpl(new IFShapeGlyph(plan, createGeneralInfo(point)));
                    // Progress is clamped to 0..1, so 1.5 fills the bar and -0.2 gives zero width.
                    // The strip is a third of the bar's height, centred: a 30px bar gives a 10px
                    // strip starting at cy - 5.
                    double progress = Math.max(0, Math.min(1, task.getProgress()));
                    IFChartRect progressRect = new IFChartRect(x1, cy - barHeight / 6, (x2 - x1) * progress, barHeight / 3);
                    task.setProgressImpl(new IFShapeGlyph(progressRect, createColorInfo(PROGRESS_COLOR)));
                } else {
                    task.setPlanImpl(null);
                }
                // Both marks put their tips on the top edge of the bar row, at the pixel of the
                // real time.
                task.setRealStartImpl(task.getRealStart() >= 0
                        ? createMark(xAxisGlyph.getValuePixel(task.getRealStart()), cy - barHeight / 2, mark) : null);
                task.setRealEndImpl(task.getRealEnd() >= 0
                        ? createMark(xAxisGlyph.getValuePixel(task.getRealEnd()), cy - barHeight / 2, mark) : null);
            }
        }
    }

    /**
     * A small downward triangle whose tip is at (x, y).
     */
    private IFShapeGlyph createMark(double x, double y, double size) {
        IFChartGeneralPath path = new IFChartGeneralPath();
        path.moveTo((float) x, (float) y);
        path.lineTo((float) (x - size / 2), (float) (y - size));
        path.lineTo((float) (x + size / 2), (float) (y - size));
        path.closePath();
        return new IFShapeGlyph(path, createColorInfo(REAL_COLOR));
    }

    /**
     * A style holding only a solid background, used for the progress strip and the marks.
     */
    private IFGeneralInfo createColorInfo(int color) {
        IFGeneralInfo info = new IFGeneralInfo();
        info.setBackground(IFColorBackground.getInstance(color));
        return info;
    }
}

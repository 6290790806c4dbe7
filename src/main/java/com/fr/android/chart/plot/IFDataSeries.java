/*
 * Holds one series: its index, its name, its points in insertion order and its display state,
 * which starts as ENABLE. Plots read isVisible to choose which series take part in layout, and the
 * bubble plot moves the state through DISAPPEAR and DISAPPEARING.
 */
package com.fr.android.chart.plot;

import com.fr.android.chart.IFBaseDataSeries;
import com.fr.android.chart.IFChartPaintStateType;
import com.fr.android.chart.plot.datapoint.IFDataPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个系列：名字、序号、数据点和显示状态（图例点击切换）
 */
public class IFDataSeries implements IFBaseDataSeries {
    private int seriesIndex;
    private String seriesName;
    private List<IFDataPoint> points = new ArrayList<IFDataPoint>();
    private IFChartPaintStateType state = IFChartPaintStateType.ENABLE;

    public IFDataSeries(int seriesIndex, String seriesName) {
        this.seriesIndex = seriesIndex;
        this.seriesName = seriesName;
    }

    @Override
    public int getSeriesIndex() {
        return seriesIndex;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public List<IFDataPoint> getPoints() {
        // Returns the live list, so a caller that changes it changes the series.
        return points;
    }

    public int getPointCount() {
        return points.size();
    }

    public IFDataPoint getPoint(int index) {
        // An out-of-range index returns null instead of throwing.
        return index >= 0 && index < points.size() ? points.get(index) : null;
    }

    public void addPoint(IFDataPoint point) {
        points.add(point);
    }

    /**
     * The point of the given category, or null.
     */
    public IFDataPoint getPointByCategory(int categoryIndex) {
        // A linear scan returns the first point with that category index, so when several points
        // share an index the later ones are never found.
        for (IFDataPoint point : points) {
            if (point.getCategoryIndex() == categoryIndex) {
                return point;
            }
        }
        return null;
    }

    public IFChartPaintStateType getState() {
        return state;
    }

    public void setState(IFChartPaintStateType state) {
        this.state = state;
    }

    /**
     * Drawn and laid out (a hidden series takes no room on the axes).
     */
    public boolean isVisible() {
        return !IFChartPaintStateType.notCalculateLayout(state);
    }
}

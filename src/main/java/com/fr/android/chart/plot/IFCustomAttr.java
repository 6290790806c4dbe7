/*
 * A conditional attribute that also carries a renderer code for how matching series are drawn,
 * read from the "renderer" JSON entry; the methods act on codes 1, 2, 3, 6, 7 and 8. The axis
 * position is read from the first data series condition, whose class has to fit the code. Static
 * factories build a bar or line attribute for one series. createTypeConditionAttr derives a copy
 * carrying only the type and the axis position, and getStackedSeriesList picks out matched series
 * when the code is a stacked bar.
 */
package com.fr.android.chart.plot;

import com.fr.android.chart.IFBaseDataSeries;
import com.fr.android.chart.IFChartAttrAreaSeries;
import com.fr.android.chart.IFChartAttrAxisPosition;
import com.fr.android.chart.IFChartAttrBarSeries;
import com.fr.android.chart.IFChartAttrLineSeries;
import com.fr.android.chart.IFConditionAttr;
import com.fr.android.chart.IFDataSeriesCondition;
import com.fr.android.chart.base.IFChartAxisPosition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IFCustomAttr extends IFConditionAttr {

    /**
     * The default of 1 holds only for the no-argument constructor.
     */
    private int renderer = 1;//1 柱形/条形 2折线  6面积

    public IFCustomAttr(JSONObject options) {
        super(options);
        // optInt gives 0 when the key is absent, replacing the default of 1. Code 0 matches no
        // branch in getAxisPosition, which then returns left.
        this.renderer = options.optInt("renderer");
    }

    public IFCustomAttr() {
    }

    public int getRenderer() {
        // stacked renderers 7 and 8 map to their plain forms 1 and 3
        if (this.renderer == 7) {
            return 1;
        } else if (this.renderer == 8) {
            return 3;
        }
        return renderer;
    }

    public void setRenderer(int renderer) {
        this.renderer = renderer;
    }

    /**
     * Tests the raw field rather than getRenderer, so 7 and 8 take their own branch. Returns left
     * when there are no conditions or the code is unlisted. The casts of getAttr(0) throw
     * ClassCastException if the first condition's class does not fit the code.
     */
    public IFChartAxisPosition getAxisPosition() {
        IFChartAxisPosition axisPosition = IFChartAxisPosition.AXIS_LEFT;
        if (getDataSeriesConditionCount() <= 0) {
            return axisPosition;
        }
        if (renderer == 1
                || renderer == 3) {
            IFChartAttrBarSeries barSeries = (IFChartAttrBarSeries) getAttr(0);
            axisPosition = barSeries.getAxisPosition();
        } else if (renderer == 7 || renderer == 8) {
            IFChartAttrAxisPosition barSeries = (IFChartAttrAxisPosition) getAttr(0);
            axisPosition = barSeries.getAxisPosition();
        } else if (renderer == 2) {
            IFChartAttrLineSeries lineSeries = (IFChartAttrLineSeries) getAttr(0);
            axisPosition = lineSeries.getAxisPosition();
        } else if (renderer == 6) {
            IFChartAttrAreaSeries areaSeries = (IFChartAttrAreaSeries) getAttr(0);
            axisPosition = areaSeries.getAxisPosition();
        }
        return axisPosition;
    }

    public static IFCustomAttr createLineCustomAttr(int seriesIndex) {
        IFCustomAttr attr = new IFCustomAttr();
        attr.setRenderer(2);
        attr.setDefaultCustomLine(seriesIndex);
        return attr;
    }

    public static IFCustomAttr createBarCustomAttr(int seriesIndex) {
        IFCustomAttr attr = new IFCustomAttr();
        attr.setRenderer(1);
        attr.setDefaultCustomBar(seriesIndex);
        return attr;
    }

    public IFCustomAttr createTypeConditionAttr() {
        IFCustomAttr attr = new IFCustomAttr();
        // getRenderer turns 7 into 1 and 8 into 3.
        attr.setRenderer(this.getRenderer());
        attr.conditionDataSeries = this.conditionDataSeries;
        attr.conditionDataPoint = this.conditionDataPoint;
        IFChartAxisPosition axisPosition = IFChartAxisPosition.AXIS_LEFT;
        // The axis position comes from any IFChartAttrAxisPosition condition this object holds,
        // and is left otherwise.
        IFDataSeriesCondition tmp = isContains(new IFChartAttrAxisPosition());
        if (tmp != null) {
            axisPosition = ((IFChartAttrAxisPosition) tmp).getAxisPosition();
        }
        // These branches test this object's raw code, so for 7 or 8 the copy gets no series
        // condition, even though its renderer became 1 or 3.
        if (renderer == 1
                || renderer == 3) {
            IFChartAttrBarSeries barSeries = new IFChartAttrBarSeries();
            attr.addDataSeriesCondition(barSeries);
            barSeries.setAxisPosition(axisPosition);
        } else if (renderer == 2) {
            IFChartAttrLineSeries lineSeries = new IFChartAttrLineSeries();
            attr.addDataSeriesCondition(lineSeries);
            lineSeries.setAxisPosition(axisPosition);
        } else if (renderer == 6) {
            IFChartAttrAreaSeries areaSeries = new IFChartAttrAreaSeries();
            attr.addDataSeriesCondition(areaSeries);
            areaSeries.setAxisPosition(axisPosition);
        }
        return attr;
    }

    public boolean isStackedBarShape() {
        return renderer == 3 || renderer == 8;
    }

    /**
     * Returns an empty array unless the raw code is 3 or 8. Each series is evaluated with index 0
     * and contributes its own getSeriesIndex value.
     */
    public Integer[] getStackedSeriesList(List series) {
        ArrayList<Integer> seriesList = new ArrayList<Integer>();
        if (!this.isStackedBarShape()) {
            return seriesList.toArray(new Integer[0]);
        }
        int count = series.size();
        for (int i = 0; i < count; i++) {
            IFBaseDataSeries dataSeries = ((IFBaseDataSeries) series.get(i));
            if (this.eval(dataSeries, 0)) {
                seriesList.add(new Integer(dataSeries.getSeriesIndex()));
            }
        }
        return seriesList.toArray(new Integer[0]);
    }
}

/*
 * Lays out a chart by carving up a working rectangle in a fixed order. A copy of the chart bounds
 * is first shrunk by the border width and a size-dependent padding. It is then handed to the
 * change buttons, the title, the data tip, the legend and finally the plot. Each step receives the
 * rectangle as left by the earlier ones, and the title, border and padding steps shrink it in
 * place, so reordering the calls in doLayout changes how much space every later part gets. The
 * plot comes last and receives the remaining area minus axis gaps and arrow room.
 */
package com.fr.android.chart;

import android.graphics.Paint;

import com.fr.android.base.IFGraphHelper;
import com.fr.android.chart.base.IFBaseChartUtils;
import com.fr.android.chart.legend.IFLegendGlyph;
import com.fr.android.chart.plot.IFPlotGlyph;
import com.fr.android.chart.plot.IFRectanglePlotGlyph;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.chart.title.IFChartTitleGlyph;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFPosition;

/**
 * 图表布局器
 */
public class IFChartGlyphLayout {

    /**
     * DEFAULT_WIDTH, DEFAULT_HEIGHT and PER_GAP_100 feed the padding formula in
     * preGap4ChartInPadding: every 100 units above (or below) the default size adds (or removes)
     * one unit of padding per side.
     */
    private static final int DEFAULT_WIDTH = 500;
    private static final int DEFAULT_HEIGHT = 350;
    private static final int PER_GAP_100 = 100;
    private static final float WIDTH_GAP = 10;
    private static final float HEIGHT_GAP = 10;
    private static final float ARROW_WIDTH = 10;
    private static final float ARROW_HEIGHT = 5;

    private static final float TEXT_GAP = 2;


    /**
     * doLayout
     *
     * @param paint      画笔
     * @param chartGlyph 图表
     */
    public static void doLayout(Paint paint, IFChartGlyph chartGlyph) {

        if (chartGlyph == null || chartGlyph.getBounds() == null) {
            return;
        }

        // Works on a clone because every helper below calls setRect on the rectangle it receives;
        // the chart's own bounds must stay as they were.
        IFChartRect leftBounds = chartGlyph.getBounds().clone();

        preGap4ChartBorder(chartGlyph, leftBounds);

        preGap4ChartInPadding(leftBounds);

        chartGlyph.initChangeButtons(leftBounds);

        titleGlyphDoLayout(leftBounds, chartGlyph.getTitleGlyph());

        dataTipInfoDoLayout(leftBounds, chartGlyph.getPlotGlyph());

        legendDoLayoutWithLeftBounds(paint, leftBounds, chartGlyph);

        plotDoLayout(leftBounds, chartGlyph);
    }

    private static void dataTipInfoDoLayout(IFChartRect rect, IFPlotGlyph plotGlyph) {
        if (plotGlyph == null) {
            return;
        }

        if (plotGlyph.isSupportDataTip()) {
            plotGlyph.dataTipInfoDoLayout(rect);
        }
    }

    private static void plotDoLayout(IFChartRect chartBounds, IFChartGlyph chartGlyph) {
        IFPlotGlyph plotGlyph = chartGlyph.getPlotGlyph();
        if (plotGlyph == null) {
            return;
        }

        // Cleared before the axes and data series are laid out again.
        plotGlyph.getAnimationsShapes().clearShapes();

        _justAxisDoLayout(chartBounds, chartGlyph);

        //布局数据系列
        plotGlyph.layoutDataSeriesGlyph();

        // Runs after series layout so the final plot bounds are converted according to
        // isRoundBorder.
        plotGlyph.setBounds(IFBaseChartUtils.rectangle2RoundRectangle(plotGlyph.getBounds(), plotGlyph.isRoundBorder()));
    }

    /**
     * 预留的边框尺寸，从图表矩形中刨除border宽度
     *
     * @param chartGlyph  图表
     * @param chartBounds 图表矩形，会被修改
     */

    private static void preGap4ChartBorder(IFChartGlyph chartGlyph, IFChartRect chartBounds) {
        double pre4ChartBorder = IFGraphHelper
                .getLineStyleSize(chartGlyph.getBorderStyle());
        // The border is removed on both sides, so a border of 2 on a 500-wide rectangle gives x +
        // 2 and width 496.
        chartBounds.setRect(chartBounds.getX() + pre4ChartBorder, chartBounds.getY() + pre4ChartBorder,
                chartBounds.getWidth() - pre4ChartBorder * 2,
                chartBounds.getHeight() - pre4ChartBorder * 2);
    }

    /**
     * padding预留区域的尺寸
     *
     * @param chartBounds 图表矩形，会被修改为剩余的图表区域
     */
    private static void preGap4ChartInPadding(IFChartRect chartBounds) {
        if (chartBounds == null) {
            return;
        }

        // Example: height 550 gives calculateSize(10) + (550 - 350) / 100 = calculateSize(10) + 2;
        // a height of 250 makes the second term -1, shrinking the padding.
        double hGap = IFHelper.calculateSize(HEIGHT_GAP) + (chartBounds.getHeight() - DEFAULT_HEIGHT) / PER_GAP_100;
        double wGap = IFHelper.calculateSize(WIDTH_GAP) + (chartBounds.getWidth() - DEFAULT_WIDTH) / PER_GAP_100;
        chartBounds.setRect(chartBounds.getX() + wGap, chartBounds.getY() + hGap, chartBounds.getWidth()
                - wGap * 2, chartBounds.getHeight() - hGap * 2);
    }

    /**
     * 布置标题
     *
     * @param chartBounds 图表
     */
    private static void titleGlyphDoLayout(IFChartRect chartBounds, IFChartTitleGlyph titleGlyph) {
        // A missing, empty or hidden title leaves the rectangle untouched, so the legend and plot
        // keep the full height.
        if (titleGlyph == null || IFStringUtils.isEmpty(titleGlyph.getText()) || !titleGlyph.isVisible()) {
            return;
        }

        IFChartDimension dimension = titleGlyph.preferredDimension(chartBounds.getWidth(), chartBounds.getHeight());

        double txt_hGap = TEXT_GAP;

        double titleX = 0;
        // LEFT aligns to the left edge and RIGHT to the right edge; every other position centres.
        // Example: width 400 and title width 100 give x + 150.
        if (titleGlyph.getPosition() == IFPosition.LEFT) {
            titleX = chartBounds.getX();
        } else if (titleGlyph.getPosition() == IFPosition.RIGHT) {
            titleX = chartBounds.getX() + chartBounds.getWidth() - dimension.getWidth();
        } else {
            titleX = chartBounds.getX() + (chartBounds.getWidth() - dimension.getWidth()) / 2;
        }
        // The title box is TEXT_GAP taller than the preferred text height, and the remaining
        // rectangle starts directly below it.
        IFChartRect bounds = new IFChartRect(titleX,
                chartBounds.getY(), dimension.getWidth(), dimension.getHeight() + txt_hGap);
        titleGlyph.setBounds(IFBaseChartUtils.rectangle2RoundRectangle(bounds, titleGlyph.isRoundBorder()));
        //剩下Bounds
        chartBounds.setRect(chartBounds.getX(), chartBounds.getY() + dimension.getHeight() + txt_hGap,
                chartBounds.getWidth(), chartBounds.getHeight() - dimension.getHeight() - txt_hGap);
    }

    private static void _justAxisDoLayout(IFChartRect chartBounds, IFChartGlyph chartGlyph) {

        IFPlotGlyph plotGlyph = chartGlyph.getPlotGlyph();
        if (plotGlyph == null) {
            return;
        }
        // The right-side and top gaps reserved for axes; the left gap stays 0, so the plot always
        // keeps the left edge of the remaining rectangle.
        double preAxisWidth = plotGlyph.getPreGap4AxisRightUnit();
        double preAxisHeight = plotGlyph.getPreGap4AxisTopUnit();

        double preLeft = 0;

        double arrowWidth = 0;
        double arrowHeight = 0;

        // Arrow room is reserved only for rectangle plots whose x or y axis shows its arrow.
        // Example: 400 by 300 with right gap 20, top gap 10 and arrows sized 10 and 5 gives a plot
        // 370 wide and 285 high, starting 15 lower.
        if (plotGlyph instanceof IFRectanglePlotGlyph) {
            IFRectanglePlotGlyph rectPlot = (IFRectanglePlotGlyph) plotGlyph;
            // 向右箭头
            if (rectPlot.getxAxisGlyph() != null
                    && rectPlot.getxAxisGlyph().isArrowShow()) {
                arrowWidth = IFHelper.calculateSize(ARROW_WIDTH);
            }
            // 向上箭头
            if (rectPlot.getyAxisGlyph() != null
                    && rectPlot.getyAxisGlyph().isArrowShow()) {
                arrowHeight = IFHelper.calculateSize(ARROW_HEIGHT);
            }
        }

        IFChartRect plotBounds = new IFChartRect(chartBounds.getX() + preLeft,
                chartBounds.getY() + preAxisHeight + arrowHeight,
                chartBounds.getWidth() - preLeft - preAxisWidth - arrowWidth,
                chartBounds.getHeight() - preAxisHeight - arrowHeight);
        plotGlyph.setBounds(plotBounds);
        // Keeps a separate copy of the bounds as computed here, before the scale and axis layout
        // calls that follow.
        plotGlyph.setPlotZeroBounds(plotBounds.clone());
        plotGlyph.changePlotBoundsWithHasScale();
        plotGlyph.layoutAxisGlyph();
    }

    private static void legendDoLayoutWithLeftBounds(Paint paint, IFChartRect chartBounds, IFChartGlyph chartGlyph) {
        IFLegendGlyph legendGlyph = chartGlyph.getLegendGlyph();
        // A missing or hidden legend takes no space from the rectangle.
        if (legendGlyph == null || !legendGlyph.isVisible()) {
            return;
        }

        legendGlyph.layoutLegendAndRefreshChartBounds(paint, chartBounds);
    }

}

package com.fr.android.base;

import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFPoint2D;

/**
 * A part of the chart that answers touches. The chart records the handler found under the finger
 * (IFChartGlyph.findWithGlyph) and hands it the gestures that follow.
 */
public interface IFChartHandler {

    /**
     * 在手指按下的位置找到对应的图层，找到时调用 chartGlyph.findWithGlyph
     */
    void findOnMoveGlyph(IFPoint2D point, IFChartGlyph chartGlyph);

    void onClick(IFPoint2D point, IFChartGlyph chartGlyph);

    void findLongPressDragTargetGlyph(IFChartGlyph chartGlyph);

    void findDragTargetGlyph(IFChartGlyph chartGlyph);

    void doOnMove(IFPoint2D pressPoint, IFPoint2D currentPoint, IFChartGlyph chartGlyph);

    void onDragEnd(IFPoint2D pressPoint, IFPoint2D currentPoint, IFChartGlyph chartGlyph);

    void onDragStart(IFPoint2D point, IFChartGlyph chartGlyph);

    void longDragStart(IFPoint2D point, IFChartGlyph chartGlyph);

    boolean isDragEnable();

    void onRotateStart(IFPoint2D point, IFChartGlyph chartGlyph);

    void onRotateEnd(IFPoint2D pressPoint, IFPoint2D currentPoint, IFChartGlyph chartGlyph);
}

/*
 * Draws a chart-type switch button as two overlapping rounded squares, and opens the chart-type
 * gallery activity when it is clicked. It takes part in the chart's touch handling only through
 * hit testing, findOnMoveGlyph and onClick. Drag, rotate and animation callbacks are empty, and
 * isDragEnable returns false.
 */
package com.fr.android.chart.shape;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fr.android.base.IFChartHandler;
import com.fr.android.base.IFShape;
import com.fr.android.chart.Gallery3DActivity;
import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFChartPainterManager;
import com.fr.android.chart.IFPoint2D;

/**
 * 图表类型改变按钮
 */
public class IFChangeChartButton implements IFShape, IFChartHandler {
    /**
     * The hit box matches the drawing: a 15-pixel square offset by 5 pixels spans 15 + 5 = 20
     * pixels each way.
     */
    public static final int WIDTH = 20;
    public static final int HEIGHT = 20;

    private static final int LINE_COLOR = Color.rgb(106, 120, 131);

    //方块的长
    private static final int RECT_LENGTH = 15;
    private static final int RECT_GAP = 5;

    private float startX;
    private float startY;

    public IFChangeChartButton(int startX, int startY) {
        // The half-pixel offset places the 1-pixel stroke on pixel centers. The double overload
        // truncates to an int before adding it.
        this.startX = startX + 0.5f;
        this.startY = startY + 0.5f;
    }

    public IFChangeChartButton(double startX, double startY) {
        this.startX = (int) startX + 0.5f;
        this.startY = (int) startY + 0.5f;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The button appears only through draw, which sets the stroke style. paint below draws
        // nothing.
        paint.setStyle(Paint.Style.STROKE);
        drawButton(canvas, paint);
    }

    private void drawButton(Canvas canvas, Paint paint) {
        paint.setStrokeWidth(1f);
        paint.setColor(LINE_COLOR);
        paint.setStrokeCap(Paint.Cap.ROUND);

        RectF firstRect = new RectF(startX, startY,startX + RECT_LENGTH, startY + RECT_LENGTH);
        RectF seconRect = new RectF(startX + RECT_GAP, startY + RECT_GAP,startX + RECT_LENGTH + RECT_GAP,
                startY + RECT_LENGTH + RECT_GAP);
        canvas.drawRoundRect(firstRect, 3f, 3f, paint);
        canvas.drawRoundRect(seconRect, 3f, 3f, paint);
    }

    @Override
    public void paint(Canvas canvas, Paint paint) {


    }

    @Override
    public boolean isContains(IFPoint2D clickPoint) {
        // Builds a fresh rectangle on each call from the stored corner and the fixed 20x20 size.
        return new IFChartRect(startX, startY, WIDTH, HEIGHT).isContains(clickPoint);
    }

    @Override
    public IFChartRect getBounds2D() {
        return new IFChartRect(startX, startY, WIDTH, HEIGHT);
    }

    @Override
    public void drawDragBorder(Canvas canvas, Paint paint) {

    }

    @Override
    public void setAnimationType(IFAnimationType animationType) {

    }

    @Override
    public IFAnimationType getAnimationType() {
        return IFAnimationType.NONE;
    }

    public void findOnMoveGlyph(IFPoint2D point, IFChartGlyph chartView) {
        // Reports this button to the chart view as the glyph under the pointer only when the point
        // falls inside its box.
        if(this.isContains(point)) {
            chartView.findWithGlyph(this);
        }
    }

    @Override
    public void onDragStart(IFPoint2D point, IFChartGlyph chartView) {
        //nothing
    }


    @Override
    public void longDragStart(IFPoint2D point, IFChartGlyph chartView) {
        //nothing
    }

    @Override
    public void onClick(IFPoint2D point, IFChartGlyph chartView) {
        // Records which chart painter is current in the static manager before starting the
        // gallery, so the ID is already set when the activity begins.
        IFChartPainterManager.setCurrentChartPainterID(chartView.getChartPainterID());
        Intent intent = new Intent();
        intent.setClass(chartView.getContext(), Gallery3DActivity.class);//跳转到图表类型选择界面
        chartView.getContext().startActivity(intent);
    }

    @Override
    public void doOnMove(IFPoint2D pressPoint, IFPoint2D currentPoint,  IFChartGlyph chartView) {

    }
    @Override
    public void onDragEnd(IFPoint2D pressPoint, IFPoint2D currentPoint, IFChartGlyph chartView) {
        //ignore
    }

    @Override
    public void onRotateStart(IFPoint2D point, IFChartGlyph chartView) {
        //ignore
    }

    @Override
    public void onRotateEnd(IFPoint2D pressPoint, IFPoint2D currentPoint, IFChartGlyph chartView) {
        //ignore
    }

    @Override
    public boolean isDragEnable() {
        return false;
    }

    @Override
    public void findLongPressDragTargetGlyph(IFChartGlyph chartView) {
        //ignore

    }

    @Override
    public void findDragTargetGlyph(IFChartGlyph chartView) {
        //ignore
    }

    @Override
    public void setFactor(float factor) {
        //ignore
    }

}

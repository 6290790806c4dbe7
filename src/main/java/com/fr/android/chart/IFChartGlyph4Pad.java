package com.fr.android.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.fr.android.chart.shape.IFChangeChartButton4Pad;
import com.fr.android.chart.shape.IFChartRect;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 平板的图表：多个图表时下方显示圆点，左右滑动切换；数据提示用平板的背景。
 */
public class IFChartGlyph4Pad extends IFChartGlyph {

    private static final double SWIPE_RATIO = 0.2;

    private IFChangeChartButton4Pad changeButton4Pad;

    public IFChartGlyph4Pad(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject chartAttr,
                            double reportScale, String sessionID, String widgetName) {
        super(context, jsCx, parentScope, chartAttr, reportScale, sessionID, widgetName);
    }

    /**
     * The dots take a row at the bottom.
     */
    @Override
    public void initChangeButtons(IFChartRect leftBounds) {
        changeButton4Pad = null;
        if (chartCount <= 1) {
            return;
        }
        int height = IFChangeChartButton4Pad.getHeight();
        changeButton4Pad = new IFChangeChartButton4Pad(selectIndex, chartCount, (int) leftBounds.getCenterX(),
                (int) (leftBounds.getMaxY() - height / 2));
        leftBounds.setRect(leftBounds.getX(), leftBounds.getY(), leftBounds.getWidth(), leftBounds.getHeight() - height);
    }

    @Override
    protected void drawChangeButtons(Canvas canvas, Paint paint) {
        if (changeButton4Pad != null) {
            paint.reset();
            paint.setAntiAlias(true);
            changeButton4Pad.paint(canvas, paint);
        }
    }

    /**
     * A swipe of a fifth of the chart width shows the next (left) or previous (right) chart.
     */
    @Override
    protected void dealSwipe(IFPoint2D pressPoint, IFPoint2D point) {
        if (chartCount <= 1 || bounds == null) {
            return;
        }
        double dx = point.getX() - pressPoint.getX();
        if (Math.abs(dx) < bounds.getWidth() * SWIPE_RATIO) {
            return;
        }
        int next = dx < 0 ? selectIndex + 1 : selectIndex - 1;
        // the painter showing this chart: one registered later under the same id may be off screen
        IFChartPainter painter = getParent() instanceof IFChartPainter ? (IFChartPainter) getParent() : null;
        if (painter != null && painter.canChangeChart(next)) {
            painter.showChartGlyphByIndex(next);
        }
    }

    /**
     * A drag over several charts may be a swipe between them: the scrollers above keep off it
     * while it goes more sideways than up or down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean taken = super.onTouchEvent(event);
        if (taken && chartCount > 1 && pressPoint != null && getParent() != null) {
            double dx = Math.abs(event.getX() / pageScale - pressPoint.getX());
            double dy = Math.abs(event.getY() / pageScale - pressPoint.getY());
            getParent().requestDisallowInterceptTouchEvent(dx >= dy);
        }
        return taken;
    }
}

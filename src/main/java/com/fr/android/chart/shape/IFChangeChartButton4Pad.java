/*
 * Draws a row of page-indicator dots below a chart: one grey dot per chart and a blue dot over the
 * chart being shown. The constructor works out the row's left edge so the row is centered on the
 * given x. paint then steps across that row, and setShowIndex moves the blue dot.
 */
package com.fr.android.chart.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.stable.IFHelper;

/**
 * 图表类型改变按钮，在图表下面显示
 */
public class IFChangeChartButton4Pad {
    private static final int SELECT_COLOR = Color.rgb(41, 158, 255);
    private static final int OTHER_COLOR = Color.rgb(153, 153, 153);

    //选中点与点之间的间距
    public static final int INDEX_GAP = IFHelper.dip2px4Chart(6f);
    public static final int BOTTOM_GAP = IFHelper.dip2px4Chart(6f);
    public static final int RADIUS = IFHelper.dip2px4Chart(3f);

    private int showIndex;//当前图表的id
    private int chartCount;//图表个数
    private int centerY;//中心点的y坐标
    private transient int startX;//起始x

    /**
     * 构造函数
     * @param showIndex 显示的图表id
     * @param chartCount 图表个数
     * @param centerX 中心点的x坐标
     * @param centerY 中心点的y坐标
     */
    public IFChangeChartButton4Pad(int showIndex, int chartCount, int centerX, int centerY) {
        this.showIndex = showIndex;
        this.chartCount = chartCount;
        this.centerY = centerY;
        // The row is chartCount*2*RADIUS + (chartCount-1)*INDEX_GAP wide and starts half that
        // width left of centerX. If dip2px4Chart gives 3 and 6, four charts at centerX 100 span 42
        // pixels from x 79, with dot centers at 82, 94, 106 and 118.
        startX = (int) (centerX - (this.chartCount * RADIUS * 2 + (this.chartCount - 1) * INDEX_GAP) * 0.5);
    }


    /**
     * 获取占据的高度
     */
    public static int getHeight() {
        // Reserves the dot diameter plus BOTTOM_GAP above and below it.
        return (BOTTOM_GAP + RADIUS) * 2;
    }

    /**
     * 设置显示的图的id
     * @param showIndex 显示的图id
     */
    public void setShowIndex(int showIndex) {
        // Indexes outside 0..chartCount-1 are ignored, and the previous selection is kept. The
        // constructor does no such check.
        if(showIndex >=0 && showIndex < this.chartCount) {
            this.showIndex = showIndex;
        }
    }

    /**
     * 画按钮
     * @param canvas
     * @param paint
     */
    public void paint(Canvas canvas, Paint paint) {
        // A null canvas or paint makes this a no-op.
        if(canvas == null || paint == null) {
            return;
        }
        int tmpStart = startX;
        for(int i = 0; i < chartCount; i++) {
            paint.setColor(OTHER_COLOR);
            drawUseCircle(canvas, paint, tmpStart + RADIUS, centerY);
            tmpStart += RADIUS * 2 + INDEX_GAP;
        }

        //画当前显示的图表对应的圆点
        paint.setColor(SELECT_COLOR);
        drawUseCircle(canvas, paint, startX + RADIUS + showIndex * (RADIUS * 2 + INDEX_GAP), centerY);
    }

    /**
     * 画圆
     * @param canvas
     * @param paint
     * @param centerX
     * @param centerY
     */
    private void drawUseCircle(Canvas canvas, Paint paint, int centerX, int centerY) {
        IFChartArc2D arc = new IFChartArc2D(centerX, centerY, RADIUS, 0f, 360f, true);
        arc.paint(canvas, paint);
    }
}

package com.fr.android.chart.base;

import com.fr.android.chart.shape.IFChartGeneralPath;
import com.fr.android.chart.shape.IFChartRect;

/**
 * 图表计算的公用方法
 */
public class IFBaseChartUtils {

    private static final int QUAD_POINTS = 3;
    private static final int CUBIC_POINTS = 4;

    private IFBaseChartUtils() {
    }

    /**
     * Rounded borders are drawn inside the bounds, so the rectangle keeps its geometry; a null
     * rectangle stays null.
     */
    public static IFChartRect rectangle2RoundRectangle(IFChartRect rect, boolean isRound) {
        if (rect == null) {
            return null;
        }
        return rect;
    }

    /**
     * Turns the points gathered in tempShape (its first point is the current point of shape, then
     * control points and the end point) into curve segments on shape: two points after the start
     * make a quadratic segment, three a cubic one; longer runs are taken three at a time. Nothing
     * happens when fewer than two points were gathered.
     */
    public static void curveTo(IFChartGeneralPath shape, IFChartGeneralPath tempShape) {
        if (shape == null || tempShape == null || tempShape.getXSize() < 2) {
            return;
        }
        int size = tempShape.getXSize();
        int i = 1;
        while (i < size) {
            int left = size - i;
            if (left >= CUBIC_POINTS - 1) {
                shape.curveTo(tempShape.getX(i), tempShape.getY(i), tempShape.getX(i + 1), tempShape.getY(i + 1),
                        tempShape.getX(i + 2), tempShape.getY(i + 2));
                i += CUBIC_POINTS - 1;
            } else if (left == QUAD_POINTS - 1) {
                shape.quadTo(tempShape.getX(i), tempShape.getY(i), tempShape.getX(i + 1), tempShape.getY(i + 1));
                i += QUAD_POINTS - 1;
            } else {
                shape.lineTo(tempShape.getX(i), tempShape.getY(i));
                i++;
            }
        }
    }
}

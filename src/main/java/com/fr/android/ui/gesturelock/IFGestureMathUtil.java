package com.fr.android.ui.gesturelock;

/**
 * 手势密码用到的计算
 */
public class IFGestureMathUtil {

    private IFGestureMathUtil() {
    }

    /**
     * 两点间距离
     */
    public static double distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 点 (x, y) 是否在以 (cx, cy) 为圆心, r 为半径的圆内
     */
    public static boolean checkInRound(float cx, float cy, float r, int x, int y) {
        return distance(cx, cy, x, y) < r;
    }
}

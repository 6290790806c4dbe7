/*
 * One point of the 3x3 gesture grid. It holds public drawing coordinates, its index and a state
 * that is normal, checked or checked with an error.
 */
package com.fr.android.ui.gesturelock;

/**
 * 手势密码九宫格中的一个点, index 按行从 1 到 9
 */
public class IFGesturePoint {

    public static final int STATE_NORMAL = 0;

    public static final int STATE_CHECK = 1;

    public static final int STATE_CHECK_ERROR = 2;

    private static final int COLUMNS = 3;

    public float x;

    public float y;

    public int index;

    public int state = STATE_NORMAL;

    public IFGesturePoint(float x, float y, int index) {
        this.x = x;
        this.y = y;
        this.index = index;
    }

    /**
     * 所在列, 从 0 开始
     */
    public int getColNum() {
        // Example: index 6 gives column (5 % 3) = 2 and row (5 / 3) = 1.
        return (index - 1) % COLUMNS;
    }

    /**
     * 所在行, 从 0 开始
     */
    public int getRowNum() {
        return (index - 1) / COLUMNS;
    }
}

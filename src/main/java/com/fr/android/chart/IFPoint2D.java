/*
 * A mutable point in chart coordinates; distance gives the straight-line length, e.g. (0,0) to
 * (3,4) is sqrt(9+16) = 5.
 */
package com.fr.android.chart;

/**
 * 图表坐标系中的一个点
 */
public class IFPoint2D {
    private double x;
    private double y;

    public IFPoint2D() {
    }

    public IFPoint2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double distance(IFPoint2D point) {
        double dx = point.x - x;
        double dy = point.y - y;
        return Math.sqrt(dx * dx + dy * dy);
    }
}

/*
 * Mutable width and height pair in doubles. The empty constructor gives 0 by 0, and setSize
 * changes both values together.
 */
package com.fr.android.chart.shape;

/**
 * 宽高
 */
public class IFChartDimension {
    private double width;
    private double height;

    public IFChartDimension() {
    }

    public IFChartDimension(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }
}

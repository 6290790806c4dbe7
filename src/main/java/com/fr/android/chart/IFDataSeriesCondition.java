/*
 * Base for series style conditions; every instance of one subclass gets the same hash code, taken
 * from the class name.
 */
package com.fr.android.chart;

/**
 * 系列样式条件的基类。子类按类判等，IFConditionAttr 按类名查找。
 */
public abstract class IFDataSeriesCondition {

    public IFDataSeriesCondition() {
    }

    @Override
    public int hashCode() {
        // Two instances of the same subclass hash alike whatever their state, so hashed
        // collections group them by class.
        return getClass().getName().hashCode();
    }
}

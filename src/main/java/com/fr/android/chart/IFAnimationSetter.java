/*
 * Receives an animation progress factor that runs from 0 to 1.
 */
package com.fr.android.chart;

/**
 * 接受动画因子的对象，因子从0到1
 */
public interface IFAnimationSetter {
    void setFactor(float factor);
}

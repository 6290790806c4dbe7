/*
 * Swings the view in from the left: a 90-degree turn about the Y axis and a 300 px offset to the
 * left both ease to 0, with a fade-in of (mDuration * 3) >> 1, which is 1050 ms at 700.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateLeft extends BaseEffects {
    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "rotationY", ROTY, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "translationX", -ROTX, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 >> 1));
    }

}

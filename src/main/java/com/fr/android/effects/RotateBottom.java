/*
 * Swings the view up into place: it starts tilted 90 degrees about the X axis and 300 px lower,
 * both easing to 0 over mDuration, while alpha fades in over 1.5 times mDuration.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateBottom extends BaseEffects {
    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "rotationX", ROTY, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "translationY", ROTX, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration  * 3 / 2));
    }
}

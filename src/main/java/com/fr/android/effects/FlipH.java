/*
 * Rotates the target about its Y axis from -ROTY to 0 while alpha rises from ARG3 to 1. The alpha
 * runs for mDuration * 3 >> 1, which is one and a half times as long, so 400 ms becomes 600 ms.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class FlipH extends BaseEffects {
    @Override
    protected void setupAnimation(View target) {
        // Turns in about the Y axis from edge-on.
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "rotationY", -ROTY, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", ARG3, 1).setDuration(mDuration * 3 >> 1));
    }
}

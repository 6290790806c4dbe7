/*
 * Shakes the view sideways over mDuration: translationX swings between -25 and +25 px with
 * near-zero keyframes between the swings, and ends at 0.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Shake extends BaseEffects {
    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "translationX", 0, ARG1, -ARG4, ARG2, ARG4, ARG3, -ARG4, 1 - ARG3, ARG4, 1 - ARG2, -ARG4, 1 - ARG1, 1, 0).setDuration(mDuration));
    }
}

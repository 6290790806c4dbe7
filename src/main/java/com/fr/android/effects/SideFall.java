/*
 * Drops the view in from the side: scale falls from 2x to 1x, a 25-degree tilt straightens and an
 * 80 px rightward offset (25 * 3.2) slides back to 0, all over mDuration, while alpha fades in
 * over 1.5 times as long.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class SideFall extends BaseEffects {
    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "scaleX", 2, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "scaleY", 2, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "rotation", 25, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "translationX", ARG4 * 3.2f, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
    }
}

/*
 * Drops the view into place: scale shrinks from 2x through 1.5x to 1x over mDuration, while alpha
 * fades in over 1.5 times as long (1050 ms at the 700 ms default).
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Fall extends BaseEffects {
    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "scaleX", 2, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "scaleY", 2, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
    }
}

/*
 * Slides the view in from 300 px to its left over mDuration, fading in over (mDuration * 3) >> 1,
 * which is 1050 ms at the default.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideLeft extends BaseEffects {
    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "translationX", -ROTX, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 >> 1));
    }
}

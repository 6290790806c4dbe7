/*
 * Fades the target view's alpha from 0 to 1 over the duration held by the effect.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class FadeIn extends BaseEffects {
    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration));
    }
}

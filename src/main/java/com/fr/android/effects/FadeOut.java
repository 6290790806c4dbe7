/*
 * Fades the target view's alpha from 1 to 0 over the duration held by the effect.
 */
package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class FadeOut extends BaseEffects {
    @Override
    protected void setupAnimation(View target) {
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "alpha", 1, 0).setDuration(mDuration));
    }
}

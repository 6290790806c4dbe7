package com.fr.android.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideBottom extends BaseEffects {
    @Override
    protected void setupAnimation(View target) {
        // Rises in from ROTX pixels below, the mirror of SlideTop.
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "translationY", ROTX, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 >> 1));
    }
}

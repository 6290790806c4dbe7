/*
 * Base of the view entrance effects: start() recenters the pivot, has the subclass add its
 * property animators to the shared AnimatorSet, then plays the set. Call setDuration before start,
 * because subclasses read mDuration only while they build the animators.
 */
package com.fr.android.effects;

import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseEffects {

    private static final int DURATION = 700;
    protected long mDuration = DURATION;
    private AnimatorSet mAnimatorSet = new AnimatorSet();
    protected static final int ROTY = 90;
    protected static final int ROTX = 300;
    protected static final float ARG1 = 0.1f;
    protected static final float ARG2 = 0.26f;
    protected static final float ARG3 = 0.42f;
    protected static final int ARG4 = 25;

    protected abstract void setupAnimation(View target);

    public void start(View target) {
        reset(target);
        setupAnimation(target);
        mAnimatorSet.start();
    }

    public void reset(View target) {
        // Rotation and scale turn about the measured center; a view not yet measured has zero size
        // and pivots at its top-left corner.
        target.setPivotX(target.getMeasuredWidth() / 2f);
        target.setPivotY(target.getMeasuredHeight() / 2f);
    }

    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }
}

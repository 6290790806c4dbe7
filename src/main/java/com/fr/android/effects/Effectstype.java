/*
 * Each constant names a BaseEffects subclass. getAnimator builds that class by reflection through
 * its no-argument constructor.
 */
package com.fr.android.effects;

/**
 * 动画效果的种类, 每次 getAnimator 都创建新的效果 (BaseEffects 自己持有 AnimatorSet)
 */
public enum Effectstype {

    Fadein(FadeIn.class),
    Fadeout(FadeOut.class),
    Slidetop(SlideTop.class),
    SlideBottom(com.fr.android.effects.SlideBottom.class),
    Fliph(FlipH.class),
    RotateLeft(com.fr.android.effects.RotateLeft.class),
    Shake(com.fr.android.effects.Shake.class);

    private Class<? extends BaseEffects> effectsClazz;

    private Effectstype(Class<? extends BaseEffects> mclass) {
        effectsClazz = mclass;
    }

    public BaseEffects getAnimator() {
        try {
            // newInstance needs an accessible no-argument constructor. Any failure is rethrown
            // unchecked, carrying the class name and the cause.
            return effectsClazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create effect " + effectsClazz.getName(), e);
        }
    }
}

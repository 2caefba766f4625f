package com.bellevan.dionline.view;

import android.animation.TypeEvaluator;

/**
 * An ease-out-back evaluator: the value runs a little past its end and then settles back
 * ("kick back"). The duration sets the time scale of the curve, in the same unit as the
 * animation's own duration.
 */
public class KickBackAnimator implements TypeEvaluator<Float> {

    // how far the value overshoots (the customary 10% overshoot of the back easing)
    private static final float OVERSHOOT = 1.70158f;
    private float mDuration = 0f;

    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float t = mDuration * fraction;
        float b = startValue;
        float c = endValue - startValue;
        float d = mDuration;
        return easeOutBack(t, b, c, d);
    }

    private float easeOutBack(float t, float b, float c, float d) {
        if (d <= 0) {
            return b + c;
        }
        float p = t / d - 1;
        return c * (p * p * ((OVERSHOOT + 1) * p + OVERSHOOT) + 1) + b;
    }
}

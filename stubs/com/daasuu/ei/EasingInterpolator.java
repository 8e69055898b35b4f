package com.daasuu.ei;

import android.view.animation.Interpolator;

/**
 * Stand-in for the EasingInterpolator library's EasingInterpolator (com.daasuu:EasingInterpolator
 * is not served by Maven Central): maps the animation fraction through the given easing curve.
 */
public class EasingInterpolator implements Interpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    public Ease getEase() {
        return ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUAD_IN_OUT:
                // 2t^2 for the first half, 1 - (-2t + 2)^2 / 2 for the second
                return input < 0.5f ? 2f * input * input
                        : 1f - (float) Math.pow(-2f * input + 2f, 2) / 2f;
            case CUBIC_IN_OUT:
                return input < 0.5f ? 4f * input * input * input
                        : 1f - (float) Math.pow(-2f * input + 2f, 3) / 2f;
            default:
                return input;
        }
    }
}

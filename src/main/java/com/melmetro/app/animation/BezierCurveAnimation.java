package com.melmetro.app.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Translates a view along a quadratic Bezier curve. The start and end offsets are given like
 * TranslateAnimation's (a dimension type and a value each); the control point is an offset in
 * pixels from the start point.
 */
public class BezierCurveAnimation extends Animation {
    private final int fromXType, toXType, fromYType, toYType;
    private final float fromXValue, toXValue, fromYValue, toYValue;
    private final float controlX, controlY;
    private float fromX, toX, fromY, toY;

    public BezierCurveAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                int fromYType, float fromYValue, int toYType, float toYValue,
                                float controlX, float controlY) {
        this.fromXType = fromXType;
        this.fromXValue = fromXValue;
        this.toXType = toXType;
        this.toXValue = toXValue;
        this.fromYType = fromYType;
        this.fromYValue = fromYValue;
        this.toYType = toYType;
        this.toYValue = toYValue;
        this.controlX = controlX;
        this.controlY = controlY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        fromX = resolveSize(fromXType, fromXValue, width, parentWidth);
        toX = resolveSize(toXType, toXValue, width, parentWidth);
        fromY = resolveSize(fromYType, fromYValue, height, parentHeight);
        toY = resolveSize(toYType, toYValue, height, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float u = 1f - interpolatedTime;
        float w = interpolatedTime;
        float x = u * u * fromX + 2f * u * w * (fromX + controlX) + w * w * toX;
        float y = u * u * fromY + 2f * u * w * (fromY + controlY) + w * w * toY;
        t.getMatrix().setTranslate(x, y);
    }
}

package com.daasuu.ei;

/**
 * Stand-in for the EasingInterpolator library's Ease (com.daasuu:EasingInterpolator is not served
 * by Maven Central): the easing curves that the app uses.
 */
public enum Ease {
    QUAD_IN_OUT,
    CUBIC_IN_OUT
}

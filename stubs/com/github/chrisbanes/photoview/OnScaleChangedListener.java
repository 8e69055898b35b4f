/*
 * Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview), which Maven Central does not serve; the
 * zooming itself is done by the 1.2.4 library in the build (uk.co.senab.photoview). Called members only.
 */
package com.github.chrisbanes.photoview;

/** Called when the user pinch-scales the photo. */
public interface OnScaleChangedListener {

    /**
     * @param scaleFactor the scale applied by this gesture step
     * @param focusX      focal point X of the gesture
     * @param focusY      focal point Y of the gesture
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}

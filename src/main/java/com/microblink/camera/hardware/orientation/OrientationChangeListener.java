/*
 * Single-method callback that receives a non-null Orientation value.
 */
package com.microblink.camera.hardware.orientation;

import androidx.annotation.NonNull;

public interface OrientationChangeListener {
    public abstract void onOrientationChange(@NonNull Orientation orientation);
}

package com.belritra.base.camera.resolution;

import android.content.Context;
import android.hardware.Camera;

/** Chooses the camera preview resolution: index 0 the width, index 1 the height. */
public interface SbResolutionStrategy {
    int[] getResolution(Context context, Camera camera);
}

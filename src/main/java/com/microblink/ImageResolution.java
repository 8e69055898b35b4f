/*
 * Classifies a frame as 720 or 1080 from its pixel size.
 */
package com.microblink;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public enum ImageResolution {
    RESOLUTION_UNKNOWN(-1),
    RESOLUTION_720(720),
    RESOLUTION_1080(1080);

    private final int width;

    ImageResolution(int width) {
        this.width = width;
    }


    public static ImageResolution determineImageResolution(@NonNull Bitmap frameWithABorder) {
        final int height = frameWithABorder.getHeight();
        final int width = frameWithABorder.getWidth();

        final ImageResolution HD = RESOLUTION_720;
        // Returns RESOLUTION_720 when either side is exactly 720 pixels, e.g. 1280x720, and
        // RESOLUTION_1080 for any other size; RESOLUTION_UNKNOWN never comes from this method.
        if (height != HD.width && width != HD.width) {
            final ImageResolution fullHD = RESOLUTION_1080;
            return fullHD;
        }
        return HD;
    }
}

package com.microblink.internal;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.CameraFrameResult;
import com.microblink.CameraOrientation;

import androidx.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
public final class OrientationProcessor {

    public OrientationProcessor() {
    }

    @androidx.annotation.WorkerThread
    private CameraOrientation determineOrientation(@NonNull Bitmap frame) {
        final int width = frame.getWidth();
        final int height = frame.getHeight();

        if (height > width) {
            return CameraOrientation.ORIENTATION_PORTRAIT;
        } else {
            return CameraOrientation.ORIENTATION_LANDSCAPE_LEFT;
        }
    }


    /**
     * Orients the frame. When no orientation is given, it is determined from the frame's dimensions.
     *
     * @param frame to be oriented.
     * @param orientation of the frame, or null to determine it.
     * @return an instance of {@link CameraFrameResult} containing the oriented frame and its orientation.
     */
    @NonNull
    public CameraFrameResult orientBitmap(@NonNull final Bitmap frame, @Nullable CameraOrientation orientation) {
        if (orientation == null) {
            orientation = determineOrientation(frame);
        }

        // The orientation is always resolved before this call, so it is never passed null.
        final Bitmap orientatedBitmap = BitmapUtils.orientate(frame, orientation, 0);

        return new CameraFrameResult(orientatedBitmap, orientation);

    }
}

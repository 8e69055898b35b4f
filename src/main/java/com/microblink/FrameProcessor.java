package com.microblink;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.internal.ImageResolutionProcessor;
import com.microblink.internal.OrientationProcessor;
import com.microblink.internal.Sdk;

import androidx.annotation.WorkerThread;
import androidx.annotation.Nullable;

import javax.inject.Inject;

/**
 * Orients camera frames and processes their image resolution.
 */
public class FrameProcessor {

    /**
     * Processes the image resolution of the frames.
     */
    @NonNull
    private final ImageResolutionProcessor imageResolutionProcessor;

    /**
     * Used to properly orient the frames.
     */
    @NonNull
    private final OrientationProcessor orientationProcessor;

    /**
     * Required dependency injection for the class.
     *
     * @param imageResolutionProcessor image resolution processor.
     * @param orientationProcessor orientation processor.
     */
    @Inject
    public FrameProcessor(@NonNull final ImageResolutionProcessor imageResolutionProcessor,
                          @NonNull final OrientationProcessor orientationProcessor) {
        this.imageResolutionProcessor = imageResolutionProcessor;
        this.orientationProcessor = orientationProcessor;
    }

    /**
     * Entrypoint of frame processing.
     * <p>
     * This method orients the frame based on {@link CameraOrientation} and
     * processes the image resolution.
     * </p>
     *
     * @param image       bitmap image from the camera stream.
     * @param orientation device orientation.
     * @return new {@link CameraFrameResult}
     */
    @WorkerThread
    public CameraFrameResult processFrame(@NonNull final Bitmap image,
                                          @Nullable final CameraOrientation orientation) {
        // Orientation runs first so resolution processing works on the upright bitmap.
        final CameraFrameResult result = orientationProcessor.orientBitmap(image, orientation);
        final Bitmap bitmap = imageResolutionProcessor.processImage(result.bitmap());
        // A new result is built from the resized bitmap with the orientation reported by the
        // orientation step; other fields of the oriented result are not carried over.
        return new CameraFrameResult(bitmap, result.orientation());
    }

    /**
     * Builds its own processors from the Sdk instead of receiving them by injection.
     */
    public FrameProcessor(@NonNull final Sdk sdk) {
        imageResolutionProcessor = new ImageResolutionProcessor(sdk);
        orientationProcessor = new OrientationProcessor();
    }
}

/*
 * Crops a frame to the horizontal content region that edge detection reports, and sometimes
 * rescales it, with the steps chosen by the resolution class of the frame. Crops always keep the
 * full bitmap height and use only the x and width of the EdgeDetection. When no edges are found,
 * the content percent is not positive, or the resolution is neither 720 nor 1080, the input bitmap
 * is returned as it is.
 */
package com.microblink.internal;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.EdgeDetection;
import com.microblink.ImageResolution;

import androidx.annotation.WorkerThread;

import javax.inject.Inject;

public final class ImageResolutionProcessor {

    /**
     * The crop width window is exclusive at both ends: 350 < width < 600.
     */
    private static final int FRAME_MAX_WIDTH_THRESHOLD = 600;
    private static final int FRAME_MIN_WIDTH_THRESHOLD = 350;
    /**
     * The content-percent window is also exclusive: only values strictly between 25 and 90 take
     * the scaled-crop path.
     */
    private static final int FRAME_1080_MIN_CONTENT_THRESHOLD = 25;
    private static final int FRAME_1080_MAX_CONTENT_THRESHOLD = 90;
    private static final double DESIRED_WIDTH = 600.0;

    private final EdgeDetectionRepository edgeDetectionRepository;

    @Inject public ImageResolutionProcessor(@NonNull final EdgeDetectionRepository edgeDetectionRepository) {
        this.edgeDetectionRepository = edgeDetectionRepository;
    }

    public ImageResolutionProcessor(@NonNull final Sdk sdk) {
        this(new EdgeDetectionRepository(sdk));
    }

    /**
     * Edge coordinates are treated as if measured on a 720-wide frame and are multiplied by scale
     * to reach this bitmap. Example: a 1080-wide frame gives scale 1.5, so an edge at x 100 and
     * width 400 becomes a crop from x 150 that is 600 wide. That is not below 600, so it is
     * rescaled by 600/600, which leaves it at the same size.
     */
    private Bitmap process1080pImage(@NonNull final Bitmap bitmap) {
        final EdgeDetection edgeDetection = edgeDetectionRepository.detectEdges(bitmap);
        final boolean edgesDetected = edgeDetection != null;
        // Floating-point division: the scale may be fractional
        double scale = bitmap.getWidth() / 720.0;
        // If the content percent is not positive, the uncropped frame is kept even when edges were
        // found.
        if (edgesDetected && edgeDetection.contentPercent > 0.0f) {
            if (edgeDetection.contentPercent < FRAME_1080_MAX_CONTENT_THRESHOLD && edgeDetection.contentPercent > FRAME_1080_MIN_CONTENT_THRESHOLD) {
                final Bitmap cropped = Bitmap.createBitmap(bitmap, (int) (edgeDetection.x * scale), 0, (int) (edgeDetection.width * scale), bitmap.getHeight());
                final int cropWidth = cropped.getWidth();
                // A crop already inside the width window is returned without resampling.
                if (cropWidth > FRAME_MIN_WIDTH_THRESHOLD && cropWidth < FRAME_MAX_WIDTH_THRESHOLD) {
                    return cropped;
                }
                // Example: a 900-wide crop gives scale 2/3, so the crop is scaled down to 600 wide.
                scale = DESIRED_WIDTH / cropWidth;
                // Both dimensions use the same factor, so the aspect ratio is kept; filter false
                // skips bilinear filtering.
                return Bitmap.createScaledBitmap(cropped, (int) (cropped.getWidth() * scale), (int) (cropped.getHeight() * scale), false);
            } else {
                // Crop to original EdgeDetection.width
                return Bitmap.createBitmap(bitmap, (int) edgeDetection.x, 0, (int) edgeDetection.width, bitmap.getHeight());
            }
        }

        // If the above conditions are not met, return the original uncropped image.
        return bitmap;
    }

    /**
     * The 720 path has no content-percent check and no scaling; the edge coordinates are used
     * directly as pixels.
     */
    private Bitmap process720pImage(@NonNull final Bitmap bitmap) {
        final EdgeDetection edgeDetection = edgeDetectionRepository.detectEdges(bitmap);
        final boolean edgesDetected = edgeDetection != null;

        if (edgesDetected) {
            // Bitmap.createBitmap throws IllegalArgumentException if x plus width goes past the
            // bitmap width.
            return Bitmap.createBitmap(bitmap, (int)edgeDetection.x, 0, (int)edgeDetection.width, bitmap.getHeight());
        }

        // If edge detection fails, return the original uncropped image.
        return bitmap;
    }

    /**
     * Edge detection runs synchronously on the calling thread, so callers must stay off the main
     * thread.
     */
    @WorkerThread public Bitmap processImage(@NonNull final Bitmap bitmap) {
        final ImageResolution imageResolution = ImageResolution.determineImageResolution(bitmap);
        switch (imageResolution) {
            case RESOLUTION_720:
                return process720pImage(bitmap);
            case RESOLUTION_1080:
                return process1080pImage(bitmap);
        }
        return bitmap;
    }
}

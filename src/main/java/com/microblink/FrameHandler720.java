package com.microblink;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.internal.EdgeDetectionProcessor;
import com.microblink.internal.EdgeDetectionRepository;
import com.microblink.internal.Sdk;

import androidx.annotation.Nullable;

import javax.inject.Inject;

/**
 * This class implements {@link FrameHandler} and crops the frame to the detected edges.
 *
 * <p> For each frame the following actions will be performed:
 * <ol>
 *     <li>Blur score of the frame is checked against {@link EdgeDetectionProcessor#minimumEdgeBlurScore()};
 *     if it is not higher, the frame is returned unprocessed</li>
 *     <li>Frame counter {@link EdgeDetectionProcessor#incrementFrameCount()} is incremented</li>
 *     <li>{@link EdgeDetectionProcessor#shouldRunEdgeDetection()} is checked whether it is time to run edge detection</li>
 *     <li>{@link EdgeDetectionRepository#detectEdges(android.graphics.Bitmap)} is called and if it returns a detection,
 *     the listener is notified of the processed result and the frame is cropped to the detection area</li>
 * </ol>
 */
final class FrameHandler720 implements FrameHandler {

    private final EdgeDetectionProcessor processor;
    private final CameraDataListener listener;
    private final EdgeDetectionRepository repository;

    @Inject
    public FrameHandler720(final EdgeDetectionProcessor processor, final CameraDataListener listener, final EdgeDetectionRepository repository) {
        this.processor = processor;
        this.listener = listener;
        this.repository = repository;
    }

    @NonNull
    @Override
    public CameraFrameResult processImage(@NonNull CameraFrameResult result) {
        // The frame counter advances only for frames that pass the blur check, so blurry frames do
        // not count toward the edge detection schedule.
        if (processor != null && result.blurScore() > processor.minimumEdgeBlurScore()) {
            processor.incrementFrameCount();
            if (processor.shouldRunEdgeDetection()) {
                Bitmap bitmap = result.bitmap();
                EdgeDetection edgeDetectionResult = repository.detectEdges(bitmap);
                // Unlike the 1080 handler, any non-null detection is used, even one with zero
                // content.
                if (edgeDetectionResult != null) {
                    // notify the listener about the new detection
                    EdgeDetectionResult detectionResult = processor.process(edgeDetectionResult, bitmap.getWidth(), bitmap.getHeight());
                    if (listener != null) {
                        listener.onEdgeDetectionResults(detectionResult);
                    }

                    // Crops full height at the detection's x and width, truncated to int. The
                    // detection is assumed to lie within the bitmap, since createBitmap throws
                    // otherwise.
                    bitmap = Bitmap.createBitmap(bitmap, (int) edgeDetectionResult.x, 0, (int) edgeDetectionResult.width, bitmap.getHeight());
                    result.bitmap(bitmap);
                    result.edgeDetection(edgeDetectionResult);
                }
            }
        }

        return result;
    }

    public FrameHandler720(@NonNull final Sdk sdk,
                           @Nullable final EdgeDetectionProcessor processor,
                           @NonNull final CameraDataListener listener) {
        this(processor, listener, new EdgeDetectionRepository(sdk));
    }
}

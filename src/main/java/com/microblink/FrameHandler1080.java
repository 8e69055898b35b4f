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
 *     <li>{@link EdgeDetectionProcessor#shouldRunEdgeDetection()} is checked whether it is time to run edge detection</li>
 *     <li>{@link EdgeDetectionRepository#detectEdges(android.graphics.Bitmap)} is called and if it returns a detection
 *     with content, the listener is notified of the processed result and the frame is cropped to the detection area.
 *     When the content covers between 25 and 90 percent, the 1080p frame is cropped instead.</li>
 * </ol>
 */
final class FrameHandler1080 implements FrameHandler {

    private static final double DESIRED_WIDTH = 600;
    private static final int FRAME_MIN_WIDTH_THRESHOLD = 350;
    private static final int FRAME_MAX_WIDTH_THRESHOLD = 600;
    private static final int FRAME_1080_MIN_CONTENT_THRESHOLD = 25;
    private static final int FRAME_1080_MAX_CONTENT_THRESHOLD = 90;

    /**
     * Edge detection repository instance.
     */
    private final EdgeDetectionRepository repository;

    /**
     * Processor instance that performs edge detection.
     */
    private final EdgeDetectionProcessor processor;

    /**
     * Listener notified of edge detection results.
     */
    private final CameraDataListener listener;

    /**
     * Multiplier applied to detection coordinates to map them from the processed bitmap onto the
     * 1080p frame.
     */
    private final double ratio;

    /**
     * Required dependency injection for the class.
     *
     * @param repository repository instance.
     * @param processor  processor that performs edge detection.
     * @param listener   instance that listens for edge detection results.
     * @param ratio      scale between the 1080p frame and the processed bitmap.
     */
    @Inject
    public FrameHandler1080(@NonNull final EdgeDetectionRepository repository,
                            @Nullable final EdgeDetectionProcessor processor,
                            @NonNull final CameraDataListener listener,
                            final double ratio) {
        this.repository = repository;
        this.processor = processor;
        this.listener = listener;
        this.ratio = ratio;
    }

    @NonNull
    @Override
    public CameraFrameResult processImage(@NonNull CameraFrameResult result) {
        // Short-circuit order matters: shouldRunEdgeDetection is only consulted for non-null
        // processors and frames whose blur score is strictly above the minimum.
        if (processor != null
                && result.blurScore() > processor.minimumEdgeBlurScore()
                && processor.shouldRunEdgeDetection()) {
            Bitmap bitmap = result.bitmap();
            EdgeDetection edgeDetectionResult = repository.detectEdges(bitmap);
            // A detection with zero or negative content is ignored, so the frame and its edge data
            // stay unchanged.
            if (edgeDetectionResult != null && edgeDetectionResult.contentPercent > 0) {
                // notify the listener about the new detection
                EdgeDetectionResult detectionResult = processor.process(edgeDetectionResult, bitmap.getWidth(), bitmap.getHeight());
                if (listener != null) {
                    listener.onEdgeDetectionResults(detectionResult);
                }
                Bitmap cropped;
                /*
                 * when the content covers part of the frame,
                 * crop the 1080p frame scaled by the ratio.
                 */
                final float fullWidth = 90;
                final float minWidth = 25;
                // Both bounds are exclusive: exactly 25 or 90 percent takes the else branch and
                // crops the processed bitmap instead of the 1080p frame.
                if (edgeDetectionResult.contentPercent < fullWidth
                        && edgeDetectionResult.contentPercent > minWidth) {
                    final Bitmap originalBitmap = result.frame1080p();
                    // x and width are scaled into 1080p coordinates by ratio, and the height spans
                    // the full 1080p frame. For example, x=100 and
                    // width=300 with ratio 1.8 crop from x=180 with width 540.
                    cropped = Bitmap.createBitmap(originalBitmap,
                            (int) (edgeDetectionResult.x * ratio),
                            0,
                            (int) (edgeDetectionResult.width * ratio),
                            originalBitmap.getHeight());
                    final int croppedWidth = cropped.getWidth();
                    // Widths of 350 or less, or 600 or more, trigger a rescale of the crop.
                    // scaleRatio is 600/croppedWidth, so a 700 px crop is scaled by about 0.857.
                    if (croppedWidth <= 350 || croppedWidth >= 600) {
                        final double scaleRatio = 600D / croppedWidth;
                        cropped = Bitmap.createScaledBitmap(cropped,
                                (int) (cropped.getWidth() * scaleRatio),
                                (int) (cropped.getHeight() * scaleRatio),
                                false);
                    }
                } else {
                    cropped = Bitmap.createBitmap(bitmap, (int) edgeDetectionResult.x, 0, (int) edgeDetectionResult.width, bitmap.getHeight());
                }

                // The cropped bitmap replaces the frame's bitmap and the raw detection is
                // attached; the listener already received the processed form before this.
                result.bitmap(cropped);
                result.edgeDetection(edgeDetectionResult);
            }
        }

        return result;
    }

    public FrameHandler1080(@NonNull final Sdk sdk,
                            @Nullable final EdgeDetectionProcessor processor,
                            @NonNull final CameraDataListener listener,
                            final double ratio) {
        this(new EdgeDetectionRepository(sdk), processor, listener, ratio);
    }
}

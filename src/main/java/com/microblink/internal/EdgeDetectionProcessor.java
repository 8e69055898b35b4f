package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.EdgeDetection;
import com.microblink.EdgeDetectionConfiguration;
import com.microblink.EdgeDetectionResult;
import com.microblink.EdgeDetectionState;

import java.util.Objects;

/**
 * Decides on which frames edge detection runs (every Nth frame, until enough consecutive frames
 * had their content above the threshold) and turns detections into results with their state.
 */
public final class EdgeDetectionProcessor {

    @NonNull
    private final EdgeDetectionConfiguration configuration;

    private int frameCount = 0;
    private int aboveThresholdCount = 0;
    private int belowThresholdCount = 0;

    public EdgeDetectionProcessor(@NonNull EdgeDetectionConfiguration configuration) {
        this.configuration = Objects.requireNonNull(configuration);
    }

    /**
     * Frames with a blur score not above this are not used for edge detection.
     */
    public int minimumEdgeBlurScore() {
        return configuration.minimumBlurScore();
    }

    public synchronized void incrementFrameCount() {
        frameCount++;
    }

    /**
     * True on every frameFrequency-th counted frame; with beginEdgesImmediately also on the first.
     */
    public synchronized boolean isNthFrame() {
        if (configuration.beginEdgesImmediately() && frameCount <= 1) {
            return true;
        }
        final int frequency = Math.max(1, configuration.frameFrequency());
        return frameCount > 0 && frameCount % frequency == 0;
    }

    /**
     * True once enough consecutive detections had their content above the threshold.
     */
    public synchronized boolean aboveThresholdCountAtLimit() {
        return aboveThresholdCount >= configuration.framesAboveThresholdLimit();
    }

    public boolean shouldRunEdgeDetection() {
        return !aboveThresholdCountAtLimit() && isNthFrame();
    }

    @NonNull
    public synchronized EdgeDetectionResult process(@NonNull EdgeDetection detection, int imageWidth, int imageHeight) {
        final int state;
        if (!detection.noEdgesFound && detection.contentPercent >= configuration.edgeContentThreshold()) {
            aboveThresholdCount++;
            belowThresholdCount = 0;
            state = aboveThresholdCount >= configuration.framesAboveThresholdLimit()
                    ? EdgeDetectionState.CONSECUTIVE_ABOVE_THRESHOLD_LIMIT_REACHED
                    : EdgeDetectionState.ABOVE_THRESHOLD;
        } else {
            belowThresholdCount++;
            aboveThresholdCount = 0;
            state = belowThresholdCount >= configuration.framesWithNoEdgesLimit()
                    ? EdgeDetectionState.CONSECUTIVE_BELOW_THRESHOLD_LIMIT_REACHED
                    : EdgeDetectionState.BELOW_THRESHOLD;
        }
        return new EdgeDetectionResult(
                new EdgeDetectionState(state),
                detection.rectangle(),
                detection.rectangleAsPercentange(imageWidth, imageHeight),
                detection.contentPercent,
                detection.foundTopEdge,
                detection.foundBottomEdge);
    }
}

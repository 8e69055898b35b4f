package com.microblink;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Immutable edge detection settings, built through Builder or read back from a parcel.
 */
public final class EdgeDetectionConfiguration implements Parcelable {

    /**
     * The creator of this class that reads an instance of EdgeDetectionConfiguration from a received parcel.
     */
    public static final Parcelable.Creator<EdgeDetectionConfiguration> CREATOR = new Parcelable.Creator<EdgeDetectionConfiguration>() {
        @Override
        public EdgeDetectionConfiguration createFromParcel(final Parcel in) {
            return new EdgeDetectionConfiguration(in);
        }

        @Override
        public EdgeDetectionConfiguration[] newArray(final int size) {
            return new EdgeDetectionConfiguration[size];
        }
    };

    private final boolean beginEdgesImmediately;

    private final float edgeContentThreshold;

    private final int frameFrequency;

    private final int framesAboveThresholdLimit;

    private final int framesWithNoEdgesThreshold;

    private final int minimumBlurScore;

    /**
     * Reads fields in the same order writeToParcel writes them; changing either side alone
     * corrupts every later field.
     */
    public EdgeDetectionConfiguration(@NonNull Parcel in) {
        frameFrequency = in.readInt();
        edgeContentThreshold = in.readFloat();
        framesWithNoEdgesThreshold = in.readInt();
        framesAboveThresholdLimit = in.readInt();
        minimumBlurScore = in.readInt();
        // A single byte holds the boolean; any nonzero value reads as true.
        beginEdgesImmediately = in.readByte() != 0;
    }

    /**
     * Creates and returns a new builder class of the configuration parameters.
     *
     * @return the builder of the configuration.
     */
    public static @NonNull
    Builder newBuilder() {
        return new Builder();
    }

    /**
     * The beginEdgesImmediately boolean value to start the edge detection.
     *
     * @return beginEdgesImmediately.
     */
    public boolean beginEdgesImmediately() {
        return beginEdgesImmediately;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The edge content threshold to filter.
     *
     * @return edge content threshold.
     */
    public float edgeContentThreshold() {
        return edgeContentThreshold;
    }

    /**
     * The edge detection frame frequency to filter.
     *
     * @return frame frequency for edge detection.
     */
    public int frameFrequency() {
        return frameFrequency;
    }

    /**
     * The frames above threshold limit to filter.
     *
     * @return frames above threshold limit.
     */
    public int framesAboveThresholdLimit() {
        return framesAboveThresholdLimit;
    }

    /**
     * The frames without edges threshold to filter.
     *
     * @return frames without edges threshold.
     */
    public int framesWithNoEdgesLimit() {
        return framesWithNoEdgesThreshold;
    }

    /**
     * The minimum blur score to filter.
     *
     * @return minimum blur score.
     */
    public int minimumBlurScore() {
        return minimumBlurScore;
    }

    @Override
    public @NonNull
    String toString() {
        return "EdgeDetectionConfiguration{" +
                "frameFrequency=" + frameFrequency +
                ", edgeContentThreshold=" + edgeContentThreshold +
                ", framesWithNoEdgesThreshold=" + framesWithNoEdgesThreshold +
                ", framesAboveThresholdLimit=" + framesAboveThresholdLimit +
                ", minimumBlurScore=" + minimumBlurScore +
                ", beginEdgesImmediately=" + beginEdgesImmediately +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // The order here must stay in step with the parcel constructor above.
        out.writeInt(frameFrequency);
        out.writeFloat(edgeContentThreshold);
        out.writeInt(framesWithNoEdgesThreshold);
        out.writeInt(framesAboveThresholdLimit);
        out.writeInt(minimumBlurScore);
        out.writeByte(beginEdgesImmediately ? (byte) 1 : 0);
    }

    /**
     * Copies the builder's values, so later builder changes do not affect this instance.
     */
    public EdgeDetectionConfiguration(@NonNull Builder builder) {
        frameFrequency = builder.frameFrequency;
        edgeContentThreshold = builder.edgeContentThreshold;
        framesWithNoEdgesThreshold = builder.framesWithNoEdgesThreshold;
        framesAboveThresholdLimit = builder.framesAboveThresholdLimit;
        minimumBlurScore = builder.minimumBlurScore;
        beginEdgesImmediately = builder.beginEdgesImmediately;
    }

    /**
     * Defaults are used for any setter not called: threshold 80, frequency 6, above-threshold
     * limit 2, no-edges threshold 10, blur score 40, and edges not started immediately.
     */
    public static final class Builder {

        /**
         * Setters do no range checking, so zero or negative values are stored as given.
         */
        private boolean beginEdgesImmediately = false;

        private float edgeContentThreshold = 80f;

        private int frameFrequency = 6;

        private int framesAboveThresholdLimit = 2;

        private int framesWithNoEdgesThreshold = 10;

        private int minimumBlurScore = 40;

        /**
         * Sets the flag if we should start detecting edges immediately.
         *
         * @param beginEdgesImmediately
         */
        public @NonNull
        Builder beginEdgesImmediately(boolean beginEdgesImmediately) {
            this.beginEdgesImmediately = beginEdgesImmediately;
            return this;
        }

        /**
         * Creates a configuration instance and returns it, using this builder.
         *
         * @return configuration instance
         */
        public @NonNull
        EdgeDetectionConfiguration build() {
            // Each call makes a new configuration, so one builder can produce several instances.
            return new EdgeDetectionConfiguration(this);
        }

        /**
         * Threshold for the percent of edge content to filter.
         *
         * @param edgeContentThreshold
         * @return the builder instance.
         */
        public @NonNull
        Builder edgeContentThreshold(float edgeContentThreshold) {
            this.edgeContentThreshold = edgeContentThreshold;
            return this;
        }

        /**
         * Sets how frequently should we process the edge detection on incoming frames from the device camera.
         *
         * @param frameFrequency the frame frequency for the processing.
         * @return the builder instance.
         */
        public @NonNull
        Builder frameFrequency(int frameFrequency) {
            this.frameFrequency = frameFrequency;
            return this;
        }

        /**
         * Sets the frames above threshold limit.
         *
         * @param framesAboveThresholdLimit the frames above threshold limit.
         * @return builder instance.
         */
        public @NonNull
        Builder framesAboveThresholdLimit(int framesAboveThresholdLimit) {
            this.framesAboveThresholdLimit = framesAboveThresholdLimit;
            return this;
        }

        /**
         * Sets the frames without edges threshold.
         *
         * @param framesWithNoEdgesThreshold the frames without edges threshold
         * @return the builder instance.
         */
        public @NonNull
        Builder framesWithNoEdgesThreshold(int framesWithNoEdgesThreshold) {
            this.framesWithNoEdgesThreshold = framesWithNoEdgesThreshold;
            return this;
        }

        /**
         * The minimum blur score.
         *
         * @param minimumBlurScore the minimum blur score.
         * @return the builder instance.
         */
        public @NonNull
        Builder minimumBlurScore(int minimumBlurScore) {
            this.minimumBlurScore = minimumBlurScore;
            return this;
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "frameFrequency=" + frameFrequency +
                    ", edgeContentThreshold=" + edgeContentThreshold +
                    ", framesWithNoEdgesThreshold=" + framesWithNoEdgesThreshold +
                    ", framesAboveThresholdLimit=" + framesAboveThresholdLimit +
                    ", minimumBlurScore=" + minimumBlurScore +
                    ", beginEdgesImmediately=" + beginEdgesImmediately +
                    '}';
        }
    }
}

/*
 * Holder for one camera frame that implements BitmapResult: it keeps the bitmap, blur score,
 * orientation, frame id, an optional edge detection and an optional frame1080p bitmap. Timing is
 * delegated to a StatsResults object, so start and stop mark its start and end, and duration reads
 * it back. The bitmap and the edge detection can be replaced after construction, and the other
 * values stay fixed.
 */
package com.microblink;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.core.internal.DateUtils;

import androidx.annotation.Nullable;

import java.security.SecureRandom;

public final class CameraFrameResult implements BitmapResult {
    private final int blurScore;
    @NonNull
    private Bitmap bitmap;
    private final long creationTimeStamp;
    @Nullable
    private EdgeDetection edgeDetection;
    private final CameraOrientation orientation;
    @Nullable
    private Bitmap frame1080p;
    private final long frameId;
    private final StatsResults stats;

    public CameraFrameResult(@NonNull Bitmap bitmap, @NonNull CameraOrientation orientation) {
        // A frame built without a blur score gets -1, a fresh timing object, and a random frame id
        // from SecureRandom that can be negative.
        this(-1, bitmap, orientation, StatsResults.create(), new SecureRandom().nextLong(), null, null);
    }

    public CameraFrameResult(int blurScore, @NonNull Bitmap bitmap, @NonNull CameraOrientation orientation, @NonNull StatsResults stats, long frameId) {
        this(blurScore, bitmap, orientation, stats, frameId, null, null);
    }

    public CameraFrameResult(int blurScore, @NonNull Bitmap bitmap, @NonNull CameraOrientation orientation, @NonNull StatsResults stats, long frameId, @Nullable EdgeDetection edgeDetection, @Nullable Bitmap frame1080p) {
        this.blurScore = blurScore;
        this.bitmap = bitmap;
        this.orientation = orientation;
        this.stats = stats;
        this.frameId = frameId;
        this.edgeDetection = edgeDetection;
        // The timestamp records when this object was built, in milliseconds.
        this.creationTimeStamp = DateUtils.nowInMilliseconds();
        this.frame1080p = frame1080p;
    }

    @Override
    @NonNull
    public Bitmap bitmap() {
        return this.bitmap;
    }

    @Override
    public int blurScore() {
        return this.blurScore;
    }

    @Override
    public long creationDateTime() {
        return this.creationTimeStamp;
    }

    @Override
    public long duration() {
        // Reads the shared stats object, so callers that hold it through stats() see and change
        // the same timing.
        return this.stats.duration();
    }

    @Override
    @Nullable
    public EdgeDetection edgeDetection() {
        return this.edgeDetection;
    }

    @Nullable
    public Bitmap frame1080p() {
        return this.frame1080p;
    }

    @Override
    public long frameId() {
        return this.frameId;
    }

    @Override
    @NonNull
    public CameraOrientation orientation() {
        return this.orientation;
    }

    @Override
    public void start() {
        this.stats.start();
    }

    @NonNull
    public StatsResults stats() {
        return this.stats;
    }

    @Override
    public void stop() {
        this.stats.end();
    }

    @Override
    public String toString() {
        return "CameraFrameResult{creationTimeStamp=" + this.creationTimeStamp + ", blurScore=" + this.blurScore + ", stats=" + this.stats + ", frameId=" + this.frameId + ", orientation=" + this.orientation + ", frame1080p=" + this.frame1080p + ", edgeDetection=" + this.edgeDetection + '}';
    }

    /**
     * Replaces the bitmap in place; BitmapResult has no such setter, so only holders of the
     * concrete type can swap it.
     */
    public void bitmap(@NonNull Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void edgeDetection(@NonNull EdgeDetection edgeDetection) {
        this.edgeDetection = edgeDetection;
    }
}

package com.microblink;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.microblink.core.Timberland;

/** Container for the result of taking a single shot image. */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class TakePictureResult implements BitmapResult {

    private boolean blurry;

    private boolean receipt;

    private boolean screen;

    private final @NonNull CameraFrameResult result;

    // Captured once at construction, so later changes to the wrapped result's creation time are
    // not reflected here.
    private final long creationDateTime;

    // The receipt, screen and blurry hints all start false until their setters are called.
    public TakePictureResult(@NonNull CameraFrameResult result) {
        this.result = result;
        this.creationDateTime = result.creationDateTime();
    }

    public @NonNull CameraFrameResult cameraResults() {
        return result;
    }

    /** The bitmap of the scanned document. */
    @Override
    public @NonNull Bitmap bitmap() {
        return result.bitmap();
    }

    /** The 1080p frame if present, otherwise the bitmap of the scanned document. */
    public @NonNull Bitmap high() {
        // Falls back to bitmap() when no 1080p frame exists, so callers always get a bitmap
        // without a null check.
        return result.frame1080p() != null ? result.frame1080p(): result.bitmap();
    }

    /** The orientation of the scanned document. */
    @Override
    public @NonNull CameraOrientation orientation() {
        return result.orientation();
    }

    /** The id of the frame. */
    @Override
    public long frameId() {
        return result.frameId();
    }

    /** The blur score of the scanned document. */
    @Override
    public int blurScore() {
        return result.blurScore();
    }

    /** The detected edge corners of the scanned document. */
    @Override
    public @Nullable EdgeDetection edgeDetection() {
        return result.edgeDetection();
    }

    /** Sets the edge corners of the document. */
    @Override
    public void edgeDetection(@NonNull EdgeDetection edgeDetection) {
        // Failures while updating the wrapped result are logged and swallowed, so a caller never
        // sees an exception and cannot tell the edges were not stored.
        try {
            result.edgeDetection(edgeDetection);
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    /** The time when this result was created. */
    @Override
    public long creationDateTime() {
        return creationDateTime;
    }

    /** The time to create this result. */
    @Override
    public long duration() {
        return result.duration();
    }

    /** Start the timer. */
    @Override
    public void start() {
        // Any failure starting the stats timer is only logged, so capture continues even when
        // timing is unavailable.
        try {
            result.stats().start();
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    /** Stop the timer. */
    @Override
    public void stop() {
        // As with start(), a failure ending the timer is logged and swallowed, which can leave
        // duration() without a completed measurement.
        try {
            result.stats().end();
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    /** Set the results to be or not to be a receipt. */
    public void receipt(boolean receipt) {
        this.receipt = receipt;
    }

    /**
     * Hints if the document is a receipt?
     */
    public boolean receipt() {
        return receipt;
    }

    /** Set the results to be or not to be a screen. */
    public void screen(boolean screen) {
        this.screen = screen;
    }

    /**
     * Hints if the photo is a screen photo?
     */
    public boolean screen() {
        return screen;
    }

    /** Set the results to be or not to be blurry. */
    public void blurry(boolean blurry) {
        this.blurry = blurry;
    }

    /**
     * Hints if the document is blurry?
     */
    public boolean blurry() {
        return blurry;
    }

    @Override
    public String toString() {
        // Includes the wrapped result's own string form, so the output is only as detailed as that
        // class's toString.
        return "TakePictureResult{" +
                "result=" + result +
                ", creationDateTime=" + creationDateTime +
                ", receipt=" + receipt +
                ", blurry=" + blurry +
                ", screen=" + screen +
                '}';
    }

}

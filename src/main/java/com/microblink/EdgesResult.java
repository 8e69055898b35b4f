/*
 * Immutable result that pairs the camera bitmap with its EdgeDetection and StatsResults. Equality
 * and hashing cover all three fields and tolerate nulls, even though the constructor marks each
 * field non-null.
 */
package com.microblink;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public final class EdgesResult implements RecognizerResult {

    private final Bitmap bitmap;

    private final EdgeDetection detection;

    private final StatsResults statsResults;

    public EdgesResult(@NonNull Bitmap bitmap,
                       @NonNull EdgeDetection detection,
                       @NonNull StatsResults statsResults) {
        this.bitmap = bitmap;
        this.detection = detection;
        this.statsResults = statsResults;
    }

    /**
     * The bitmap from the camera frame after the edge detection execution.
     *
     * @return the bitmap.
     */
    public @NonNull
    Bitmap bitmap() {
        return bitmap;
    }

    /**
     * The {@link EdgeDetection} model object with edges and the content percent detected.
     *
     * @return the edge detection model object.
     */
    public @NonNull
    EdgeDetection detection() {
        return detection;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o) return false;
        if (getClass() != o.getClass()) return false;

        EdgesResult that = (EdgesResult) o;

        if (bitmap != null ? !bitmap.equals(that.bitmap) : that.bitmap != null) return false;
        // EdgeDetection defines no equals, so detections compare by reference. Two results holding
        // separately built detections with identical values are therefore not equal.
        if (detection != null ? !detection.equals(that.detection) : that.detection != null)
            return false;
        return statsResults != null ? statsResults.equals(that.statsResults) : that.statsResults == null;
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes with the usual 31 multiplier, and a null field
        // contributes 0. With hashes b, d and s the result is (31*b + d)*31 + s, which stays
        // consistent with equals.
        int result = bitmap != null ? bitmap.hashCode() : 0;
        result = 31 * result + (detection != null ? detection.hashCode() : 0);
        result = 31 * result + (statsResults != null ? statsResults.hashCode() : 0);
        return result;
    }

    /**
     * The stats results.
     *
     * @return the stats results.
     */
    public @NonNull
    StatsResults stats() {
        return statsResults;
    }

    @Override
    public @NonNull String toString() {
        return "EdgeResult{" +
                "resultBitmap=" + bitmap +
                ", edgeDetection=" + detection +
                ", statsResults=" + statsResults +
                '}';
    }
}

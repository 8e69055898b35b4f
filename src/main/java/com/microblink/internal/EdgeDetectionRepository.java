package com.microblink.internal;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.EdgeDetection;
import com.microblink.EdgesResult;
import com.microblink.StatsResults;
import com.microblink.core.Timberland;

import java.util.Objects;

/**
 * Runs the recognizer's edge detection on frames.
 */
public final class EdgeDetectionRepository {

    @NonNull
    private final Sdk sdk;

    public EdgeDetectionRepository(@NonNull Sdk sdk) {
        this.sdk = Objects.requireNonNull(sdk);
    }

    /**
     * @return the detected edges, or null when the recognizer found none or failed.
     */
    @Nullable
    public EdgeDetection detectEdges(@NonNull Bitmap bitmap) {
        try {
            return sdk.detectEdges(bitmap);
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    /**
     * Detects the edges and crops the bitmap to the detected content across its full height.
     *
     * @return the cropped bitmap with its detection and timing, or null when no edges were found.
     */
    @Nullable
    public EdgesResult findEdges(@NonNull Bitmap bitmap) {
        final StatsResults stats = StatsResults.create();
        stats.start();
        final EdgeDetection detection = detectEdges(bitmap);
        if (detection == null || detection.noEdgesFound) {
            stats.end();
            return null;
        }
        Bitmap cropped = bitmap;
        try {
            final int x = Math.max(0, (int) detection.x);
            final int width = Math.min(bitmap.getWidth() - x, (int) detection.width);
            if (width > 0 && (x > 0 || width < bitmap.getWidth())) {
                cropped = Bitmap.createBitmap(bitmap, x, 0, width, bitmap.getHeight());
            }
        } catch (Exception e) {
            Timberland.e(e);
            cropped = bitmap;
        }
        stats.end();
        return new EdgesResult(cropped, detection, stats);
    }
}

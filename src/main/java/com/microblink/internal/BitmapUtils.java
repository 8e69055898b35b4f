/*
 * Static helpers for Android bitmaps: export raw pixels or compressed bytes, copy, scale toward a
 * 600-pixel width, decode files, rotate by camera orientation, and recycle with guards. The
 * decode, rotation and recycle helpers catch exceptions and log them through Timberland. They then
 * fall back to the input bitmap or to null, so ordinary exceptions do not reach callers. The
 * rotating methods build a new bitmap and never recycle the source; releasing it is left to the
 * caller.
 */
package com.microblink.internal;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.microblink.CameraOrientation;
import com.microblink.core.Timberland;
import com.microblink.core.internal.IOUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Static utility methods for handling common operations with Android bitmaps.
 */
@Instrumented
public final class BitmapUtils {

    public static final int DEFAULT_RESOLUTION = 720;
    private static final int MIN_HIGH_RESOLUTION_WIDTH = 720;
    private static final int MAX_HIGH_RESOLUTION_WIDTH = 1080;

    private BitmapUtils() {

    }

    public static byte[] bytes(@NonNull Bitmap bitmap) {
        // Copies raw, uncompressed pixels. The buffer is sized by getByteCount so
        // copyPixelsToBuffer fits exactly, and array() returns the whole backing array whatever
        // the buffer position.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        ((Buffer) buffer).rewind();
        return buffer.array();
    }

    public static byte[] bytes(@NonNull Bitmap bitmap, @NonNull Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            // Encodes into memory. The quality value goes straight to Bitmap.compress, which
            // ignores it for lossless formats such as PNG.
            bitmap.compress(compressFormat, quality, outputStream);
            return outputStream.toByteArray();
        } finally {
            // The return value is already computed before this runs, and a failure to close is
            // only logged, so the encoded bytes are still returned.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable t) {
                    Timberland.e(t);
                }
            }
        }
    }

    @NonNull
    public static Bitmap copy(@NonNull Bitmap bitmap, boolean isMutable) {
        // requireNonNull turns a null argument into an immediate NullPointerException; the copy
        // keeps the source's pixel config.
        return Objects.requireNonNull(bitmap).copy(bitmap.getConfig(), isMutable);
    }

    @NonNull
    public static Bitmap createScaledBitmap(@NonNull Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Widths outside 350–600 are rescaled to 600 wide with the aspect ratio kept. For example,
        // 1200×1600 gives factor 0.5 and 600×800, and 300×400 gives factor 2.0 and 600×800. Widths
        // in range return the same instance, not a copy. The int casts truncate, so 1000×1333
        // becomes 600×799.
        if (width > 600 || width < 350) {
            float scalingFactor = 600f / width;
            // Filtering is off, so resampling takes nearest pixels with no smoothing.
            return Bitmap.createScaledBitmap(bitmap, (int) (scalingFactor * width), (int) (scalingFactor * height), false);
        } else {
            return bitmap;
        }
    }

    @Nullable
    public static Bitmap decodeFile(@NonNull File file) {
        try {
            // A missing file returns null without any decode attempt; exceptions thrown while
            // decoding are logged and also return null.
            if (!IOUtils.exists(file)) {
                return null;
            }
            return BitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            Timberland.e(e);
            return null;
        }
    }

    /**
     * The lower bound is exclusive and the upper bound inclusive: 720 gives false, 721 and 1080
     * give true, and 1081 gives false.
     */
    public static boolean isHighResFrame(int width) {
        return MIN_HIGH_RESOLUTION_WIDTH < width && width <= MAX_HIGH_RESOLUTION_WIDTH;
    }

    /**
     * Rotate the bitmap by the frame degrees plus the rotation for the camera orientation
     *
     * @param bitmap         source bitmap to be modified
     * @param orientation    camera orientation
     * @param frameDegrees   frame rotation in degrees
     * @return rotated source bitmap
     */
    @NonNull
    public static Bitmap orientate(@NonNull Bitmap bitmap, @NonNull CameraOrientation orientation, int frameDegrees) {
        try {
            // A recycled bitmap cannot be read, so it is returned as is rather than passed to
            // createBitmap.
            if (!bitmap.isRecycled()) {
                Matrix matrix = new Matrix();
                // The rotation is frameDegrees plus an orientation offset: portrait and unknown
                // add 0, landscape left adds 90, upside down adds 180 and landscape right adds
                // 270. For example, 90 with landscape right gives 360.
                float rotation = frameDegrees;
                switch (orientation) {
                    case ORIENTATION_PORTRAIT:
                        rotation = frameDegrees;
                        break;
                    case ORIENTATION_PORTRAIT_UPSIDE_DOWN:
                        rotation += 180.f;
                        break;
                    case ORIENTATION_LANDSCAPE_LEFT:
                        rotation += 90.f;
                        break;
                    case ORIENTATION_LANDSCAPE_RIGHT:
                        rotation += 270.f;
                        break;
                    case ORIENTATION_UNKNOWN:
                        break;
                }
                matrix.postRotate(rotation);

                // Builds a new bitmap from the full source with the rotation and filtering
                // applied; a total rotation of 90 or 270 swaps width and height.
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else {
                return bitmap;
            }
        } catch (Exception e) {
            Timberland.e(e);
            return bitmap;
        }
    }

    public static void recycle(@Nullable Bitmap bitmap) {
        try {
            // Skipping null and already recycled bitmaps lets the method be called repeatedly on
            // the same bitmap; any exception is logged instead of thrown.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    @NonNull
    public static Bitmap rotate90(@NonNull Bitmap bitmap) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(90.f);
            // Rotates the whole image by a fixed 90 degrees, which swaps width and height; on an
            // exception the unrotated source is returned.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            Timberland.e(e);
            return bitmap;
        }
    }

}

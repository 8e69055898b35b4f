package com.microblink;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.frame.ICameraFrame;
import com.microblink.core.Timberland;
import com.microblink.internal.BitmapUtils;
import com.microblink.internal.CameraUtil;
import com.microblink.internal.NativeLibraryLoader;
import com.microblink.internal.Rectangle;
import com.microblink.internal.Sdk;
import com.microblink.internal.SizeCompat;

/**
 * Reuses a single output bitmap across frames while the size stays the same. It is not thread-safe
 * because that field is shared.
 */
final class CameraFrameProcessor {
    private Bitmap bitmap;
    @NonNull
    private final Sdk sdk;

    static {
        // The native library must be loaded before any call into the sdk.
        NativeLibraryLoader.loadNativeLibrary();
    }

    public CameraFrameProcessor(@NonNull Sdk sdk) {
        this.sdk = sdk;
    }

    public CameraFrameResult processCameraFrame(@NonNull ICameraFrame frame, int deviceRotation) {
        int score;
        boolean result;
        StatsResults stats = StatsResults.create();
        stats.start();
        SizeCompat size = CameraUtil.calculateSizeOfFrame(frame);
        RectF visiblePart = frame.getVisiblePart();
        Rectangle absoluteScanRegion = CameraUtil.calculateAbsoluteRegionOfInterest(size, new Rectangle(visiblePart.left, visiblePart.top, visiblePart.width(), visiblePart.height()), CameraUtil.isYuvFrame(frame));
        Bitmap currentBitmap = this.bitmap;
        // The bitmap is rebuilt when the scan region size changes. It is sized to the scan region,
        // and the check compares against the scan region size.
        if (currentBitmap == null || currentBitmap.getWidth() != (int) absoluteScanRegion.getWidth() || currentBitmap.getHeight() != (int) absoluteScanRegion.getHeight()) {
            this.bitmap = Bitmap.createBitmap((int) absoluteScanRegion.getWidth(), (int) absoluteScanRegion.getHeight(), Bitmap.Config.ARGB_8888);
        }
        long cameraFrame = frame.getNativeCameraFrame();
        try {
            // A native failure counts the same as a false return: the frame is dropped and null is
            // returned.
            result = this.sdk.cameraFrame(cameraFrame, this.bitmap);
        } catch (Exception e) {
            Timberland.e(e);
            result = false;
        }
        if (!result) {
            Timberland.e("failed to processFrame camera frame");
            return null;
        }
        try {
            // A failed blur read falls back to a score of 0.
            score = this.sdk.blurScore(cameraFrame);
        } catch (Exception e) {
            Timberland.e(e);
            score = 0;
        }
        stats.end();
        // The oriented copy is returned; this.bitmap stays the scan region buffer for the next frame.
        Bitmap frameBitmap = BitmapUtils.orientate(this.bitmap, CameraOrientation.ORIENTATION_PORTRAIT, deviceRotation);
        // High-resolution frames keep the full bitmap aside and continue with a downscaled copy
        Bitmap bitmap1080p;
        if (BitmapUtils.isHighResFrame(frame.getHeight())) {
            bitmap1080p = frameBitmap;
            // Floating-point division keeps the fraction. For example, 1920 / 720.0
            // gives a scale of 2.67.
            double scale = frame.getWidth() / 720.0;
            frameBitmap = Bitmap.createScaledBitmap(frameBitmap, (int) (frameBitmap.getWidth() / scale), (int) (frameBitmap.getHeight() / scale), true);
        } else {
            bitmap1080p = null;
        }
        // No edge detection is attached yet; that field is set later.
        return new CameraFrameResult(score, frameBitmap, CameraUtil.orientation(frame.getOrientation()), stats, frame.getFrameID(), null, bitmap1080p);
    }
}

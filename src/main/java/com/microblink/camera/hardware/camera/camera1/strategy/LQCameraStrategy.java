package com.microblink.camera.hardware.camera.camera1.strategy;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.CameraType;
import com.microblink.camera.util.Log;
import com.microblink.util.DisplayUtils;

import androidx.annotation.Nullable;

/**
 * Strategy for low resolution cameras. Prefers preview sizes close to 800 x 480 pixels, with
 * aspect ratio closest to aspect ratio of view.
 */
public class LQCameraStrategy extends CameraStrategy {

    public LQCameraStrategy(@NonNull Camera camera, int cameraId, @NonNull Context context) {
        super(camera, cameraId, context);
    }

    @Override
    public double scorePreviewSize(Camera.Size previewSize, double previewViewAR, long previewViewPixels, CameraType cameraType) {
        // resolutions not supported for this camera type are never chosen
        if (!isResolutionSupported(previewSize, cameraType)) {
            // Scores are costs: lower is better, and infinity keeps a size from ever being chosen.
            return Double.POSITIVE_INFINITY;
        }

        double previewAR = (double) previewSize.width / previewSize.height;
        // For a 640 x 480 preview, a view ratio of 1.667 and 384000 view pixels, the score is
        // 0.333 * 2000 = 667 plus 0.2 * 1000 = 200, about 867; an exact 800 x 480 match scores 0.
        double previewAspectRatioDiffScore = Math.abs(previewAR - previewViewAR) * 2000;
        double previewPixelsCountDiffScore = Math.abs((double) previewSize.width * previewSize.height / previewViewPixels - 1) * 1000;
        return previewAspectRatioDiffScore + previewPixelsCountDiffScore;
    }

    @Nullable
    @Override
    public Camera.Size getOptimalPreviewSize(int previewAreaWidth, int previewAreaHeight, @NonNull CameraType cameraType) {
        if (mSupportedPreviewSizes == null) {
            return null;
        }

        // is there some specific preview size preference for the current device
        Camera.Size deviceSpecificSize = getDeviceSpecificOptimalPreviewSize(cameraType);
        // A device-specific size bypasses scoring entirely.
        if (deviceSpecificSize != null) {
            return deviceSpecificSize;
        }

        int previewAreaShortSide = previewAreaWidth;
        int previewAreaLongSide = previewAreaHeight;

        // ROTATION_90 and ROTATION_270 swap the sides; every other rotation keeps the width as
        // the short side.
        int displayRotation = DisplayUtils.getDisplayRotation();
        if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
            previewAreaShortSide = previewAreaHeight;
            previewAreaLongSide = previewAreaWidth;
        }


        double targetRatio = previewAreaShortSide / (double) previewAreaLongSide;
        // 800 x 480 = 384000 pixels.
        final long targetNumberOfPixels = 384000L;

        return calculateOptimalPreviewSize(mSupportedPreviewSizes, targetRatio, targetNumberOfPixels, cameraType);
    }

    @Override
    public void log() {
        Log.i(this, "Using LQ strategy");
    }

    @NonNull
    @Override
    public String toString() {
        return "LQ camera strategy";
    }
}

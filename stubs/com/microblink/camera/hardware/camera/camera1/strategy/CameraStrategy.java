package com.microblink.camera.hardware.camera.camera1.strategy;

import android.content.Context;
import android.hardware.Camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.camera.hardware.camera.CameraType;

import java.util.List;

/**
 * Stand-in for the camera library's Camera1 preview size strategy: subclasses score preview
 * sizes (lower is better) and this base picks the best scoring one.
 */
public abstract class CameraStrategy {

    @NonNull
    protected final Camera mCamera;
    protected final int mCameraId;
    @NonNull
    protected final Context mContext;
    @Nullable
    protected List<Camera.Size> mSupportedPreviewSizes;
    /** Preview sizes with fewer pixels than this are never chosen. */
    protected long mMinAllowedPixels = 0;

    public CameraStrategy(@NonNull Camera camera, int cameraId, @NonNull Context context) {
        mCamera = camera;
        mCameraId = cameraId;
        mContext = context;
        try {
            mSupportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
        } catch (RuntimeException e) {
            mSupportedPreviewSizes = null;
        }
    }

    public void setMinAllowedPixels(long minAllowedPixels) {
        mMinAllowedPixels = minAllowedPixels;
    }

    /**
     * @return the cost of the preview size: lower is better, infinity never chosen.
     */
    public abstract double scorePreviewSize(Camera.Size previewSize, double previewViewAR, long previewViewPixels, CameraType cameraType);

    @Nullable
    public abstract Camera.Size getOptimalPreviewSize(int previewAreaWidth, int previewAreaHeight, @NonNull CameraType cameraType);

    public abstract void log();

    protected boolean isResolutionSupported(@NonNull Camera.Size size, @NonNull CameraType cameraType) {
        return (long) size.width * size.height >= mMinAllowedPixels;
    }

    /**
     * No device needs a fixed preview size here.
     */
    @Nullable
    protected Camera.Size getDeviceSpecificOptimalPreviewSize(@NonNull CameraType cameraType) {
        return null;
    }

    @Nullable
    protected Camera.Size calculateOptimalPreviewSize(@NonNull List<Camera.Size> sizes, double targetRatio,
                                                      long targetNumberOfPixels, @NonNull CameraType cameraType) {
        Camera.Size best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        for (Camera.Size size : sizes) {
            // preview sizes are landscape, the target ratio is short side over long side
            double score = scorePreviewSize(size, 1.0 / targetRatio, targetNumberOfPixels, cameraType);
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }
}

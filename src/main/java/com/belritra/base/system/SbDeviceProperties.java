package com.belritra.base.system;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import java.util.List;

/** What the device and its cameras offer, as the camera preview needs to know it. */
public final class SbDeviceProperties {
    private SbDeviceProperties() {
    }

    private static int firstCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public static boolean hasBackCamera() {
        return firstCamera(Camera.CameraInfo.CAMERA_FACING_BACK) >= 0;
    }

    public static boolean hasFrontCamera() {
        return firstCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }

    /** The id of the first front camera, -1 without one. */
    public static int getFirstFrontCamera() {
        return firstCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** Portrait previews need the display orientation call, which came with API 8. */
    public static boolean canDisplayProperPortraitCameraPreview() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /** Switching the torch reopens the camera on devices that ignore a new flash mode while previewing. */
    public static boolean shouldRestartCameraOnTorchSwitch() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
    }

    private static List<String> flashModes(Camera camera) {
        if (camera == null) {
            return null;
        }
        return camera.getParameters().getSupportedFlashModes();
    }

    public static boolean hasTorch(Camera camera) {
        return getFlashModeForTorch(camera) != null;
    }

    /** The flash mode that keeps the light on: torch, or else flash on; null without either. */
    public static String getFlashModeForTorch(Camera camera) {
        List<String> modes = flashModes(camera);
        if (modes == null) {
            return null;
        }
        if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return Camera.Parameters.FLASH_MODE_TORCH;
        }
        if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            return Camera.Parameters.FLASH_MODE_ON;
        }
        return null;
    }

    /** The highest preview frame rate the camera offers, at most 30; 30 when it names none. */
    public static int determinePreviewFrameRate(Camera camera) {
        List<Integer> rates = camera.getParameters().getSupportedPreviewFrameRates();
        int best = 0;
        if (rates != null) {
            for (Integer rate : rates) {
                if (rate != null && rate <= 30 && rate > best) {
                    best = rate;
                }
            }
        }
        return best > 0 ? best : 30;
    }

    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}

package com.microblink.camera.hardware.camera;

import androidx.annotation.NonNull;

/**
 * Stand-in for the camera library's settings a camera view opens its camera with.
 */
public class CameraSettings {

    @NonNull
    private CameraType cameraType = CameraType.CAMERA_DEFAULT;
    @NonNull
    private VideoResolutionPreset videoResolutionPreset = VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT;
    private boolean optimizeCameraForNearScan = false;
    private boolean preferCamera1ForSamsungDevices = true;
    private boolean crashIfAutofocusNotSupported = false;
    /** Minimal number of pixels of a preview size, 0 for no limit. */
    private int minAllowedVideoResolution = 0;

    @NonNull
    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(@NonNull CameraType cameraType) {
        this.cameraType = cameraType;
    }

    @NonNull
    public VideoResolutionPreset getVideoResolutionPreset() {
        return videoResolutionPreset;
    }

    public void setVideoResolutionPreset(@NonNull VideoResolutionPreset videoResolutionPreset) {
        this.videoResolutionPreset = videoResolutionPreset;
    }

    public boolean isOptimizeCameraForNearScan() {
        return optimizeCameraForNearScan;
    }

    public void setOptimizeCameraForNearScan(boolean optimizeCameraForNearScan) {
        this.optimizeCameraForNearScan = optimizeCameraForNearScan;
    }

    public boolean isPreferCamera1ForSamsungDevices() {
        return preferCamera1ForSamsungDevices;
    }

    public void setPreferCamera1ForSamsungDevices(boolean preferCamera1ForSamsungDevices) {
        this.preferCamera1ForSamsungDevices = preferCamera1ForSamsungDevices;
    }

    public boolean shouldCrashIfAutofocusNotSupported() {
        return crashIfAutofocusNotSupported;
    }

    public void setCrashIfAutofocusNotSupported(boolean crashIfAutofocusNotSupported) {
        this.crashIfAutofocusNotSupported = crashIfAutofocusNotSupported;
    }

    public int getMinAllowedVideoResolution() {
        return minAllowedVideoResolution;
    }

    public void setMinAllowedVideoResolution(int minAllowedVideoResolution) {
        this.minAllowedVideoResolution = minAllowedVideoResolution;
    }
}

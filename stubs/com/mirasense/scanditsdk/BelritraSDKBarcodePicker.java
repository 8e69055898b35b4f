/*
 * Stand-in for the old barcode-picker device SDK (com.mirasense.scanditsdk), which no package registry
 * serves and the in-tree barcode SDK does not contain. It scans nothing: the picker is a plain View,
 * start/stop only record state, and no scan result is ever produced. Only the members
 * products/ScanController calls.
 */
package com.mirasense.scanditsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.belritra.base.camera.SbICamera;
import com.mirasense.scanditsdk.interfaces.BelritraSDKCaptureListener;
import com.mirasense.scanditsdk.interfaces.BelritraSDKOnScanListener;
import com.mirasense.scanditsdk.interfaces.BelritraSDKOverlay;

import java.util.ArrayList;
import java.util.List;

/** The scanner view: keeps its settings and listeners; with no camera here it decodes nothing. */
public class BelritraSDKBarcodePicker extends View {
    protected final String appKey;
    protected final List<BelritraSDKOnScanListener> scanListeners = new ArrayList<>();
    protected BelritraSDKCaptureListener captureListener;
    protected boolean scanning, paused, qrEnabled, dataMatrixEnabled;
    protected float hotSpotX = 0.5f, hotSpotY = 0.5f;
    private final Overlay overlay = new Overlay();

    public BelritraSDKBarcodePicker(Context context, String appKey) {
        super(context);
        this.appKey = appKey;
    }

    /** Called once the camera is open; there is none here, so it is not called. */
    public void didInitializeCamera(SbICamera camera, SbICamera.CameraFacing cameraFacing, int width, int height) {
    }

    public void startScanning() {
        scanning = true;
        paused = false;
    }

    public void stopScanning() {
        scanning = false;
    }

    public void pauseScanning() {
        paused = true;
    }

    public void resumeScanning() {
        paused = false;
    }

    public void reset() {
        paused = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void setScanningHotSpot(float x, float y) {
        hotSpotX = x;
        hotSpotY = y;
    }

    public void setQrEnabled(boolean enabled) {
        qrEnabled = enabled;
    }

    public void setDataMatrixEnabled(boolean enabled) {
        dataMatrixEnabled = enabled;
    }

    public void addOnScanListener(BelritraSDKOnScanListener listener) {
        scanListeners.add(listener);
    }

    public void setCaptureListener(BelritraSDKCaptureListener listener) {
        captureListener = listener;
    }

    public BelritraSDKOverlay getOverlayView() {
        return overlay;
    }

    /** Keeps the overlay settings. */
    private class Overlay implements BelritraSDKOverlay {
        float viewfinderWidth, viewfinderHeight;
        boolean drawViewfinder = true, torchEnabled, beepEnabled, vibrateEnabled;
        Bitmap torchOn, torchOff;

        @Override public void setViewfinderDimension(float width, float height, float landscapeWidth, float landscapeHeight) {
            viewfinderWidth = width;
            viewfinderHeight = height;
        }

        @Override public void drawViewfinder(boolean draw) {
            drawViewfinder = draw;
        }

        @Override public void setTorchButtonPosition(float x, float y, int width, int height) {
        }

        @Override public void setTorchOnImage(Bitmap image, Bitmap pressed) {
            torchOn = image;
        }

        @Override public void setTorchOffImage(Bitmap image, Bitmap pressed) {
            torchOff = image;
        }

        @Override public void setTorchEnabled(boolean enabled) {
            torchEnabled = enabled;
        }

        @Override public void setBeepEnabled(boolean enabled) {
            beepEnabled = enabled;
        }

        @Override public void setVibrateEnabled(boolean enabled) {
            vibrateEnabled = enabled;
        }

        @Override public void removeAllListenes() {
            scanListeners.clear();
            captureListener = null;
        }
    }
}

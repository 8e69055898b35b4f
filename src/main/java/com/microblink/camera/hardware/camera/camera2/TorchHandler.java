package com.microblink.camera.hardware.camera.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;

import androidx.annotation.NonNull;

import com.microblink.callback.Callbacks;
import com.microblink.camera.hardware.SuccessCallback;
import com.microblink.camera.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class handle camera torch/LED associated operations in Camera2 context.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class TorchHandler {

    // associated atomics
    public AtomicReference<SuccessCallback> pendingCallback;
    /**
     * Written by setTorch and read while capture results arrive, so the state is shared through
     * atomics rather than plain fields.
     */
    public AtomicBoolean torchOn;
    public AtomicInteger frameCounter;

    public boolean torchSupported = false;

    /**
     * The counters are created in initialize(), which is public; calling it again resets the torch
     * state to off with a fresh frame count.
     */
    public TorchHandler() {
        pendingCallback = new AtomicReference<SuccessCallback>(null);
        initialize();
    }

    /**
     * Update CaptureRequest object with required flash mode
     *
     * @param builder
     *     request builder
     * @param torchOn
     *     should torch/LED on
     */
    public void applyFlashMode(CaptureRequest.Builder builder, boolean torchOn) {
        if (torchOn) {
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else {
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
    }

    public boolean isTorchSupported() {
        return torchSupported;
    }

    /**
     * Extract from characteristics torch availability information
     *
     * @param characteristics
     *     characteristics object
     */
    public void onCameraCharacteristicsAvailable(CameraCharacteristics characteristics) {
        // Camera2 may return null for this key, which would be unboxed into torchSupported, so the
        // null case is rejected explicitly.
        Boolean torchInformation = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (torchInformation == null) {
            throw new RuntimeException(
                    "Unable to obtain information about LED torch availability. This is a bug in device!");
        }
        torchSupported = torchInformation;
        // The torch support flag is also published to the shared callback state.
        Callbacks.getState().setTorchSupported(torchSupported);
    }

    /**
     * Request torch/LED state change
     *
     * @param on
     *     true to turn the torch on, false to turn it off
     * @param callback
     *     callback informed about the outcome of the request
     */
    public void setTorch(boolean on, SuccessCallback callback) {
        // Setting a new request replaces any still-pending callback, which is then never called,
        // and restarts the frame count at zero.
        torchOn.set(on);
        pendingCallback.set(callback);
        frameCounter.set(0);
    }

    /**
     * Observe CaptureResult and, if a torch request with a callback is pending, report the outcome of that request
     * to its callback. After more than 30 results without the expected flash state the request is reported as
     * failed.
     *
     * @param result
     *     capture result object
     */
    public void onCaptureResult(@NonNull TotalCaptureResult result) {
        // With no pending request, results are neither counted nor published to the shared flash
        // state.
        if (pendingCallback.get() == null) {
            return;
        }
        // Each result after a setTorch call counts once, and the count is compared with 30 below,
        // so failure is reported on the 31st result.
        int debounceCount = frameCounter.incrementAndGet();
        Integer torchStatus = result.get(CaptureResult.FLASH_STATE);
        Log.d(this, "Torch state is {}", torchStatus);

        Callbacks.getState().setFlashState(torchStatus);
        // Only FIRED and READY (or missing) states are interpreted; any other state just waits for
        // a later frame without a timeout check.
        if (null != torchStatus && torchStatus != CaptureResult.FLASH_STATE_READY) {
            if (torchStatus == CaptureResult.FLASH_STATE_FIRED) {
                if (torchOn.get()) {
                    // successful operation
                    SuccessCallback successCallback = pendingCallback.getAndSet(null);
                    successCallback.onOperationDone(true);
                } else if (debounceCount > 30) {
                    // operation failed
                    // We should stop waiting on failure after some period
                    // Some cameras will not respond as expected - flash-state is not going to change
                    SuccessCallback err = pendingCallback.getAndSet(null);
                    // On a timeout the requested state is flipped back, so torchOn reflects what
                    // the hardware kept reporting.
                    torchOn.set(true);
                    err.onOperationDone(false);
                }
            }
        } else {
            // missing flash state is treated the same as ready flash state
            if (!torchOn.get()) {
                // successful operation
                SuccessCallback successCallback = pendingCallback.getAndSet(null);
                successCallback.onOperationDone(true);
            } else if (debounceCount > 30) {
                // operation failed
                // We should stop waiting on failure after some period
                // Some cameras will not respond as expected - flash-state is not going to change
                SuccessCallback err = pendingCallback.getAndSet(null);
                torchOn.set(true);
                err.onOperationDone(false);
            }
        }
    }

    /**
     * Does not touch pendingCallback, so a callback set before reinitialization survives it.
     */
    public void initialize() {
        torchOn = new AtomicBoolean(false);
        frameCounter = new AtomicInteger(0);
    }
}

package com.microblink.camera.hardware;

/**
 * Stand-in for the camera library's callback of an asynchronous camera operation.
 */
public interface SuccessCallback {
    void onOperationDone(boolean success);
}

package com.belritra.base.camera;

import android.hardware.Camera;
import android.widget.RelativeLayout;

/**
 * Receives the frames and events of an SbCameraPreview; for each frame it may ask for a focus
 * action.
 */
public interface SbCameraPreviewListener {
    SbFocusEvent onPreviewFrame(byte[] data, Camera camera);

    void didStartAutoFocus();

    void didFinishAutoFocus();

    void didDestroyPreview();

    void didOpenCamera();

    void didResizePreview(RelativeLayout.LayoutParams params);
}

/*
 * Package-private callbacks for frame results, edge detection results and frame-handling
 * exceptions.
 */
package com.microblink;

import androidx.annotation.NonNull;

interface CameraDataListener {
    void onCameraFrameException(@NonNull Exception exception);

    void onCameraFrameResults(@NonNull BitmapResult bitmapResult);

    void onEdgeDetectionResults(@NonNull EdgeDetectionResult edgeDetectionResult);
}

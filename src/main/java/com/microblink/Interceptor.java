/*
 * Contract for a cancelable receiver of camera frame results.
 */
package com.microblink;

import androidx.annotation.NonNull;

interface Interceptor extends Cancelable {
    void onIntercept(@NonNull CameraFrameResult frame);
}

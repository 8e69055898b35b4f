/*
 * A captured frame as a bitmap with its blur score, creation time, frame id and orientation, plus
 * an edge detection that may be null and can be attached later.
 */
package com.microblink;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.internal.services.summary.StatsTimer;

import androidx.annotation.Nullable;

public interface BitmapResult extends StatsTimer, RecognizerResult {

    @NonNull
    Bitmap bitmap();

    int blurScore();

    long creationDateTime();

    @Nullable
    EdgeDetection edgeDetection();

    void edgeDetection(@NonNull EdgeDetection edgeDetection);

    long frameId();

    @NonNull
    CameraOrientation orientation();
}

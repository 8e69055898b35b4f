/*
 * Package-private frame queue contract that also carries a settable blur score threshold.
 */
package com.microblink;

import androidx.annotation.NonNull;

interface CameraFrameQueue<T> {
    int blurScore();

    void blurScore(int blurScore);

    void clear();

    T dequeue();

    void enqueue(@NonNull T item);

    boolean isEmpty();

    int size();
}

/*
 * Pairs an image file with an optional frame descriptor and exposes the descriptor's values with
 * fixed fallbacks when it is absent, so the uploader can read every field without null checks.
 */
package com.microblink;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.microblink.internal.FrameDescriptor;

import java.io.File;

final class FrameUpload {

    @NonNull
    private final File file;
    @Nullable
    private final FrameDescriptor frameDescriptor;

    public FrameUpload(@NonNull File file, @Nullable FrameDescriptor frameDescriptor) {
        this.file = file;
        this.frameDescriptor = frameDescriptor;
    }

    public float blurScore() {
        // Falls back to 0 when there is no descriptor.
        return frameDescriptor != null ? frameDescriptor.blurScore() : 0f;
    }

    @NonNull
    public File file() {
        return file;
    }

    @Nullable
    public String id() {
        return frameDescriptor != null ? frameDescriptor.receiptId() : null;
    }

    public int index() {
        // Returns -1 without a descriptor; the uploader sends this value plus one, so that case
        // goes out as 0.
        return frameDescriptor != null ? frameDescriptor.index() : -1;
    }

    public boolean isBlurry() {
        return frameDescriptor != null && frameDescriptor.blurry();
    }

    public boolean isScreen() {
        return frameDescriptor != null && frameDescriptor.isScreen();
    }

    public boolean notReceipt() {
        // False without a descriptor, so a missing descriptor is never reported as a non-receipt.
        return frameDescriptor != null && !frameDescriptor.receipt();
    }

    @Override
    public String toString() {
        return "FrameUpload{" +
                "file=" + file +
                ", frameDescriptor=" + frameDescriptor +
                '}';
    }
}

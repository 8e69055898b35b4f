/*
 * Immutable outcome of one frame upload: the FrameUpload that was sent, whether it succeeded and
 * an optional message. FrameUploadRepository reads successful() to decide whether the file is
 * deleted or kept for retry, and takes that file from data().
 */
package com.microblink;

import androidx.annotation.NonNull;


final class FrameUploadStatus {

    @NonNull
    private final FrameUpload data;
    private final boolean successful;
    @androidx.annotation.Nullable
    private final String message;

    public FrameUploadStatus(@NonNull FrameUpload data, boolean successful,
            @androidx.annotation.Nullable String message) {
        this.data = data;
        this.successful = successful;
        this.message = message;
    }

    @NonNull
    public FrameUpload data() {
        return data;
    }

    @androidx.annotation.Nullable
    public String message() {
        return message;
    }

    public boolean successful() {
        return successful;
    }

    @NonNull
    @Override
    public String toString() {
        return "FrameUploadStatus{"
                + "data=" + data
                + ", successful=" + successful
                + ", message='" + message + '\''
                + '}';
    }
}

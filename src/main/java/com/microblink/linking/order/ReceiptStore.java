package com.microblink.linking.order;

import androidx.annotation.NonNull;

/**
 * Uploads the e-receipt through its upload delegate
 */
@Deprecated
public final class ReceiptStore {

    public final PelmeDorUploadDelegate delegate;

    /**
     * Uses DefaultPelmeDorUploadDelegate when no delegate is supplied.
     */
    public ReceiptStore() {
        this(new DefaultPelmeDorUploadDelegate());
    }

    /**
     * @param delegate delegate for uploading e-receipt to the backend
     */
    public ReceiptStore(@NonNull PelmeDorUploadDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * @param pelmedor pelmedor instance containing information parsed from e-receipt
     * @param callback the callback to be informed about the completion or failure of the upload
     * @return this store
     */
    @NonNull
    public ReceiptStore upload(@NonNull ReceiptSaveRequest pelmedor, @NonNull ResultCallback2<String> callback) {
        // Completion is reported only through the callback, as the delegate decides. Returning
        // this allows chained calls.
        delegate.upload(pelmedor, callback);
        return this;
    }

}

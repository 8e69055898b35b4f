package com.microblink.linking.order;

import androidx.annotation.NonNull;

/**
 * Uploads the e-receipt to a server endpoint
 */
@Deprecated
public interface PelmeDorUploadDelegate {

    /**
     * Called whenever an e-receipt object needs to be uploaded to the endpoint
     *
     * @param pelmedor pelmedor instance containing information parsed from e-receipt
     * @param callback the callback to be informed about the completion or failure of the upload
     */
    void upload(@NonNull ReceiptSaveRequest pelmedor, @NonNull ResultCallback2<String> callback);

}

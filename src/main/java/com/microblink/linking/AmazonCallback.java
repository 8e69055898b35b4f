package com.microblink.linking;

import androidx.annotation.NonNull;

import com.microblink.core.ScanResults;

import androidx.annotation.Nullable;

/**
 * An interface that clients implement in order to get notified about the Amazon data retrieval progress.
 */
public interface AmazonCallback {

    /**
     * This callback is going to be invoked when the Amazon's account is verified and ready to be
     * used for data retrieval.
     */
    void onAccountVerified();

    /**
     * This callback is going to be invoked to notify the operation exception {@link AmazonException}
     * that has occurred.
     *
     * @param ex represents the cause of the operation failure.
     */
    void onException(@NonNull final AmazonException ex);

    /**
     * This callback is invoked to notify the operation exception {@link AmazonException} that has
     * occurred and request was done for some of the orders.
     *
     * @param ex      represents the cause of the operation failure.
     * @param orderId Id of the order that was processed when the exception has happened.
     */
    void onException(@NonNull final AmazonException ex, @Nullable String orderId);

    /**
     * This callback is invoked when the data gathering process has been completed and the gathered data
     * is converted to the canonical {@link ScanResults} format
     *
     * @param results              contains the gathered data in the canonical format.
     * @param totalNumberOfReceipt contains the number of gathered receipts
     */
    void onComplete(@NonNull final ScanResults results, int totalNumberOfReceipt);
}

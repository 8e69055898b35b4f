/*
 * Declares three lookups, each allowed to return null: PelmeDor results for a list of requests,
 * receipt information by id, and a frame Bitmap by key.
 */
package com.microblink.core.internal.services;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.List;

public interface ReceiptService {
    @Nullable List<PelmeDor> aggregateResults(@NonNull List<AggregateRequest> aggregateRequests);
    @Nullable ReceiptInfo information(@NonNull String blinkReceiptId);
    @Nullable Bitmap frame(@NonNull String key);
}

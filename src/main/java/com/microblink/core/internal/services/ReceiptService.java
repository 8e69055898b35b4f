package com.microblink.core.internal.services;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import annotations.Nullable2;

import java.util.List;

/**
 * Each method blocks and returns null on any failure instead of throwing.
 */
public interface ReceiptService {
    @Nullable2 List<PelmeDor> aggregateResults(@NonNull List<AggregateRequest> aggregateRequests);
    @Nullable2 ReceiptInfo information(@NonNull String blinkReceiptId);
    @Nullable2 Bitmap frame(@NonNull String key);
}

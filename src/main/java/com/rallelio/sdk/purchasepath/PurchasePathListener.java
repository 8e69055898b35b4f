package com.rallelio.sdk.purchasepath;

import androidx.annotation.Nullable;

/**
 * Hears the end of PurchasePathInterface.fetch: a purchase path, or what went wrong.
 */
public interface PurchasePathListener {
    void onComplete(@Nullable PurchasePath purchasePath, @Nullable Throwable throwable);
}

package com.rallelio.sdk.purchasepath;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Fetches purchase paths; the extension, when set, extends the browser they open.
 */
public interface PurchasePathInterface {

    void fetch(@NonNull PurchasePathRequest request, @NonNull PurchasePathListener listener);

    @Nullable
    PurchasePathExtension getExtension();

    void setExtension(@Nullable PurchasePathExtension extension);

    boolean isBrowserEnabled();
}

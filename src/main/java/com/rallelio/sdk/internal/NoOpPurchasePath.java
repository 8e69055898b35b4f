/*
 * Purchase path used before the SDK is configured: every fetch fails at once through the listener,
 * there is never an extension, and the browser reports as disabled.
 */
package com.rallelio.sdk.internal;

import androidx.annotation.NonNull;

import com.rallelio.sdk.purchasepath.PurchasePathExtension;
import com.rallelio.sdk.purchasepath.PurchasePathInterface;
import com.rallelio.sdk.purchasepath.PurchasePathListener;
import com.rallelio.sdk.purchasepath.PurchasePathRequest;

import androidx.annotation.Nullable;

public class NoOpPurchasePath implements PurchasePathInterface {
    @Override
    public void fetch(@NonNull final PurchasePathRequest request,
                      @NonNull final PurchasePathListener listener) {
        // The listener is called synchronously with a null result and an IllegalStateException
        // naming Button.configure() as the missing step.
        listener.onComplete(
                null,
                new IllegalStateException("Button.configure() must be called before using Purchase Path API"));
    }

    @Nullable
    @Override
    public PurchasePathExtension getExtension() {
        return null;
    }

    /**
     * Ignored, so getExtension() keeps returning null after any set.
     */
    @Override
    public void setExtension(@Nullable PurchasePathExtension extension) {
        // no op
    }

    @Override
    public boolean isBrowserEnabled() {
        return false;
    }
}

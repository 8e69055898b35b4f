package com.rallelio.sdk.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rallelio.sdk.internal.purchasepath.CheckoutManager;
import com.rallelio.sdk.purchasepath.PurchasePath;
import com.rallelio.sdk.purchasepath.PurchasePathExtension;
import com.rallelio.sdk.purchasepath.PurchasePathInterface;
import com.rallelio.sdk.purchasepath.PurchasePathListener;
import com.rallelio.sdk.purchasepath.PurchasePathRequest;

/**
 * The purchase path API of a configured SDK: a request becomes a path to its URL, carrying the
 * request's publisher reference, which the repository remembers for the visit.
 */
class PurchasePathModule implements PurchasePathInterface {

    private final ButtonRepository repository;

    PurchasePathModule(ButtonRepository repository) {
        this.repository = repository;
    }

    @Override
    public void fetch(@NonNull PurchasePathRequest request, @NonNull PurchasePathListener listener) {
        if (request.getUrl() == null || request.getUrl().isEmpty()) {
            listener.onComplete(null, new IllegalArgumentException("A purchase path needs a URL"));
            return;
        }
        repository.getMemoryCache().setPubRef(request.getPubRef());
        listener.onComplete(new PurchasePath(request.getUrl(), request.getPubRef()), null);
    }

    @Nullable
    @Override
    public PurchasePathExtension getExtension() {
        return CheckoutManager.getInstance().getExtension();
    }

    @Override
    public void setExtension(@Nullable PurchasePathExtension extension) {
        CheckoutManager.getInstance().setExtension(extension);
    }

    @Override
    public boolean isBrowserEnabled() {
        return true;
    }
}

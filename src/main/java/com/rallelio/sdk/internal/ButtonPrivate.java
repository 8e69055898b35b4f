package com.rallelio.sdk.internal;

import android.content.Context;

import androidx.annotation.Nullable;

import com.rallelio.sdk.internal.core.Storage;
import com.rallelio.sdk.internal.user.UserModule;
import com.rallelio.sdk.purchasepath.PurchasePathInterface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's single instance. Until configure() it has no storage, its user module keeps nothing and
 * its purchase path API refuses requests (NoOpPurchasePath).
 */
public final class ButtonPrivate {

    private static final ButtonPrivate INSTANCE = new ButtonPrivate();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ButtonRepository repository = new ButtonRepository(executor);
    @Nullable
    private Storage storage;
    @Nullable
    private UserModule userModule;
    private PurchasePathInterface purchasePath = new NoOpPurchasePath();

    private ButtonPrivate() {
    }

    public static ButtonPrivate getButton() {
        return INSTANCE;
    }

    public synchronized void configure(Context context) {
        if (storage == null) {
            storage = new Storage(context);
            userModule = new UserModule(storage);
            purchasePath = new PurchasePathModule(repository);
        }
    }

    @Nullable
    public synchronized Storage getStorage() {
        return storage;
    }

    @Nullable
    public synchronized UserModule getUserModule() {
        return userModule;
    }

    public synchronized PurchasePathInterface getPurchasePath() {
        return purchasePath;
    }

    public ButtonRepository getImageLoader() {
        return repository;
    }

    /**
     * Forgets the stored user, the open tabs and the visit's publisher reference.
     */
    public synchronized void clearAllData() {
        if (storage != null) {
            storage.clear();
        }
        for (com.rallelio.sdk.internal.browser.CachedBrowserState state : repository.getCachedBrowserStates()) {
            repository.removeBrowserState(state);
        }
        repository.getMemoryCache().setPubRef(null);
    }
}

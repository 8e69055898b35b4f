package com.rallelio.sdk.internal.purchasepath;

import androidx.annotation.Nullable;

import com.rallelio.sdk.purchasepath.PurchasePathExtension;

/**
 * Holds the extensions of the browser that is open: the app's purchase path extension and the
 * app install extension.
 */
public final class CheckoutManager {

    private static final CheckoutManager INSTANCE = new CheckoutManager();

    @Nullable
    private PurchasePathExtension extension;
    @Nullable
    private AppInstallExtension appInstallExtension;

    private CheckoutManager() {
    }

    public static CheckoutManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    public synchronized PurchasePathExtension getExtension() {
        return extension;
    }

    public synchronized void setExtension(@Nullable PurchasePathExtension extension) {
        this.extension = extension;
    }

    public synchronized boolean hasExtension() {
        return extension != null;
    }

    public synchronized void setAppInstallExtension(@Nullable AppInstallExtension appInstallExtension) {
        this.appInstallExtension = appInstallExtension;
    }

    /**
     * The browser closed: the app install extension ends with it.
     */
    public synchronized void notifyOnClosed() {
        appInstallExtension = null;
    }
}

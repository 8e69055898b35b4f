package com.rallelio.sdk.internal.base;

import androidx.annotation.Nullable;

/**
 * A presenter bound to one view controller at a time.
 */
public abstract class BasePresenter<V> {

    @Nullable
    private V viewController;

    public void attach(V viewController) {
        this.viewController = viewController;
        onViewAttached();
    }

    public void detach() {
        onViewDetached();
        this.viewController = null;
    }

    @Nullable
    protected V getViewController() {
        return viewController;
    }

    public void onViewAttached() {
    }

    public void onViewDetached() {
    }
}

package com.rallelio.sdk.internal.core;

import androidx.annotation.Nullable;

/**
 * A unit of background work identified by key(); execute() computes the result that goes to the
 * receiver, and a thrown exception reports an error instead.
 */
public abstract class Command<T> implements Runnable {

    private final FailableReceiver<T> receiver;

    protected Command(FailableReceiver<T> receiver) {
        this.receiver = receiver;
    }

    public abstract String key();

    @Nullable
    public abstract T execute() throws Exception;

    @Override
    public void run() {
        T result;
        try {
            result = execute();
        } catch (Exception e) {
            if (receiver != null) receiver.onError();
            return;
        }
        if (receiver != null) receiver.onResult(result);
    }
}

package com.rallelio.sdk.internal.commands;

import androidx.annotation.Nullable;

import com.rallelio.sdk.internal.api.ButtonApi;
import com.rallelio.sdk.internal.core.Command;
import com.rallelio.sdk.internal.core.FailableReceiver;
import com.rallelio.sdk.internal.core.Storage;

/**
 * A command that talks to the API on behalf of the SDK's user: subclasses call super.execute()
 * first, which refuses to run while no user identifier is stored.
 */
public abstract class AuthenticatedCommand<T> extends Command<T> {

    protected final ButtonApi mApi;
    protected final Storage mStorage;

    protected AuthenticatedCommand(ButtonApi api, Storage storage, FailableReceiver<T> receiver) {
        super(receiver);
        this.mApi = api;
        this.mStorage = storage;
    }

    @Nullable
    @Override
    public T execute() throws Exception {
        if (mStorage.getUserIdentifier() == null) {
            throw new IllegalStateException("No user identifier set");
        }
        return null;
    }
}

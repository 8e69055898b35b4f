package com.rallelio.sdk.internal.user;

import androidx.annotation.Nullable;

import com.rallelio.sdk.internal.core.Storage;

/**
 * The SDK's user: the identifier the app sets (Button.user().setIdentifier). The app passes no
 * email, so the hashed email stays null.
 */
public class UserModule {

    @Nullable
    private final Storage storage;
    @Nullable
    private final String hashedEmail = null;

    public UserModule(@Nullable Storage storage) {
        this.storage = storage;
    }

    public void setIdentifier(String identifier) {
        if (storage != null) {
            storage.setUserIdentifier(identifier);
        }
    }

    @Nullable
    public String getHashedEmail() {
        return hashedEmail;
    }
}

package com.rallelio.sdk.internal.bridge;

import androidx.annotation.Nullable;

/**
 * What the browser's secure bridge hands to a partner page: the promotion's source token and
 * hashed user identifiers.
 */
public class SecureBridgeContext {

    @Nullable public final String sourceToken;
    @Nullable public final String hashedEmail;
    @Nullable public final String hashedIfa;
    @Nullable public final String pubRef;
    @Nullable public final String userIdentifier;

    public SecureBridgeContext(@Nullable String sourceToken, @Nullable String hashedEmail,
                               @Nullable String hashedIfa, @Nullable String pubRef,
                               @Nullable String userIdentifier) {
        this.sourceToken = sourceToken;
        this.hashedEmail = hashedEmail;
        this.hashedIfa = hashedIfa;
        this.pubRef = pubRef;
        this.userIdentifier = userIdentifier;
    }
}

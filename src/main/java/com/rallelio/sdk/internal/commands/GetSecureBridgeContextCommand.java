/*
 * Builds a SecureBridgeContext from five sources: a source token from the optional MetaInfo, the
 * hashed email from UserModule, a SHA-256 of the API's getIfa value, a pub ref from the in-memory
 * cache and the stored user identifier. The constructor only captures collaborators, and every
 * read happens when execute runs, so the context reflects their values at that moment rather than
 * at construction.
 */
package com.rallelio.sdk.internal.commands;

import com.rallelio.sdk.internal.ButtonRepository;
import com.rallelio.sdk.internal.api.ButtonApi;
import com.rallelio.sdk.internal.bridge.SecureBridgeContext;
import com.rallelio.sdk.internal.core.Command;
import com.rallelio.sdk.internal.core.FailableReceiver;
import com.rallelio.sdk.internal.core.Storage;
import com.rallelio.sdk.internal.models.MetaInfo;
import com.rallelio.sdk.internal.user.UserModule;
import com.rallelio.sdk.internal.util.ButtonUtil;

import androidx.annotation.Nullable;

/**
 * Constructs and returns the {@link SecureBridgeContext}.
 */
public class GetSecureBridgeContextCommand extends Command<SecureBridgeContext> {

    /**
     * May be null; execute then passes a null source token instead of failing.
     */
    private final MetaInfo metaInfo;
    private final UserModule userModule;
    private final ButtonApi buttonApi;
    private final ButtonRepository.InMemoryCache memoryCache;
    private final Storage storage;

    public GetSecureBridgeContextCommand(@Nullable MetaInfo metaInfo,
                                   UserModule userModule,
                                   ButtonApi buttonApi,
                                   ButtonRepository.InMemoryCache memoryCache,
                                   Storage storage,
                                   FailableReceiver<SecureBridgeContext> receiver) {
        super(receiver);
        this.metaInfo = metaInfo;
        this.userModule = userModule;
        this.buttonApi = buttonApi;
        this.memoryCache = memoryCache;
        this.storage = storage;
    }

    @Override
    public String key() {
        // Every instance returns the same key, the class simple name.
        return GetSecureBridgeContextCommand.class.getSimpleName();
    }

    @Override
    public SecureBridgeContext execute() throws Exception {
        // Arguments are positional and must follow the SecureBridgeContext constructor's parameter
        // order.
        SecureBridgeContext context =
                new SecureBridgeContext(
                        metaInfo != null ? metaInfo.getSourceToken() : null,
                        userModule.getHashedEmail(),
                        ButtonUtil.sha256(buttonApi.getIfa()),
                        memoryCache.getPubRef(),
                        storage.getUserIdentifier());
        return context;
    }
}

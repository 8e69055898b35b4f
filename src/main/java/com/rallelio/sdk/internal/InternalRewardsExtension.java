package com.rallelio.sdk.internal;

import android.os.Handler;

import com.rallelio.sdk.internal.models.BrowserCardMap;
import com.rallelio.sdk.internal.models.Configuration;
import com.rallelio.sdk.purchasepath.PurchasePathExtension;

/**
 * The SDK's own purchase path extension: shows the rewards cards of the card map, as far as the
 * parameters enable them.
 */
class InternalRewardsExtension implements PurchasePathExtension {

    private final Configuration.Parameters parameters;
    private final ButtonRepository repository;
    private final Handler handler;
    private final BrowserCardMap browserCardMap;

    InternalRewardsExtension(Configuration.Parameters parameters,
                             ButtonRepository repository,
                             Handler handler,
                             BrowserCardMap browserCardMap) {
        this.parameters = parameters;
        this.repository = repository;
        this.handler = handler;
        this.browserCardMap = browserCardMap;
    }
}

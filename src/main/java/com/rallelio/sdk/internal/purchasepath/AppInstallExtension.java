package com.rallelio.sdk.internal.purchasepath;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.rallelio.sdk.internal.ButtonRepository;
import com.rallelio.sdk.internal.models.InternalInstallCard;

/**
 * Offers the merchant's app in the browser: an install card before the purchase and one after it.
 * The listener hears which card was shown, accepted or declined (by the card's id).
 */
public class AppInstallExtension {

    public interface Listener {
        void onAcceptClicked(String id);

        void onDeclineClicked(String id);

        void onInstallCardShown(String id);
    }

    @Nullable private final InternalInstallCard installCard;
    @Nullable private final InternalInstallCard postPurchaseInstallCard;
    private final ButtonRepository imageLoader;
    private final Handler handler;
    private final Listener listener;

    public AppInstallExtension(@Nullable InternalInstallCard installCard,
                               @Nullable InternalInstallCard postPurchaseInstallCard,
                               ButtonRepository imageLoader,
                               Handler handler,
                               Listener listener) {
        this.installCard = installCard;
        this.postPurchaseInstallCard = postPurchaseInstallCard;
        this.imageLoader = imageLoader;
        this.handler = handler;
        this.listener = listener;
    }
}

package com.rallelio.sdk.internal.models;

import androidx.annotation.Nullable;

/**
 * A card that offers to install the merchant's app; its id tells the card apart in the
 * listener's callbacks ("btn_app_install_card" or "btn_post_purchase_app_install_card").
 */
public class InternalInstallCard extends BrowserCard {

    private final String id;
    @Nullable private final String title;
    @Nullable private final String subtitle;
    @Nullable private final String acceptText;
    @Nullable private final String declineText;
    @Nullable private final String imageUrl;

    public InternalInstallCard(BrowserCardType type, String id, @Nullable String title,
                               @Nullable String subtitle, @Nullable String acceptText,
                               @Nullable String declineText, @Nullable String imageUrl) {
        super(type);
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.acceptText = acceptText;
        this.declineText = declineText;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    @Nullable
    public String getAcceptText() {
        return acceptText;
    }

    @Nullable
    public String getDeclineText() {
        return declineText;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }
}

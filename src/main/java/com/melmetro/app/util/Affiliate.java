package com.melmetro.app.util;

import android.text.TextUtils;

import com.melmetro.app.fetchers.api.skapi.MCommerceAffiliateDisplayConfiguration;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Tells what kind of store a store or offer tile stands for: an affiliate store (shown through a
 * partner's button or the in-app web view, MCommerceAffiliateDisplayIntegrationType), an online
 * store, or a store that awards kicks for linked e-receipts.
 */
public final class Affiliate {

    /** MCommerceAffiliateDisplayIntegrationTypeButtonSdk */
    public static final int DISPLAY_INTEGRATION_BUTTON_SDK = 1;
    /** MCommerceAffiliateDisplayIntegrationTypeSkWebviewSdk */
    public static final int DISPLAY_INTEGRATION_WEBVIEW_SDK = 2;

    private Affiliate() {
    }

    /** True when the tile carries an affiliate display configuration with an integration type. */
    public static boolean isAffiliate(TileInfoV2 tileInfo) {
        if (tileInfo == null) {
            return false;
        }
        MCommerceAffiliateDisplayConfiguration configuration = tileInfo.mcommerceAffiliateDisplayConfiguration;
        return configuration != null && configuration.displayIntegrationType != null;
    }

    /** True for an affiliate store that is shown in the in-app web view. */
    public static boolean isWebviewAffiliate(TileInfoV2 tileInfo) {
        return isAffiliate(tileInfo)
                && tileInfo.mcommerceAffiliateDisplayConfiguration.displayIntegrationType == DISPLAY_INTEGRATION_WEBVIEW_SDK;
    }

    /** True for an online store: an affiliate store or one with an online store merchant. */
    public static boolean isOnlineStore(TileInfoV2 tileInfo) {
        return isAffiliate(tileInfo) || (tileInfo != null && !TextUtils.isEmpty(tileInfo.onlineStoreMerchantId));
    }

    /** True when the tile carries a merchant url that a visit can open without the Button url. */
    public static boolean hasMerchantUrl(TileInfoV2 tileInfo) {
        return tileInfo != null && !TextUtils.isEmpty(tileInfo.onlineOfferMerchantUrl);
    }

    /** True for a store whose e-receipts earn kicks once the user links the e-mail account. */
    public static boolean isPelmedorStore(TileInfoV2 tileInfo) {
        return TileUtils.isPelmedorTile(tileInfo);
    }
}

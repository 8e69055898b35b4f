package com.melmetro.app.util;

import android.text.TextUtils;

import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class Affiliate {

    /**
     * Counts as integrated only when the display integration type is exactly 2.
     */
    public static boolean isIntegratedAffiliate(TileInfoV2 tileInfo) {
        return tileInfo.mcommerceAffiliateDisplayConfiguration != null
            && tileInfo.mcommerceAffiliateDisplayConfiguration.displayIntegrationType != null
            && tileInfo.mcommerceAffiliateDisplayConfiguration.displayIntegrationType == 2;
    }

    /**
     * Requires a product or retailer receipt kick text, and the feature flag must also be on.
     */
    public static boolean hasReceiptKickAmount(TileInfoV2 tileInfo) {
        return (!TextUtils.isEmpty(tileInfo.productReceiptKickAmountText)
                || !TextUtils.isEmpty(tileInfo.retailerReceiptKickAmountText))
                && FeatureFlagHelper.isBlinkPelmedorEnabled();
    }

    /**
     * True with a chain id, a product family id and a positive display type. A merchant URL alone
     * is also enough.
     */
    public static boolean hasAffiliateLink(TileInfoV2 tileInfo) {
        return (!TextUtils.isEmpty(tileInfo.chainId)
                && !TextUtils.isEmpty(tileInfo.productFamilyId)
                && tileInfo.mcommerceAffiliateDisplayConfiguration != null
                && tileInfo.mcommerceAffiliateDisplayConfiguration.displayIntegrationType != null
                && tileInfo.mcommerceAffiliateDisplayConfiguration.displayIntegrationType > 0)
            || !StringUtils.isNullOrEmpty(tileInfo.onlineOfferMerchantUrl);
    }

    /**
     * A positive display type is enough here, and so is an online store merchant id on its own.
     */
    public static boolean hasOnlineStoreAffiliate(TileInfoV2 tileInfo) {
        return (tileInfo.mcommerceAffiliateDisplayConfiguration != null
                        && tileInfo.mcommerceAffiliateDisplayConfiguration.displayIntegrationType
                                != null
                        && tileInfo.mcommerceAffiliateDisplayConfiguration.displayIntegrationType
                                > 0)
                || !StringUtils.isNullOrEmpty(tileInfo.onlineStoreMerchantId);
    }
}

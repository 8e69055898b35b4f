package com.melmetro.app.offline;

import com.melmetro.app.fetchers.api.skapi.RedeemedRewardInfo;

import java.util.HashSet;
import java.util.Set;

/*
 * Builds the identifier under which the images of an offline data entity are pinned
 */
public class OfflineDataEntityImageUrlsUtil {

    public static String getIdentifier(String dataCategory, String entityKey, String entityVersion) {
        // Example: category "3", key "abc", version "7" gives "3_abc_7". The parts are not
        // escaped, so underscores inside them can make different parts produce the same
        // identifier.
        return dataCategory + "_" + entityKey + "_" + entityVersion;
    }

    /** The images a redeemed reward shows offline: its barcode and gift card art, when present. */
    public static Set<String> getRedeemedRewardInfoImageUrls(RedeemedRewardInfo rewardInfo) {
        Set<String> urls = new HashSet<String>();
        if (rewardInfo == null) {
            return urls;
        }
        if (rewardInfo.barcodeImageUrl != null) {
            urls.add(rewardInfo.barcodeImageUrl);
        }
        if (rewardInfo.giftCardImageUrl != null) {
            urls.add(rewardInfo.giftCardImageUrl);
        }
        if (rewardInfo.giftCardTileImageUrl != null) {
            urls.add(rewardInfo.giftCardTileImageUrl);
        }
        return urls;
    }
}

/*
 * Copies a winning merchant match onto the Receipt it was given. Each winner field is written only
 * when it is non-empty, or not the -1 or 0 sentinel, so values the receipt already has survive
 * when the winner lacks them. After that, a logo-detected merchant name may replace the winner's
 * name.
 */
package com.microblink;

import androidx.annotation.NonNull;

import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.merchant.dto.Merchant.LogoMerchant;
import com.microblink.internal.merchant.dto.Merchant.MatchTypeWinner;
import com.microblink.internal.merchant.dto.MerchantAddress;

import java.util.Locale;

final class MerchantTransformer {

    @NonNull
    private final Receipt receipt;

    public MerchantTransformer(@NonNull final Receipt receipt) {
        this.receipt = receipt;
    }

    public void transform(@NonNull final MatchTypeWinner winner) {
        if (!StringUtils.isNullOrEmpty(winner.getZipCode())) {
            receipt.storeZip(TypeValueUtils.valueOf(winner.getZipCode()));
        }

        final MerchantAddress address = winner.getAddress();
        if (address != null) {
            if (!StringUtils.isNullOrEmpty(address.getStreet())) {
                receipt.storeAddress(TypeValueUtils.valueOf(address.getStreet()));
            }
            if (!StringUtils.isNullOrEmpty(address.getCity())) {
                receipt.storeCity(TypeValueUtils.valueOf(address.getCity()));
            }
            if (!StringUtils.isNullOrEmpty(address.getState())) {
                receipt.storeState(TypeValueUtils.valueOf(address.getState()));
            }
            if (!StringUtils.isNullOrEmpty(address.getCountry())) {
                receipt.storeCountry(TypeValueUtils.valueOf(address.getCountry()));
            }
        }

        if (!StringUtils.isNullOrEmpty(winner.getYelpId())) {
            receipt.yelpId(winner.getYelpId());
        }
        if (!StringUtils.isNullOrEmpty(winner.getGooglePlaceId())) {
            receipt.googlePlaceId(winner.getGooglePlaceId());
        }
        if (!StringUtils.isNullOrEmpty(winner.getMallName())) {
            receipt.mallName(TypeValueUtils.valueOf(winner.getMallName()));
        }

        final Integer storeNumber = winner.getStoreNumber();
        // Zero counts as no store number. Locale.US keeps the formatted digits in ASCII.
        if (storeNumber != null && storeNumber != 0) {
            receipt.storeNumber(TypeValueUtils.valueOf(String.format(Locale.US, "%d", storeNumber)));
        }

        if (!StringUtils.isNullOrEmpty(winner.getChannel())) {
            // Carries over the winner's own channel confidence, unlike the name below, which gets
            // a fixed 100.
            receipt.channel(TypeValueUtils.valueOf(winner.getChannel(), winner.getChannelConfidence()));
        }

        // The source is written unconditionally, as the enum constant's name.
        receipt.merchantSource(winner.getSource().name());
        if (!StringUtils.isNullOrEmpty(winner.getName())) {
            receipt.merchantName(TypeValueUtils.valueOf(winner.getName(), 100F));
        }
        // -1 means the winner has no banner id.
        if (winner.getBannerId() != -1) {
            receipt.detectedBannerId(winner.getBannerId());
        }

        final LogoMerchant logoMerchant = receipt.logoMerchant();
        final String bannerFuelName = winner.getMerchantMatchNameIfFuel();
        // A fuel banner counts as found only when it has both a banner id other than -1 and a
        // non-empty name.
        final boolean bannerFuelFound = winner.getMerchantMatchBannerIdFuel() != -1 && !StringUtils.isNullOrEmpty(bannerFuelName);
        // The logo name wins only when no fuel banner was found and its confidence is above 0.5.
        // For example, 0.6 replaces the winner's name but 0.5 does not, and the logo's own
        // confidence is kept instead of 100.
        if (logoMerchant != null && !bannerFuelFound) {
            final Float confidence = logoMerchant.getConfidence();
            if (confidence != null && confidence > 0.5D) {
                final String name = logoMerchant.getName();
                if (!StringUtils.isNullOrEmpty(name)) {
                    receipt.merchantName(TypeValueUtils.valueOf(name, confidence));
                }
            }
        }
    }

}

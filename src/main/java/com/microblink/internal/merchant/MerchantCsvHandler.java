/*
 * Builds a MerchantResult tagged "CSV" from a detected merchant name and banner id. Optional fuel
 * values replace the id and name in the output. Throughout, -1 marks an absent banner id, and the
 * two-argument constructor sets the fuel id to -1 and the fuel name to null.
 */
package com.microblink.internal.merchant;

import com.microblink.core.StringType;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;

import androidx.annotation.Nullable;

public final class MerchantCsvHandler implements MerchantHandler {

    private final StringType merchantName;
    private final int detectedBannerId;

    public final int merchantMatchBannerIdIfFuel;
    @Nullable
    public final String merchantMatchNameIfFuel;

    public MerchantCsvHandler(@Nullable StringType merchantName,
                              int detectedBannerId) {
        this(merchantName,
                detectedBannerId,
                -1,
                null);
    }

    public MerchantCsvHandler(@Nullable StringType merchantName,
                              int detectedBannerId,
                              int merchantMatchBannerIdIfFuel,
                              @Nullable String merchantMatchNameIfFuel) {
        this.merchantName = merchantName;
        this.detectedBannerId = detectedBannerId;

        this.merchantMatchBannerIdIfFuel = merchantMatchBannerIdIfFuel;
        this.merchantMatchNameIfFuel = merchantMatchNameIfFuel;
    }

    @Override
    public
    @Nullable
    MerchantResult merchant() {
        String name = TypeValueUtils.value(this.merchantName);
        // Fuel values cannot stand in for a missing detection. Even with a valid fuel banner id,
        // an empty name or a detected id of -1 gives null.
        if (StringUtils.isNullOrEmpty(name) || detectedBannerId == -1) {
            return null;
        }

        MerchantResult merchantResult = new MerchantResult();
        // For example, with detectedBannerId 12 and fuel id -1 the result's bannerId is 12. With
        // fuel id 40 it is 40.
        merchantResult.bannerId = (merchantMatchBannerIdIfFuel == -1) ? detectedBannerId : merchantMatchBannerIdIfFuel;
        // A null or empty fuel name falls back to the detected name.
        merchantResult.name = StringUtils.isNullOrEmpty(merchantMatchNameIfFuel) ? name : merchantMatchNameIfFuel;

        // The raw fuel values are copied as well, so the result shows whether a replacement
        // applied even after bannerId and name were set.
        merchantResult.merchantMatchBannerIdIfFuel = merchantMatchBannerIdIfFuel;
        merchantResult.merchantMatchNameIfFuel = merchantMatchNameIfFuel;
        merchantResult.source = "CSV";

        return merchantResult;
    }

    @Override
    public
    String toString() {
        return "MerchantCsvHandler{" +
                "merchantName=" + merchantName +
                ", detectedBannerId=" + detectedBannerId +
                ", merchantMatchBannerIdIfFuel=" + merchantMatchBannerIdIfFuel +
                ", merchantMatchNameIfFuel='" + merchantMatchNameIfFuel + '\'' +
                '}';
    }
}

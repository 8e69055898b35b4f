/*
 * Flattens a receipt's merchant information and the per-source matches held in a MerchantStore
 * into a flat string-to-string map. Each source adds its keys only when that source is present;
 * with a null store, only the receipt-derived keys and banner_id appear. The logo match comes from
 * the receipt itself, not from the store. Numbers and booleans are written with String.valueOf, so
 * every value is text.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.Receipt;
import com.microblink.core.StringType;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.merchant.dto.Merchant;
import com.microblink.internal.merchant.dto.MerchantStore;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class MerchantDetectionResultsMapper implements Mapper<Map<String, String>, Receipt> {

    @Nullable private final MerchantStore store;
    private final int detectedBannerId;

    public MerchantDetectionResultsMapper(@Nullable final MerchantStore store, final int detectedBannerId) {
        this.store = store;
        this.detectedBannerId = detectedBannerId;
    }

    @NonNull @Override public Map<String, String> transform(@NonNull final Receipt receipt) {
        final Map<String, String> merchantMatchedResults = new HashMap<>();
        merchantMatchedResults.put("blink_receipt_id", receipt.blinkReceiptId());
        // Always present, taken from the constructor rather than from the receipt or store.
        merchantMatchedResults.put("banner_id", String.valueOf(detectedBannerId));

        final StringType merchantName = receipt.merchantName();
        if (null != merchantName) {
            // If merchantName exists but holds no value, an empty string is stored, so the key
            // appears even then.
            merchantMatchedResults.put("merchant_name", TypeValueUtils.value(merchantName, ""));
            merchantMatchedResults.put("merchant_confidence", String.valueOf(TypeValueUtils.confidence(merchantName)));
        }

        // phone_number is first filled from the receipt's own phone, if that is non-empty.
        final String storePhone = TypeValueUtils.value(receipt.storePhone());
        if (!StringUtils.isNullOrEmpty(storePhone)) {
            merchantMatchedResults.put("phone_number", storePhone);
        }

        // Each store lookup is guarded by the null check, so a missing store simply skips that
        // source.
        final Merchant.PhoneMerchant phoneMerchant = (null != store) ? store.phoneMerchantValue() : null;
        if (phoneMerchant != null) {
            final String phoneMatch = phoneMerchant.getName();
            if (!StringUtils.isNullOrEmpty(phoneMatch)) {
                merchantMatchedResults.put("phone_match", phoneMatch);
            }
            // The banner id is added whenever the source exists, even when its name is empty and
            // no match key was written.
            merchantMatchedResults.put("phone_banner", String.valueOf(phoneMerchant.getBannerId()));
            // This overwrites the earlier raw phone number with a source label. Example: a receipt
            // phone of 555-0100 and a phone merchant with a Yelp id leave phone_number as "Yelp";
            // with no Yelp id it becomes "DB".
            merchantMatchedResults.put("phone_number", !StringUtils.isNullOrEmpty(phoneMerchant.getYelpId()) ? "Yelp" : "DB");
        }

        final Merchant.TaxIdMerchant taxIdMerchant = (null != store) ? store.taxIdMerchantValue() : null;
        if (taxIdMerchant != null) {
            final String taxIdMatch = taxIdMerchant.getName();
            if (!StringUtils.isNullOrEmpty(taxIdMatch)) {
                merchantMatchedResults.put("tax_id_match", taxIdMatch);
            }
            merchantMatchedResults.put("tax_id_banner", String.valueOf(taxIdMerchant.getBannerId()));
        }

        final Merchant.RawTextBasedLookup textMerchant = (null != store) ? store.rawTextBasedLookupValue() : null;
        if (textMerchant != null) {
            final String textMatch = textMerchant.getName();
            if (!StringUtils.isNullOrEmpty(textMatch)) {
                merchantMatchedResults.put("text_match", textMatch);
            }
            merchantMatchedResults.put("text_banner", String.valueOf(textMerchant.getBannerId()));
            // Only the text and logo sources also report a confidence value.
            merchantMatchedResults.put("text_confidence", String.valueOf(textMerchant.getConfidence()));
        }

        final Merchant.CSVMerchant csvMerchant = (null != store) ? store.csvMerchantValue() : null;
        if (csvMerchant != null) {
            final String csvMatch = csvMerchant.getName();
            if (!StringUtils.isNullOrEmpty(csvMatch)) {
                merchantMatchedResults.put("csv_match", csvMatch);
            }
            merchantMatchedResults.put("csv_banner", String.valueOf(csvMerchant.getBannerId()));
        }

        final Merchant.LogoMerchant logoMerchant = receipt.logoMerchant();
        if (logoMerchant != null) {
            // These two flags are fixed strings written whenever a logo merchant exists.
            merchantMatchedResults.put("merchant_from_google", "false");
            merchantMatchedResults.put("logo_match_user_image", "true");
            final String logoMatch = logoMerchant.getName();
            if (!StringUtils.isNullOrEmpty(logoMatch)) {
                merchantMatchedResults.put("logo_match", logoMatch);
            }
            merchantMatchedResults.put("logo_banner", String.valueOf(logoMerchant.getBannerId()));
            merchantMatchedResults.put("logo_confidence", String.valueOf(logoMerchant.getConfidence()));
        }

        final Merchant.ProductLookupMerchant productLookupMerchant = (null != store) ? store.productLookupMerchantValue() : null;
        if (productLookupMerchant != null) {
            final String productLookupMatch = productLookupMerchant.getName();
            if (!StringUtils.isNullOrEmpty(productLookupMatch)) {
                merchantMatchedResults.put("product_search_match", productLookupMatch);
            }
            merchantMatchedResults.put("product_search_banner", String.valueOf(productLookupMerchant.getBannerId()));
        }
        // The result is a HashMap, so key order is not defined.
        return merchantMatchedResults;
    }
}

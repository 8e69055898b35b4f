/*
 * Holds the fields read from one receipt as public, mutable fields, and OcrResultsTransformer
 * reads them one by one to fill a Receipt. Most text values come with a float confidence. Amounts
 * start at -31000 and ocrConfidence starts at -1, so an unset value differs from a real zero. The
 * two banner-id helpers turn their string fields into ints, giving -1 when the text is missing or
 * can't be parsed. detectedQSR reports whether either QSR field holds text, and toString renders
 * the fields as one string.
 */
package com.microblink;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.OcrDiscount;
import com.microblink.internal.OcrPaymentMethod;
import com.microblink.internal.OcrPhone;
import com.microblink.internal.OcrProduct;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;

/**
 * There are no setters, so callers write the fields directly and nothing checks a value when it is
 * assigned.
 */
public final class OcrResult implements RecognizerResult {

    /**
     * Each nullable String here is paired with a float confidence that stays 0 if never set. The
     * transformer copies a pair only when its string is non-empty, so a confidence without text is
     * dropped.
     */
    @Nullable public String paymentTransactionId;
    public float paymentTransactionIdConfidence;
    @Nullable public String paymentTerminalId;
    public float paymentTerminalIdConfidence;
    /**
     * These three have no confidence field, and OcrResultsTransformer does not read them.
     */
    @Nullable public String merchantLogo;
    @Nullable public String merchantCsv;
    @Nullable public String merchantSource;
    @Nullable public String longTransactionId;
    public float longTransactionIdConfidence;
    @Nullable public String last4Digits;
    public float last4DigitsConfidence;
    @Nullable public String merchantMatchName;
    public float merchantMatchNameConfidence;
    @Nullable public String merchantMatchBannerId;
    public float merchantMatchBannerIdConfidence;

    /**
     * Amounts default to -31000 rather than 0, which keeps an unset amount apart from a real 0.
     * The transformer copies each amount only when PricingUtils.valid accepts it.
     */
    public float subTotal = -31000.0F;
    public float subTotalConfidence;
    public float total = -31000.0F;
    public float totalConfidence;
    public float taxes = -31000.0F;
    public float taxesConfidence;

    @Nullable public String date;
    @Nullable public String time;
    public float dateConfidence;
    public float timeConfidence;

    @Nullable public String cashier;
    public float cashierConfidence;
    @Nullable public String transaction;
    public float transactionConfidence;
    @Nullable public String register;
    public float registerConfidence;
    @Nullable public String store;
    public float storeConfidence;

    /**
     * The arrays stay null when nothing was read. The transformer skips null product entries, and
     * hasProducts treats a null array and a zero-length array alike.
     */
    @Nullable public OcrDiscount[] discounts;
    @Nullable public OcrProduct[] products;
    @Nullable public OcrPhone[] phones;
    @Nullable public OcrPaymentMethod[] paymentMethods;

    @Nullable public StatsResults stats;

    /**
     * When non-empty, the transformer passes this to receipt.addRawResult.
     */
    @Nullable public String rawResults;

    @Nullable public String mall;
    public float mallConfidence;

    @Nullable public String taxId;
    public float taxIdConfidence;
    @Nullable public String retailerName;
    public float retailerNameConfidence;

    @Nullable public String street;
    public float streetConfidence;
    @Nullable public String city;
    public float cityConfidence;
    @Nullable public String state;
    public float stateConfidence;
    @Nullable public String zip;
    public float zipConfidence;

    /**
     * These pairs reach the receipt only when their text is non-empty. merchantCandidates is not
     * read by the transformer.
     */
    @Nullable public String merchantCandidates;
    public float merchantCandidatesConfidence;
    @Nullable public String merchantMatchGuess;
    public float merchantMatchGuessConfidence;
    @Nullable public String subtotalMatches;
    public float subtotalMatchesConfidence;
    @Nullable public String combinedRaw;
    public float combinedRawConfidence;

    /**
     * The transformer copies these three unless they equal -1. Since confidenceTotal and
     * charactersTotal default to 0, they are copied even when never assigned, while ocrConfidence
     * reaches the receipt only after it is set.
     */
    public float confidenceTotal = 0f;
    public int charactersTotal = 0;  // total number of characters
    public float ocrConfidence = -1f;
    /**
     * A null value leaves the receipt's loyalty flag untouched, while true or false is copied.
     */
    @Nullable public Boolean loyaltyProgram;

    @Nullable public String channel;
    public float channelConfidence;
    @Nullable public String csvQsr;
    public float csvQsrConfidence;
    /**
     * Any text in csvQsr or channelQsr makes detectedQSR true, which can give the receipt a
     * fallback channel.
     */
    @Nullable public String channelQsr;
    public float channelQsrConfidence;

    @Nullable public String purchaseType;
    public float purchaseTypeConfidence;

    /**
     * Unlike the amounts above, tip defaults to 0. The transformer writes it into the receipt's
     * total, not into a separate tip field.
     */
    public float tip;
    public float tipConfidence;

    @Nullable public HashMap<String, String> fraudInfo;

    /**
     * These are kept as text. The method of the same name parses the banner id the way
     * detectedBannerId does.
     */
    @Nullable public String merchantMatchBannerIdIfFuel;
    @Nullable public String merchantMatchNameIfFuel;

    public float instacartShopperConfidence;
    /**
     * The transformer copies this flag on every call, so the default false overwrites the
     * receipt's flag unless it was set. instacartShopperConfidence is not read.
     */
    public boolean instacartShopper = false;

    /**
     * Parses merchantMatchBannerId as a decimal int: "4021" gives 4021, and null, "" or "40a" give
     * -1. The parse failure is logged through Timberland and not rethrown.
     */
    public int detectedBannerId() {
        if (!StringUtils.isNullOrEmpty(merchantMatchBannerId)) {
            try {
                return Integer.parseInt(merchantMatchBannerId);
            } catch (Exception e) {
                Timberland.e(e);
                return -1;
            }
        }
        return -1;
    }

    /**
     * Only checks whether either field holds text, not what the text is, so csvQsr "x" with a null
     * channelQsr gives true.
     */
    public boolean detectedQSR() {
        if (!StringUtils.isNullOrEmpty(csvQsr) || !StringUtils.isNullOrEmpty(channelQsr))
            return true;
        return false;
    }

    /**
     * Null elements still count, so an array holding just one null entry gives true.
     */
    public boolean hasProducts() {
        return products != null && products.length > 0;
    }

    /**
     * Applies the detectedBannerId parsing rule to merchantMatchBannerIdIfFuel. Java allows a
     * method to share a field's name because fields and methods are looked up separately.
     */
    public int merchantMatchBannerIdIfFuel() {
        if (!StringUtils.isNullOrEmpty(merchantMatchBannerIdIfFuel)) {
            try {
                return Integer.parseInt(merchantMatchBannerIdIfFuel);
            } catch (Exception e) {
                Timberland.e(e);
                return -1;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public String toString() {
        // Quoted string fields print a null as 'null'. Arrays go through Arrays.toString, which
        // shows each element's toString and prints null for a null array.
        return "OcrResult{"
                + "paymentTransactionId='" + paymentTransactionId + '\''
                + ", paymentTransactionIdConfidence=" + paymentTransactionIdConfidence
                + ", isInstacartShopper=" + instacartShopper
                + ", paymentTerminalId='" + paymentTerminalId + '\''
                + ", paymentTerminalIdConfidence=" + paymentTerminalIdConfidence
                + ", merchantLogo='" + merchantLogo + '\''
                + ", merchantCsv='" + merchantCsv + '\''
                + ", merchantSource='" + merchantSource + '\''
                + ", longTransactionId='" + longTransactionId + '\''
                + ", longTransactionIdConfidence=" + longTransactionIdConfidence
                + ", last4Digits='" + last4Digits + '\''
                + ", last4DigitsConfidence=" + last4DigitsConfidence
                + ", merchantMatchName='" + merchantMatchName + '\''
                + ", merchantMatchNameConfidence=" + merchantMatchNameConfidence
                + ", merchantMatchBannerId='" + merchantMatchBannerId + '\''
                + ", merchantMatchBannerIdConfidence=" + merchantMatchBannerIdConfidence
                + ", subTotal=" + subTotal
                + ", subTotalConfidence=" + subTotalConfidence
                + ", total=" + total
                + ", totalConfidence=" + totalConfidence
                + ", taxes=" + taxes
                + ", taxesConfidence=" + taxesConfidence
                + ", date='" + date + '\''
                + ", time='" + time + '\''
                + ", dateConfidence=" + dateConfidence
                + ", timeConfidence=" + timeConfidence
                + ", cashier='" + cashier + '\''
                + ", cashierConfidence=" + cashierConfidence
                + ", transaction='" + transaction + '\''
                + ", transactionConfidence=" + transactionConfidence
                + ", register='" + register + '\''
                + ", registerConfidence=" + registerConfidence
                + ", store='" + store + '\''
                + ", storeConfidence=" + storeConfidence
                + ", discounts=" + Arrays.toString(discounts)
                + ", products=" + Arrays.toString(products)
                + ", phones=" + Arrays.toString(phones)
                + ", paymentMethods=" + Arrays.toString(paymentMethods)
                + ", stats=" + stats
                + ", rawResults='" + rawResults + '\''
                + ", mall='" + mall + '\''
                + ", mallConfidence=" + mallConfidence
                + ", taxId='" + taxId + '\''
                + ", taxIdConfidence=" + taxIdConfidence
                + ", retailerName='" + retailerName + '\''
                + ", retailerNameConfidence=" + retailerNameConfidence
                + ", street='" + street + '\''
                + ", streetConfidence=" + streetConfidence
                + ", city='" + city + '\''
                + ", cityConfidence=" + cityConfidence
                + ", state='" + state + '\''
                + ", stateConfidence=" + stateConfidence
                + ", zip='" + zip + '\''
                + ", zipConfidence=" + zipConfidence
                + ", merchantCandidates='" + merchantCandidates + '\''
                + ", merchantCandidatesConfidence=" + merchantCandidatesConfidence
                + ", merchantMatchGuess='" + merchantMatchGuess + '\''
                + ", merchantMatchGuessConfidence=" + merchantMatchGuessConfidence
                + ", subtotalMatches='" + subtotalMatches + '\''
                + ", subtotalMatchesConfidence=" + subtotalMatchesConfidence
                + ", combinedRaw='" + combinedRaw + '\''
                + ", combinedRawConfidence=" + combinedRawConfidence
                + ", confidenceTotal=" + confidenceTotal
                + ", charactersTotal=" + charactersTotal
                + ", ocrConfidence=" + ocrConfidence
                + ", loyaltyProgram=" + loyaltyProgram
                + ", channel='" + channel + '\''
                + ", channelConfidence=" + channelConfidence
                + ", csvQsr='" + csvQsr + '\''
                + ", csvQsrConfidence=" + csvQsrConfidence
                + ", channelQsr='" + channelQsr + '\''
                + ", channelQsrConfidence=" + channelQsrConfidence
                + ", purchaseType=" + purchaseType
                + ", purchaseTypeConfidence=" + purchaseTypeConfidence
                + ", fraudInfo=" + fraudInfo
                + ", merchantMatchBannerIdIfFuel='" + merchantMatchBannerIdIfFuel + '\''
                + ", merchantMatchNameIfFuel='" + merchantMatchNameIfFuel + '\''
                + '}';
    }
}

/*
 * Holds the data read from one scanned receipt as a single mutable record while recognition runs:
 * totals, store details, identifiers, merchant matches, scan flags, and growing lists of products,
 * discounts, payments and raw text. Setters are fluent and return the same instance so calls can
 * be chained. Most of them assign inside a block synchronized on one private lock, so writes from
 * different threads are serialized, while getters read fields directly and the list getters return
 * the live lists. Two counters, charactersTotal and confidenceTotal, add up across calls instead
 * of being replaced. Products and discounts can be appended in any order and later put back in
 * receipt order with the sort methods, and payment entries are converted to the PaymentMethod form
 * only when they are read.
 */
package com.microblink;

import androidx.annotation.NonNull;

import com.microblink.core.DateTime;
import com.microblink.core.FloatType;
import com.microblink.core.IdGenerator;
import com.microblink.core.PaymentMethod;
import com.microblink.core.Retailer;
import com.microblink.core.StringType;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.OcrDiscount;
import com.microblink.internal.OcrPaymentMethod;
import com.microblink.internal.OcrProduct;
import com.microblink.internal.PaymentMethodsMapper;
import com.microblink.internal.candidate.Candidate;
import com.microblink.internal.merchant.MerchantResult;
import com.microblink.internal.merchant.dto.Merchant.LogoMerchant;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Final, so no subclass can override the setters; each new instance starts with a fresh id, empty
 * lists and the default values set on the fields below.
 */
public final class Receipt {

    /**
     * doesSubtotalMatch compares against this ignoring case, so "yes", "Yes" and "YES" in
     * subtotalMatches all count as a match and any other text counts as no match.
     */
    private static final String SUBTOTAL_MATCH_KEY = "YES";

    /**
     * The monitor that setters and list mutators synchronize on; because it is private, outside
     * code cannot hold it and stall those writers.
     */
    private final Object lock = new Object();

    /**
     * Keeps products in the order they were added until sortProductsByLineNumber reorders them by
     * their line field; ocrProducts() returns this same list.
     */
    private final List<OcrProduct> ocrProducts = new ArrayList<>();

    private boolean instacartShopper;

    /**
     * Collects discounts from discount() one at a time or from discounts(List) in bulk;
     * sortCouponsByLineNumber orders them by line.
     */
    private final List<OcrDiscount> discounts = new ArrayList<>();

    /**
     * Holds OCR payment entries in raw form; they are converted to PaymentMethod only when
     * paymentMethods() is read.
     */
    private final List<OcrPaymentMethod> paymentMethods = new ArrayList<>();

    /**
     * Generated once when the receipt is constructed and final, so every call to blinkReceiptId()
     * on this instance returns the same value.
     */
    private final String blinkReceiptId = new IdGenerator().id();

    private FloatType subTotal;
    @androidx.annotation.Nullable
    private FloatType total;
    @androidx.annotation.Nullable
    private FloatType tip;
    private FloatType taxes;
    private DateTime purchaseDate;
    private StringType cashier;
    private StringType transaction;
    private StringType registerId;
    private StringType merchantName;
    private StringType storePhone;
    private StringType storeNumber;
    private StringType storeCity;
    private StringType storeState;
    private StringType storeZip;
    @androidx.annotation.Nullable
    private StringType paymentTerminalId;
    @androidx.annotation.Nullable
    private StringType paymentTransactionId;
    private StringType storeCountry;

    private StringType address;
    private StringType taxId;
    private StringType mallName;
    private StringType longTransactionId;
    private StringType last4Digits;
    private StringType combinedRaw;
    @androidx.annotation.Nullable
    public String merchantMatchNameIfFuel;
    private StringType merchantMatchGuess;
    private StringType subtotalMatches;
    /**
     * Holds the unknown retailer's banner id until detectedBannerId(int) replaces it.
     */
    private int detectedBannerId = Retailer.UNKNOWN.bannerId();
    public int merchantMatchBannerIdIfFuel;
    private boolean loyaltyProgram;

    private boolean foundTopEdge;
    private boolean foundBottomEdge;

    private boolean foundScreen;

    @androidx.annotation.Nullable
    private StringType channel;

    /**
     * Running sum, because the charactersTotal(int) setter adds to it instead of assigning. It is
     * public, so it can also be written directly without the lock.
     */
    public int charactersTotal = 0;

    /**
     * Running sum like charactersTotal; confidenceTotal(float) adds to it.
     */
    public float confidenceTotal = 0f;

    /**
     * Starts at -1, and ocrConfidence(float) replaces it rather than adding to it.
     */
    private float ocrConfidence = -1f;

    @androidx.annotation.Nullable
    private StringType purchaseType;

    private String merchantSource;

    /**
     * No method here adds entries; whatever it holds arrives through the map that candidateMap()
     * returns.
     */
    private final Map<String, Candidate> candidateMap = new HashMap<>();

    /**
     * addRawResult appends to this list, and rawResults() returns it live.
     */
    private final ArrayList<String> rawResults = new ArrayList<>();

    private String yelpId;
    private String googlePlaceId;

    private MerchantResult longTailMerchant;

    @androidx.annotation.Nullable
    private MerchantResult textBasedMerchant;

    @androidx.annotation.Nullable
    private LogoMerchant logoMerchant = null;

    /**
     * Appends without checking for duplicates, so a product added twice appears twice.
     */
    @NonNull
    public Receipt addOcrProduct(@NonNull OcrProduct product) {
        synchronized (lock) {
            ocrProducts.add(product);
            return this;
        }
    }

    /**
     * Adds the whole batch in one locked step, so another writer's additions cannot land in the
     * middle of it; a null list makes addAll throw NullPointerException.
     */
    public Receipt addOcrProducts(@NonNull List<OcrProduct> products) {
        synchronized (lock) {
            this.ocrProducts.addAll(products);
            return this;
        }
    }

    /**
     * Appends to the stored payments with no duplicate check; an empty list changes nothing, and
     * nothing is returned, so this call cannot be chained.
     */
    public void addPayments(@NonNull List<OcrPaymentMethod> payments) {
        synchronized (lock) {
            this.paymentMethods.addAll(payments);
        }
    }

    /**
     * Appends one raw OCR string; the list keeps every string in the order it was added.
     */
    @NonNull
    public Receipt addRawResult(@NonNull String rawResult) {
        synchronized (lock) {
            rawResults.add(rawResult);
            return this;
        }
    }

    @NonNull
    public String blinkReceiptId() {
        return blinkReceiptId;
    }

    /**
     * The field is final and initialised, so the map is never null here despite the annotation,
     * and changes made through it change this receipt.
     */
    @androidx.annotation.Nullable
    public Map<String, Candidate> candidateMap() {
        return candidateMap;
    }

    /**
     * Written to the cashier field, which is read back through cashierId().
     */
    @NonNull
    public Receipt cashier(@androidx.annotation.Nullable StringType cashier) {
        synchronized (lock) {
            this.cashier = cashier;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType cashierId() {
        return cashier;
    }

    @NonNull
    public Receipt channel(@androidx.annotation.Nullable StringType channel) {
        synchronized (lock) {
            this.channel = channel;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType channel() {
        return channel;
    }

    /**
     * Adds to the running count instead of replacing it: charactersTotal(120) followed by
     * charactersTotal(80) leaves 200, and a negative argument lowers it.
     */
    @NonNull
    public Receipt charactersTotal(int charactersTotal) {
        synchronized (lock) {
            this.charactersTotal += charactersTotal;
            return this;
        }
    }

    public int charactersTotal() {
        return charactersTotal;
    }

    /**
     * Empties the list in place, so a list obtained earlier from discounts() is now empty as well.
     */
    public void clearDiscounts() {
        synchronized (lock) {
            discounts.clear();
        }
    }

    /**
     * Empties the product list in place; hasProducts() returns false afterwards until a product is
     * added again.
     */
    public void clearOcrProducts() {
        synchronized (lock) {
            ocrProducts.clear();
        }
    }

    /**
     * After this call paymentMethods() returns null again.
     */
    public void clearPayments() {
        synchronized (lock) {
            paymentMethods.clear();
        }
    }

    @androidx.annotation.Nullable
    public StringType combinedRaw() {
        return combinedRaw;
    }

    @NonNull
    public Receipt combinedRaw(@androidx.annotation.Nullable StringType combinedRaw) {
        synchronized (lock) {
            this.combinedRaw = combinedRaw;
            return this;
        }
    }

    /**
     * Accumulates: confidenceTotal(0.9f) followed by confidenceTotal(0.7f) leaves about 1.6f,
     * within float rounding.
     */
    @NonNull
    public Receipt confidenceTotal(float confidenceTotal) {
        synchronized (lock) {
            this.confidenceTotal += confidenceTotal;
            return this;
        }
    }

    public float confidenceTotal() {
        return confidenceTotal;
    }

    /**
     * Overwrites the default unknown banner id; a later call replaces the earlier value.
     */
    @NonNull
    public Receipt detectedBannerId(int detectedBannerId) {
        synchronized (lock) {
            this.detectedBannerId = detectedBannerId;
            return this;
        }
    }

    public int detectedBannerId() {
        return detectedBannerId;
    }

    /**
     * Appends one discount with no duplicate check.
     */
    public void discount(@NonNull OcrDiscount discount) {
        synchronized (lock) {
            discounts.add(discount);
        }
    }

    /**
     * Appends to the discounts already held; a null or empty list leaves them unchanged, and
     * passing the same list twice duplicates its entries.
     */
    public void discounts(@NonNull List<OcrDiscount> discounts) {
        synchronized (lock) {
            if (!CollectionUtils.isNullOrEmpty(discounts)) {
                this.discounts.addAll(discounts);
            }
        }
    }

    @androidx.annotation.Nullable
    public StringType subtotalMatches() {
        return subtotalMatches;
    }

    /**
     * Returns the live, never-null list, so later sorts and clears on this receipt show up in it.
     */
    @androidx.annotation.Nullable
    public List<OcrDiscount> discounts() {
        return discounts;
    }

    /**
     * Reads the text of subtotalMatches through TypeValueUtils.value and compares it to "YES"
     * ignoring case. equalsIgnoreCase returns false for a null argument, so a null read gives
     * false. For example, "yes" gives true and "NO" gives false.
     */
    public boolean doesSubtotalMatch() {
        return SUBTOTAL_MATCH_KEY.equalsIgnoreCase(TypeValueUtils.value(subtotalMatches));
    }

    @NonNull
    public Receipt foundBottomEdge(boolean foundEdge) {
        synchronized (lock) {
            this.foundBottomEdge = foundEdge;
            return this;
        }
    }

    public boolean foundBottomEdge() {
        return foundBottomEdge;
    }

    @NonNull
    public Receipt foundScreen(boolean screen) {
        synchronized (lock) {
            foundScreen = screen;
            return this;
        }
    }

    public boolean foundScreen() {
        return foundScreen;
    }

    @NonNull
    public Receipt foundTopEdge(boolean foundEdge) {
        synchronized (lock) {
            this.foundTopEdge = foundEdge;
            return this;
        }
    }

    public boolean foundTopEdge() {
        return foundTopEdge;
    }

    /**
     * Scans under the lock and stops at the first product whose fuelType is non-empty, and an
     * empty list returns false without looping. For example, products with fuelType null, "" and
     * "Regular" return true at the third.
     */
    public boolean fuelTypeFoundInProducts() {
        synchronized (lock) {
            if (CollectionUtils.isNullOrEmpty(ocrProducts)) {
                return false;
            }
            for (OcrProduct product : ocrProducts) {
                if (!StringUtils.isNullOrEmpty(product.fuelType)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * This class has no getter for the place id; the value shows up only in toString.
     */
    @NonNull
    public Receipt googlePlaceId(@androidx.annotation.Nullable String googlePlaceId) {
        synchronized (lock) {
            this.googlePlaceId = googlePlaceId;
            return this;
        }
    }

    /**
     * True once at least one product has been added and not cleared since.
     */
    public boolean hasProducts() {
        return !CollectionUtils.isNullOrEmpty(ocrProducts);
    }

    @NonNull
    public Receipt instacartShopper(boolean isInstacartShopper) {
        synchronized (lock) {
            instacartShopper = isInstacartShopper;
            return this;
        }
    }

    public boolean instacartShopper() {
        return instacartShopper;
    }

    @NonNull
    public Receipt last4Digits(@androidx.annotation.Nullable StringType last4Digits) {
        synchronized (lock) {
            this.last4Digits = last4Digits;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType last4Digits() {
        return last4Digits;
    }

    @NonNull
    public Receipt logoMerchant(@androidx.annotation.Nullable LogoMerchant logoMerchant) {
        synchronized (lock) {
            this.logoMerchant = logoMerchant;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public LogoMerchant logoMerchant() {
        return logoMerchant;
    }

    /**
     * Stores the value in the longTailMerchant field, which longTailMerchant() reads; the setter
     * and getter names differ.
     */
    @NonNull
    public Receipt longTailMerchantName(@NonNull MerchantResult merchantResult) {
        this.longTailMerchant = merchantResult;
        return this;
    }

    @androidx.annotation.Nullable
    public MerchantResult longTailMerchant() {
        return longTailMerchant;
    }

    @NonNull
    public Receipt longTransactionId(@androidx.annotation.Nullable StringType longTransactionId) {
        synchronized (lock) {
            this.longTransactionId = longTransactionId;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType longTransactionId() {
        return longTransactionId;
    }

    @NonNull
    public Receipt loyaltyProgram(boolean hasLoyaltyProgram) {
        synchronized (lock) {
            this.loyaltyProgram = hasLoyaltyProgram;
            return this;
        }
    }

    public boolean loyaltyProgram() {
        return loyaltyProgram;
    }

    @NonNull
    public Receipt mallName(@androidx.annotation.Nullable StringType mallName) {
        synchronized (lock) {
            this.mallName = mallName;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType mallName() {
        return mallName;
    }

    @NonNull
    public Receipt merchantMatchGuess(@androidx.annotation.Nullable StringType merchantMatchGuess) {
        synchronized (lock) {
            this.merchantMatchGuess = merchantMatchGuess;
            return this;
        }
    }

    /**
     * Backs a public field of the same name, so the value can also be set directly without going
     * through this setter.
     */
    @NonNull
    public Receipt merchantMatchBannerIdIfFuel(int merchantMatchBannerIdIfFuel) {
        synchronized (lock) {
            this.merchantMatchBannerIdIfFuel = merchantMatchBannerIdIfFuel;
            return this;
        }
    }

    public int merchantMatchBannerIdIfFuel() {
        return merchantMatchBannerIdIfFuel;
    }

    @androidx.annotation.Nullable
    public String merchantMatchNameIfFuel() {
        return merchantMatchNameIfFuel;
    }

    @NonNull
    public Receipt merchantMatchNameIfFuel(@androidx.annotation.Nullable String merchantMatchNameIfFuel) {
        synchronized (lock) {
            this.merchantMatchNameIfFuel = merchantMatchNameIfFuel;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType merchantMatchGuess() {
        return merchantMatchGuess;
    }

    @androidx.annotation.Nullable
    public StringType merchantName() {
        return merchantName;
    }

    @NonNull
    public Receipt merchantName(@androidx.annotation.Nullable StringType merchantName) {
        synchronized (lock) {
            this.merchantName = merchantName;
            return this;
        }
    }

    @NonNull
    public Receipt merchantSource(@androidx.annotation.Nullable String merchantSource) {
        synchronized (lock) {
            this.merchantSource = merchantSource;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public String merchantSource() {
        return merchantSource;
    }

    /**
     * Replaces the stored value, unlike confidenceTotal, which accumulates.
     */
    @NonNull
    public Receipt ocrConfidence(float ocrConfidence) {
        synchronized (lock) {
            this.ocrConfidence = ocrConfidence;
            return this;
        }
    }

    public float ocrConfidence() {
        return ocrConfidence;
    }

    /**
     * Returns the live product list, never null despite the annotation.
     */
    @androidx.annotation.Nullable
    public List<OcrProduct> ocrProducts() {
        return ocrProducts;
    }

    /**
     * Builds a new list through PaymentMethodsMapper on every call, whose element type differs
     * from the stored list's, so the result is never the stored list itself. Returns null instead
     * of an empty list when no payments have been added or after clearPayments.
     */
    @androidx.annotation.Nullable
    public List<PaymentMethod> paymentMethods() {
        if (!CollectionUtils.isNullOrEmpty(paymentMethods)) {
            return new PaymentMethodsMapper().transform(paymentMethods);
        }
        return null;
    }

    @NonNull
    public Receipt paymentTerminalId(@androidx.annotation.Nullable StringType paymentTerminalId) {
        synchronized (lock) {
            this.paymentTerminalId = paymentTerminalId;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType paymentTerminalId() {
        return paymentTerminalId;
    }

    @NonNull
    public Receipt paymentTransactionId(@androidx.annotation.Nullable StringType paymentTransactionId) {
        synchronized (lock) {
            this.paymentTransactionId = paymentTransactionId;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType paymentTransactionId() {
        return paymentTransactionId;
    }

    /**
     * Stored in the purchaseDate field, which purchaseDateTime() reads.
     */
    @NonNull
    public Receipt purchaseDateTime(@androidx.annotation.Nullable DateTime purchaseDate) {
        synchronized (lock) {
            this.purchaseDate = purchaseDate;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public DateTime purchaseDateTime() {
        return purchaseDate;
    }

    @NonNull
    public Receipt purchaseType(@androidx.annotation.Nullable StringType purchaseType) {
        synchronized (lock) {
            this.purchaseType = purchaseType;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType purchaseType() {
        return purchaseType;
    }

    /**
     * Returns the live ArrayList as its concrete type, so callers can use ArrayList-specific
     * methods on it.
     */
    @NonNull
    public ArrayList<String> rawResults() {
        return rawResults;
    }

    @NonNull
    public Receipt registerId(@androidx.annotation.Nullable StringType registerId) {
        synchronized (lock) {
            this.registerId = registerId;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType registerId() {
        return registerId;
    }

    // Reorder the coupons as they appear on the receipt
    public void sortCouponsByLineNumber() {
        synchronized (lock) {
            Collections.sort(
                    discounts,
                    (t1, t2) -> t1.line - t2.line
            );
        }
    }

    public void sortProductsByLineNumber() {
        // Sorts products in place in ascending line order, with the same stable tie handling as
        // the discount sort, so products on one line keep their insertion order.
        synchronized (lock) {
            Collections.sort(
                    ocrProducts,
                    (t1, t2) -> t1.line - t2.line
            );
        }
    }

    /**
     * Written to the field named address, which storeAddress() reads.
     */
    @NonNull
    public Receipt storeAddress(@androidx.annotation.Nullable StringType storeAddress) {
        synchronized (lock) {
            this.address = storeAddress;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType storeAddress() {
        return address;
    }

    @NonNull
    public Receipt storeCity(@androidx.annotation.Nullable StringType storeCity) {
        synchronized (lock) {
            this.storeCity = storeCity;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType storeCity() {
        return storeCity;
    }

    @NonNull
    public Receipt storeCountry(@androidx.annotation.Nullable StringType storeCountry) {
        synchronized (lock) {
            this.storeCountry = storeCountry;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType storeCountry() {
        return storeCountry;
    }

    @NonNull
    public Receipt storeNumber(@androidx.annotation.Nullable StringType storeNumber) {
        synchronized (lock) {
            this.storeNumber = storeNumber;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType storeNumber() {
        return storeNumber;
    }

    @NonNull
    public Receipt storePhone(@androidx.annotation.Nullable StringType storePhone) {
        synchronized (lock) {
            this.storePhone = storePhone;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType storePhone() {
        return storePhone;
    }

    @NonNull
    public Receipt storeState(@androidx.annotation.Nullable StringType storeState) {
        synchronized (lock) {
            this.storeState = storeState;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType storeState() {
        return storeState;
    }

    @NonNull
    public Receipt storeZip(@androidx.annotation.Nullable StringType storeZip) {
        synchronized (lock) {
            this.storeZip = storeZip;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType storeZip() {
        return storeZip;
    }

    @NonNull
    public Receipt subTotal(@androidx.annotation.Nullable FloatType subTotal) {
        synchronized (lock) {
            this.subTotal = subTotal;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public FloatType subTotal() {
        return subTotal;
    }

    /**
     * The text stored here is what doesSubtotalMatch compares with "YES".
     */
    @NonNull
    public Receipt subtotalMatches(@androidx.annotation.Nullable StringType doesSubTotalMatch) {
        synchronized (lock) {
            this.subtotalMatches = doesSubTotalMatch;
            return this;
        }
    }

    @NonNull
    public Receipt taxId(@androidx.annotation.Nullable StringType taxId) {
        synchronized (lock) {
            this.taxId = taxId;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType taxId() {
        return taxId;
    }

    @NonNull
    public Receipt taxes(@androidx.annotation.Nullable FloatType taxes) {
        synchronized (lock) {
            this.taxes = taxes;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public FloatType taxes() {
        return taxes;
    }

    @NonNull
    public Receipt tip(@androidx.annotation.Nullable FloatType tip) {
        synchronized (lock) {
            this.tip = tip;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public FloatType tip() {
        return tip;
    }

    @NonNull
    public Receipt total(@androidx.annotation.Nullable FloatType total) {
        synchronized (lock) {
            this.total = total;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public FloatType total() {
        return total;
    }

    /**
     * Written to the transaction field, which transactionId() reads.
     */
    @NonNull
    public Receipt transaction(@androidx.annotation.Nullable StringType transaction) {
        synchronized (lock) {
            this.transaction = transaction;
            return this;
        }
    }

    @androidx.annotation.Nullable
    public StringType transactionId() {
        return transaction;
    }

    /**
     * This class has no getter for the id; it appears only in toString.
     */
    @NonNull
    public Receipt yelpId(@androidx.annotation.Nullable String yelpId) {
        synchronized (lock) {
            this.yelpId = yelpId;
            return this;
        }
    }

    /**
     * Returns void, unlike most setters here, so it cannot be chained.
     */
    public void textBasedMerchant(@androidx.annotation.Nullable MerchantResult merchantResult) {
        this.textBasedMerchant = merchantResult;
    }

    @androidx.annotation.Nullable
    public MerchantResult textBasedMerchant() {
        return textBasedMerchant;
    }

    @Override
    @NonNull
    public String toString() {
        // Concatenates every field, including the lock's default identity string and the full
        // contents of the product, discount, payment, candidate and raw-result collections, so the
        // output grows with the receipt. It reads the fields without taking the lock.
        return "Receipt{" +
                "lock=" + lock +
                ", ocrProducts=" + ocrProducts +
                ", instacartShopper=" + instacartShopper +
                ", discounts=" + discounts +
                ", paymentMethods=" + paymentMethods +
                ", blinkReceiptId='" + blinkReceiptId + '\'' +
                ", subTotal=" + subTotal +
                ", total=" + total +
                ", tip=" + tip +
                ", taxes=" + taxes +
                ", purchaseDate=" + purchaseDate +
                ", cashier=" + cashier +
                ", transaction=" + transaction +
                ", registerId=" + registerId +
                ", merchantName=" + merchantName +
                ", storePhone=" + storePhone +
                ", storeNumber=" + storeNumber +
                ", storeCity=" + storeCity +
                ", storeState=" + storeState +
                ", storeZip=" + storeZip +
                ", paymentTerminalId=" + paymentTerminalId +
                ", paymentTransactionId=" + paymentTransactionId +
                ", storeCountry=" + storeCountry +
                ", yelpId='" + yelpId + '\'' +
                ", googlePlaceId='" + googlePlaceId + '\'' +
                ", address=" + address +
                ", candidateMap=" + candidateMap +
                ", rawResults=" + rawResults +
                ", taxId=" + taxId +
                ", mallName=" + mallName +
                ", longTransactionId=" + longTransactionId +
                ", last4Digits=" + last4Digits +
                ", merchantSource='" + merchantSource + '\'' +
                ", detectedBannerId=" + detectedBannerId +
                ", foundTopEdge=" + foundTopEdge +
                ", foundBottomEdge=" + foundBottomEdge +
                ", subtotalMatches=" + subtotalMatches +
                ", combinedRaw=" + combinedRaw +
                ", merchantMatchGuess=" + merchantMatchGuess +
                ", loyaltyProgram=" + loyaltyProgram +
                ", logoMerchant=" + logoMerchant +
                ", channel=" + channel +
                ", confidenceTotal=" + confidenceTotal +
                ", charactersTotal=" + charactersTotal +
                ", ocrConfidence=" + ocrConfidence +
                ", foundScreen=" + foundScreen +
                ", longTailMerchant=" + longTailMerchant +
                ", purchaseType=" + purchaseType +
                ", merchantMatchBannerIdIfFuel=" + merchantMatchBannerIdIfFuel +
                ", merchantMatchNameIfFuel='" + merchantMatchNameIfFuel + '\'' +
                ", textBasedMerchant=" + textBasedMerchant +
                '}';
    }
}

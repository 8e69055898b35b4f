/*
 * Holds one parsed reply from the receipt recognition endpoint. Gson fills the annotated fields
 * from the JSON body, LinuxServiceImpl.execute then sets the success flag, and
 * LinuxResultsTransformer reads the getters to build an OcrResult. Most receipt values arrive as
 * StringType or FloatType wrappers that carry a value and a confidence, while a few strings,
 * booleans and numbers are taken as they are. Besides success there are no setters, so after
 * parsing only that flag changes.
 */
package com.microblink.internal.services.linux;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.microblink.core.FloatType;
import com.microblink.core.StringType;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Instances come from Gson through the no-argument constructor, or from the shared
 * LinuxService.EMPTY instance that is returned when no usable reply exists.
 */
public final class LinuxResponse {

    /**
     * Read as a plain string; the transformer copies it only when it is non-empty and then gives
     * it a fixed confidence of 100, as it does for paymentTransactionId.
     */
    @SerializedName("payment_terminal_id")
    private String paymentTerminalId;

    @SerializedName("payment_transaction_id")
    private String paymentTransactionId;

    /**
     * The JSON key long_transaction differs from the field name, so the annotation, not the field
     * name, decides what Gson reads.
     */
    @SerializedName("long_transaction")
    private StringType longTransactionId;

    @SerializedName("channel")
    private StringType channel;

    /**
     * A non-empty value here makes execute mark the reply unsuccessful, and the transformer then
     * returns null for it.
     */
    @SerializedName("error")
    private String error;

    @SerializedName("sdk_version")
    private String sdkVersion;

    /**
     * Primitive, so a missing key leaves 0 rather than null; the same holds for loyaltyProgram,
     * subtotalMatches and ocrConfidence.
     */
    @SerializedName("banner_id")
    private int bannerId;

    @SerializedName("merchant_logo")
    private String merchantLogo;

    @SerializedName("phones")
    private List<StringType> phones;

    @SerializedName("products")
    private List<Product> products;

    @SerializedName("cashier")
    private StringType cashier;

    @SerializedName("date")
    private StringType date;

    @SerializedName("discounts")
    private List<Discount> discounts;

    @SerializedName("merchant_csv")
    private String merchantCsv;

    @SerializedName("merchant_name")
    private String merchantName;

    @SerializedName("merchant_source")
    private String merchantSource;

    @SerializedName("loyalty_program")
    private boolean loyaltyProgram;

    /**
     * Unlike the other keys this one is camelCase, so the JSON must use paymentMethods exactly.
     */
    @SerializedName("paymentMethods")
    private List<PaymentMethod> paymentMethods;

    @SerializedName("raw_text")
    private String rawText;

    @SerializedName("register")
    private StringType register;

    @SerializedName("store")
    private StringType store;

    @SerializedName("store_city")
    private StringType storeCity;

    @SerializedName("store_state")
    private StringType storeState;

    @SerializedName("store_street")
    private StringType storeStreet;

    @SerializedName("store_zip")
    private StringType storeZip;

    /**
     * Subtotal, taxes and total are copied by the transformer only when PricingUtils.valid accepts
     * them, while the text wrappers are copied whenever they are non-null.
     */
    @SerializedName("subtotal")
    private FloatType subtotal;

    @SerializedName("taxes")
    private FloatType taxes;

    @SerializedName("transaction")
    private StringType transaction;

    @SerializedName("total")
    private FloatType total;

    @SerializedName("tax_id")
    private StringType taxId;

    @SerializedName("time")
    private StringType time;

    @SerializedName("last4cc")
    private StringType last4cc;

    /**
     * The transformer turns true into the string YES and false into null.
     */
    @SerializedName("subtotal_matches")
    private boolean subtotalMatches;

    @SerializedName("merchant_guess")
    private String merchantMatchGuess;

    @SerializedName("ocr_confidence")
    private float ocrConfidence;

    /**
     * Has no SerializedName, so Gson can only match it by its field name; execute overwrites it
     * after parsing, and the default false is what makes EMPTY fail the transformer's check.
     */
    private boolean success = false;

    public LinuxResponse() {
    }

    @Nullable
    public String paymentTerminalId() {
        return paymentTerminalId;
    }

    @Nullable
    public String paymentTransactionId() {
        return paymentTransactionId;
    }

    @Nullable
    public StringType longTransactionId() {
        return longTransactionId;
    }

    @Nullable
    public StringType channel() {
        return channel;
    }

    @Nullable
    public String error() {
        return error;
    }

    @Nullable
    public String sdkVersion() {
        return sdkVersion;
    }

    public int bannerId() {
        return bannerId;
    }

    @Nullable
    public String merchantLogo() {
        return merchantLogo;
    }

    /**
     * Returns the stored list itself, null when the key is absent; entries can be null, and the
     * transformer skips those.
     */
    @Nullable
    public List<StringType> phones() {
        return phones;
    }

    @Nullable
    public List<Product> products() {
        return products;
    }

    @Nullable
    public StringType cashier() {
        return cashier;
    }

    @Nullable
    public StringType date() {
        return date;
    }

    @Nullable
    public List<Discount> discounts() {
        return discounts;
    }

    @Nullable
    public String merchantCsv() {
        return merchantCsv;
    }

    @Nullable
    public String merchantName() {
        return merchantName;
    }

    @Nullable
    public String merchantSource() {
        return merchantSource;
    }

    public boolean loyaltyProgram() {
        return loyaltyProgram;
    }

    @Nullable
    public List<PaymentMethod> paymentMethods() {
        return paymentMethods;
    }

    @Nullable
    public String rawText() {
        return rawText;
    }

    @Nullable
    public StringType register() {
        return register;
    }

    @Nullable
    public StringType store() {
        return store;
    }

    @Nullable
    public StringType storeCity() {
        return storeCity;
    }

    @Nullable
    public StringType storeState() {
        return storeState;
    }

    @Nullable
    public StringType storeStreet() {
        return storeStreet;
    }

    @Nullable
    public StringType storeZip() {
        return storeZip;
    }

    @Nullable
    public FloatType subtotal() {
        return subtotal;
    }

    @Nullable
    public FloatType taxes() {
        return taxes;
    }

    @Nullable
    public StringType transaction() {
        return transaction;
    }

    @Nullable
    public FloatType total() {
        return total;
    }

    @Nullable
    public StringType taxId() {
        return taxId;
    }

    @Nullable
    public StringType time() {
        return time;
    }

    @Nullable
    public StringType last4cc() {
        return last4cc;
    }

    public boolean subtotalMatches() {
        return subtotalMatches;
    }

    @Nullable
    public String merchantMatchGuess() {
        return merchantMatchGuess;
    }

    public float ocrConfidence() {
        return ocrConfidence;
    }

    /**
     * True only after execute has parsed a body whose error field is empty; EMPTY and replies
     * carrying an error report false.
     */
    public boolean success() {
        return success;
    }

    /**
     * Changes this object and returns it for chaining; since EMPTY is one shared instance, setting
     * the flag on it would affect every later caller that receives it.
     */
    @NonNull
    public LinuxResponse success(boolean success) {
        this.success = success;
        return this;
    }

    /**
     * Prints every parsed field plus success; wrappers and lists contribute their own toString
     * output.
     */
    @Override
    public String toString() {
        return "LinuxResponse{" +
                "paymentTerminalId='" + paymentTerminalId + '\'' +
                ", paymentTransactionId='" + paymentTransactionId + '\'' +
                ", longTransactionId=" + longTransactionId +
                ", channel=" + channel +
                ", error='" + error + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", bannerId=" + bannerId +
                ", merchantLogo='" + merchantLogo + '\'' +
                ", phones=" + phones +
                ", products=" + products +
                ", cashier=" + cashier +
                ", date=" + date +
                ", discounts=" + discounts +
                ", merchantCsv='" + merchantCsv + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", merchantSource='" + merchantSource + '\'' +
                ", paymentMethods=" + paymentMethods +
                ", rawText='" + rawText + '\'' +
                ", register=" + register +
                ", store=" + store +
                ", storeCity=" + storeCity +
                ", storeState=" + storeState +
                ", storeStreet=" + storeStreet +
                ", storeZip=" + storeZip +
                ", subtotal=" + subtotal +
                ", taxes=" + taxes +
                ", transaction=" + transaction +
                ", total=" + total +
                ", taxId=" + taxId +
                ", time=" + time +
                ", last4cc=" + last4cc +
                ", subtotalMatches=" + subtotalMatches +
                ", merchantMatchGuess='" + merchantMatchGuess + '\'' +
                ", ocrConfidence=" + ocrConfidence +
                ", loyaltyProgram=" + loyaltyProgram +
                ", success=" + success +
                '}';
    }
}

/*
 * Carries the receipt values gathered for a duplicate search as one read-only snapshot. Callers
 * get a Builder from newBuilder(), set whichever values they have through its chained setters, and
 * call build(), which passes the builder to the constructor so every field is copied once. After
 * that the object only exposes getters. Any value whose setter was never called reads as null,
 * except merchantConfidence, which reads 0f, and screenFound, which reads false. The builder can
 * keep changing and build again without touching objects already built, except that lists and maps
 * are shared by reference.
 */
package com.microblink.internal.services.duplicates;

import androidx.annotation.NonNull;

import com.microblink.core.FloatType;
import com.microblink.core.Product;
import com.microblink.core.StringType;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Parameters used internally to transport search data between classes.
 */
public final class SearchParameters {
    /**
     * barcode and blinkReceiptId are plain Strings, while the other text values are held as
     * StringType, so the matching builder setters take different argument types.
     */
    @Nullable
    private final String barcode;
    @Nullable
    private final StringType phoneNumber;
    @Nullable
    private final StringType zipCode;
    private final FloatType total;
    @Nullable
    private final StringType last4CreditCard;
    @Nullable
    private final StringType time;
    @Nullable
    private final StringType transactionId;
    @Nullable
    private final StringType cashierId;
    @Nullable
    private final StringType merchantName;
    @Nullable
    private final StringType registerId;
    @Nullable
    private final StringType date;
    @Nullable
    private final Date receiptDateTime;
    /**
     * products, fraudData and merchantDetectionResults hold the exact list and map objects given
     * to the builder. Nothing copies them, so changes made to those collections after build() show
     * through the getters.
     */
    @Nullable
    private final List<Product> products;
    @Nullable
    private final Map<String, String> fraudData;
    /**
     * Primitive fields cannot be null. An unset confidence is 0f and an unset screenFound is
     * false, so a reader cannot tell "never set" from an explicit 0f or false.
     */
    private final float merchantConfidence;
    private final boolean screenFound;
    @Nullable
    private final String blinkReceiptId;
    @Nullable
    private final Map<String, String> merchantDetectionResults;

    /**
     * Copies each builder field into the final fields at the moment of the call. It reads the
     * builder's private fields directly, so passing null throws NullPointerException. Because it
     * is public, new SearchParameters(builder) gives the same result as builder.build().
     */
    public SearchParameters(@NonNull Builder builder) {
        this.blinkReceiptId = builder.blinkReceiptId;
        this.barcode = builder.barcode;
        this.phoneNumber = builder.phoneNumber;
        this.zipCode = builder.zipCode;
        this.total = builder.total;
        this.last4CreditCard = builder.last4CreditCard;
        this.time = builder.time;
        this.transactionId = builder.transactionId;
        this.cashierId = builder.cashierId;
        this.merchantName = builder.merchantName;
        this.registerId = builder.registerId;
        this.date = builder.date;
        this.receiptDateTime = builder.receiptDateTime;
        this.products = builder.products;
        this.fraudData = builder.fraudData;
        this.merchantConfidence = builder.merchantConfidence;
        this.screenFound = builder.screenFound;
        this.merchantDetectionResults = builder.merchantDetectionResults;
    }

    /**
     * Returns a fresh builder with every field at its default, so each search starts empty rather
     * than from values left by an earlier search.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    public String barcode() {
        return barcode;
    }

    @Nullable
    public String blinkReceiptId() {
        return blinkReceiptId;
    }

    @Nullable
    public StringType cashierId() {
        return cashierId;
    }

    @Nullable
    public StringType date() {
        return date;
    }

    @Nullable
    public Map<String, String> fraudData() {
        return fraudData;
    }

    @Nullable
    public StringType last4CreditCard() {
        return last4CreditCard;
    }

    public float merchantConfidence() {
        return merchantConfidence;
    }

    @Nullable
    public Map<String, String> merchantDetectionResults() {
        return merchantDetectionResults;
    }

    @Nullable
    public StringType merchantName() {
        return merchantName;
    }

    @Nullable
    public StringType phoneNumber() {
        return phoneNumber;
    }

    @Nullable
    public List<Product> products() {
        return products;
    }

    @Nullable
    public Date receiptDateTime() {
        return receiptDateTime;
    }

    @Nullable
    public StringType registerId() {
        return registerId;
    }

    public boolean screenFound() {
        return screenFound;
    }

    @Nullable
    public StringType time() {
        return time;
    }

    @Nullable
    public FloatType total() {
        return total;
    }

    @Nullable
    public StringType transactionId() {
        return transactionId;
    }

    @Nullable
    public StringType zipCode() {
        return zipCode;
    }

    /**
     * Prints every field on one line. Only barcode and blinkReceiptId are wrapped in quotes, so a
     * null there prints as 'null' in quotes, while null wrapped values print as a bare null.
     */
    @Override
    public String toString() {
        return "SearchParameters{" +
                "barcode='" + barcode + '\'' +
                ", phoneNumber=" + phoneNumber +
                ", zipCode=" + zipCode +
                ", total=" + total +
                ", last4CreditCard=" + last4CreditCard +
                ", time=" + time +
                ", transactionId=" + transactionId +
                ", cashierId=" + cashierId +
                ", merchantName=" + merchantName +
                ", registerId=" + registerId +
                ", date=" + date +
                ", receiptDateTime=" + receiptDateTime +
                ", products=" + products +
                ", fraudData=" + fraudData +
                ", merchantConfidence=" + merchantConfidence +
                ", screenFound=" + screenFound +
                ", blinkReceiptId='" + blinkReceiptId + '\'' +
                ", merchantDetectionResults=" + merchantDetectionResults +
                '}';
    }

    public static final class Builder {
        @Nullable
        private String barcode;
        @Nullable
        private StringType phoneNumber;
        @Nullable
        private StringType zipCode;
        private FloatType total;
        @Nullable
        private StringType last4CreditCard;
        @Nullable
        private StringType time;
        @Nullable
        private StringType transactionId;
        @Nullable
        private StringType cashierId;
        @Nullable
        private StringType merchantName;
        @Nullable
        private StringType registerId;
        @Nullable
        private StringType date;
        @Nullable
        private Date receiptDateTime;
        private List<Product> products;
        @Nullable
        private Map<String, String> fraudData;
        private float merchantConfidence;
        private boolean screenFound;
        @Nullable
        private String blinkReceiptId;
        @Nullable
        private Map<String, String> merchantDetectionResults;

        @NonNull
        public Builder barcode(@Nullable String barcode) {
            this.barcode = barcode;
            return this;
        }

        public Builder blinkReceiptId(@Nullable String blinkReceiptId) {
            this.blinkReceiptId = blinkReceiptId;
            return this;
        }

        /**
         * Can be called more than once. Each call returns a new SearchParameters holding the
         * values present at that moment, so later setter calls affect only objects built
         * afterwards.
         */
        @NonNull
        public SearchParameters build() {
            return new SearchParameters(this);
        }

        @NonNull
        public Builder cashierId(@Nullable StringType cashierId) {
            this.cashierId = cashierId;
            return this;
        }

        @NonNull
        public Builder date(@Nullable StringType date) {
            this.date = date;
            return this;
        }

        @NonNull
        public Builder fraudData(@Nullable Map<String, String> fraudData) {
            this.fraudData = fraudData;
            return this;
        }

        @NonNull
        public Builder last4CreditCard(@Nullable StringType last4CreditCard) {
            this.last4CreditCard = last4CreditCard;
            return this;
        }

        /**
         * Stores any float as given, including negative values or NaN; no range is checked here.
         */
        @NonNull
        public Builder merchantConfidence(float merchantConfidence) {
            this.merchantConfidence = merchantConfidence;
            return this;
        }

        @NonNull
        public Builder merchantDetectionResults(@Nullable Map<String, String> merchantDetectionResults) {
            this.merchantDetectionResults = merchantDetectionResults;
            return this;
        }

        @NonNull
        public Builder merchantName(@Nullable StringType merchantName) {
            this.merchantName = merchantName;
            return this;
        }

        @NonNull
        public Builder phoneNumber(@Nullable StringType phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        @NonNull
        public Builder products(@Nullable List<Product> products) {
            this.products = products;
            return this;
        }

        @NonNull
        public Builder receiptDateTime(@Nullable Date receiptDateTime) {
            this.receiptDateTime = receiptDateTime;
            return this;
        }

        @NonNull
        public Builder registerId(@Nullable StringType registerId) {
            this.registerId = registerId;
            return this;
        }

        @NonNull
        public Builder screenFound(boolean screenFound) {
            this.screenFound = screenFound;
            return this;
        }

        @NonNull
        public Builder time(@Nullable StringType time) {
            this.time = time;
            return this;
        }

        /**
         * Lists the same fields as SearchParameters.toString, but with merchantDetectionResults
         * before blinkReceiptId, so the two outputs differ in order.
         */
        @Override
        public String toString() {
            return "Builder{" +
                    "barcode='" + barcode + '\'' +
                    ", phoneNumber=" + phoneNumber +
                    ", zipCode=" + zipCode +
                    ", total=" + total +
                    ", last4CreditCard=" + last4CreditCard +
                    ", time=" + time +
                    ", transactionId=" + transactionId +
                    ", cashierId=" + cashierId +
                    ", merchantName=" + merchantName +
                    ", registerId=" + registerId +
                    ", date=" + date +
                    ", receiptDateTime=" + receiptDateTime +
                    ", products=" + products +
                    ", fraudData=" + fraudData +
                    ", merchantConfidence=" + merchantConfidence +
                    ", screenFound=" + screenFound +
                    ", merchantDetectionResults=" + merchantDetectionResults +
                    ", blinkReceiptId='" + blinkReceiptId + '\'' +
                    '}';
        }

        /**
         * A null passed here reaches SearchParameters.total() unchanged.
         */
        @NonNull
        public Builder total(@Nullable FloatType total) {
            this.total = total;
            return this;
        }

        @NonNull
        public Builder transactionId(@Nullable StringType transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        @NonNull
        public Builder zipCode(@Nullable StringType zipCode) {
            this.zipCode = zipCode;
            return this;
        }
    }
}

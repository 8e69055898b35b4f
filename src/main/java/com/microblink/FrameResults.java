package com.microblink;

import android.os.Bundle;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.microblink.core.Coupon;
import com.microblink.core.FloatType;
import com.microblink.core.PaymentMethod;
import com.microblink.core.Product;
import com.microblink.core.StringType;

import java.util.Date;
import java.util.List;

/**
 * <p>FrameResults POJO.</p>
 */
public final class FrameResults implements RecognizerResult {

    /**
     * Fields are all final and set once from the builder, so an instance never changes after
     * construction; list and bundle fields are stored by reference.
     */
    private final String blinkReceiptId;
    /**
     * Optional extra values carried beside the fixed receipt fields. Null when the builder never
     * set them.
     */
    @Nullable
    private final Bundle extendedFields;
    @Nullable
    private final String purchaseType;
    @Nullable
    private final StringType combinedRawText;
    /**
     * Stored as passed to the builder. Later changes to that list show up here, because no copy is
     * made.
     */
    private final List<Coupon> coupons;
    private final StringType receiptDate;
    private final StringType receiptTime;
    /**
     * Kept apart from receiptDate and receiptTime. Nothing in this class derives one from the
     * others, so they can disagree.
     */
    private final Date receiptDateTime;
    private final FloatType subtotal;
    /**
     * Defaults to false when the builder never sets it, so false can also mean "not reported".
     */
    private final boolean subtotalMatches;
    private final StringType storeCity;
    private final StringType storeState;
    private final StringType storeZip;
    private final StringType storeNumber;
    private final StringType storePhone;
    private final StringType storeAddress;
    private final StringType storeCountry;
    private final StringType merchantName;
    private final StringType merchantMatchGuess;
    private final String merchantSource;
    private final StringType cashierId;
    private final StringType transactionId;
    private final StringType longTransactionId;
    private final StringType registerId;
    private final List<PaymentMethod> paymentMethods;
    private final StringType taxId;
    private final FloatType total;
    private final FloatType tip;
    private final StringType mallName;
    private final FloatType taxes;
    /**
     * Same aliasing as coupons: the builder's list reference is kept as is.
     */
    private final List<Product> products;
    @Nullable
    private final StringType paymentTerminalId;
    @Nullable
    private final StringType paymentTransactionId;
    private final StringType last4Digits;
    /**
     * Both edge flags default to false unless the builder sets them.
     */
    private final boolean foundTopEdge;
    private final boolean foundBottomEdge;
    /**
     * Defaults to false. It is exposed only through isInstacartShopper().
     */
    private final boolean instacartShopper;
    @Nullable
    private final StringType channel;


    /**
     * <p>Constructor.</p>
     *
     * @param builder {@link Builder}.
     */
    public FrameResults(@NonNull Builder builder) {
        // Plain field-by-field copy with no validation. Any field the builder left unset arrives
        // here as null, or false for booleans. Each builder field must be copied here, or the
        // result silently keeps its default.
        combinedRawText = builder.combinedRawText;
        paymentTerminalId = builder.paymentTerminalId;
        paymentTransactionId = builder.paymentTransactionId;
        products = builder.products;
        coupons = builder.coupons;
        tip = builder.tip;
        total = builder.total;
        subtotal = builder.subtotal;
        taxes = builder.taxes;
        storeNumber = builder.storeNumber;
        merchantName = builder.merchantName;
        storeAddress = builder.storeAddress;
        storeCity = builder.storeCity;
        blinkReceiptId = builder.blinkReceiptId;
        storeState = builder.storeState;
        storeZip = builder.storeZip;
        storePhone = builder.storePhone;
        cashierId = builder.cashierId;
        transactionId = builder.transactionId;
        registerId = builder.registerId;
        paymentMethods = builder.paymentMethods;
        taxId = builder.taxId;
        mallName = builder.mallName;
        last4Digits = builder.last4Digits;
        merchantSource = builder.merchantSource;
        receiptDate = builder.receiptDate;
        receiptTime = builder.receiptTime;
        storeCountry = builder.storeCountry;
        foundBottomEdge = builder.foundBottomEdge;
        foundTopEdge = builder.foundTopEdge;
        longTransactionId = builder.longTransactionId;
        subtotalMatches = builder.subtotalMatches;
        receiptDateTime = builder.receiptDateTime;
        merchantMatchGuess = builder.merchantMatchGuess;
        extendedFields = builder.extendedFields;
        purchaseType = builder.purchaseType;
        channel = builder.channel;
        instacartShopper = builder.instacartShopper;
    }

    /**
     * Returns a new {@link Builder} instance.
     *
     * @return new builder.
     */
    @NonNull
    public static Builder newBuilder() {
        // Each call gives an independent builder. Builders are not shared or reset.
        return new Builder();
    }

    /**
     * @return The value of {@link #blinkReceiptId}.
     */
    @NonNull
    public String blinkReceiptId() {
        // Returns whatever the builder held. This constructor does not check it for null.
        return blinkReceiptId;
    }

    /**
     * @return The value of {@link #cashierId}.
     */
    @Nullable
    public StringType cashierId() {
        return cashierId;
    }

    /**
     * @return The value of {@link #channel}.
     */
    @Nullable
    public StringType channel() {
        return channel;
    }

    /**
     * @return The value of {@link #combinedRawText}.
     */
    @Nullable
    public StringType combinedRawText() {
        return combinedRawText;
    }

    /**
     * @return The value of {@link #coupons}.
     */
    @Nullable
    public List<Coupon> coupons() {
        // May be null when no coupons were set. This is distinct from an empty list the caller
        // chose to pass.
        return coupons;
    }

    /**
     * @return The value of {@link #extendedFields}.
     */
    @Nullable
    public Bundle extendedFields() {
        // The live bundle from the builder. Changes made through it are seen by every holder of
        // this result.
        return extendedFields;
    }

    /**
     * @return The value of {@link #foundBottomEdge}.
     */
    public boolean foundBottomEdge() {
        return foundBottomEdge;
    }

    /**
     * @return The value of {@link #foundTopEdge}.
     */
    public boolean foundTopEdge() {
        return foundTopEdge;
    }

    /**
     * @return The value of {@link #instacartShopper}.
     */
    public boolean isInstacartShopper() {
        // The getter name differs from the field and the builder setter. Keep that in mind when
        // searching for uses.
        return instacartShopper;
    }

    /**
     * @return The value of {@link #last4Digits}.
     */
    @Nullable
    public StringType last4cc() {
        // The getter is named last4cc while the field and builder setter use last4Digits. All
        // three refer to the same value.
        return last4Digits;
    }

    /**
     * @return The value of {@link #longTransactionId}.
     */
    @Nullable
    public StringType longTransactionId() {
        return longTransactionId;
    }

    /**
     * @return The value of {@link #mallName}.
     */
    @Nullable
    public StringType mallName() {
        return mallName;
    }

    /**
     * @return The value of {@link #merchantMatchGuess}.
     */
    @Nullable
    public StringType merchantMatchGuess() {
        return merchantMatchGuess;
    }

    /**
     * @return The value of {@link #merchantName}.
     */
    @Nullable
    public StringType merchantName() {
        return merchantName;
    }

    /**
     * @return The value of {@link #merchantSource}.
     */
    @Nullable
    public String merchantSource() {
        return merchantSource;
    }

    /**
     * @return The value of {@link #paymentMethods}.
     */
    @Nullable
    public List<PaymentMethod> paymentMethods() {
        // Null when the builder never received payment methods.
        return paymentMethods;
    }

    /**
     * @return The value of {@link #paymentTerminalId}.
     */
    @Nullable
    public StringType paymentTerminalId() {
        return paymentTerminalId;
    }

    /**
     * @return The value of {@link #paymentTransactionId}.
     */
    @Nullable
    public StringType paymentTransactionId() {
        return paymentTransactionId;
    }

    /**
     * @return The value of {@link #products}.
     */
    @Nullable
    public List<Product> products() {
        // The same list reference the builder was given, or null if never set.
        return products;
    }

    /**
     * @return The value of {@link #purchaseType}.
     */
    @Nullable
    public String purchaseType() {
        return purchaseType;
    }

    /**
     * @return The value of {@link #receiptDate}.
     */
    @Nullable
    public StringType receiptDate() {
        return receiptDate;
    }

    /**
     * @return The value of {@link #receiptDateTime}.
     */
    @Nullable
    public Date receiptDateTime() {
        // A mutable Date shared with the builder's caller. Changing it through this reference
        // changes this result.
        return receiptDateTime;
    }

    /**
     * @return The value of {@link #receiptTime}.
     */
    @Nullable
    public StringType receiptTime() {
        return receiptTime;
    }

    /**
     * @return The value of {@link #registerId}.
     */
    @Nullable
    public StringType registerId() {
        return registerId;
    }

    /**
     * @return The value of {@link #storeAddress}.
     */
    @Nullable
    public StringType storeAddress() {
        return storeAddress;
    }

    /**
     * @return The value of {@link #storeCity}.
     */
    @Nullable
    public StringType storeCity() {
        return storeCity;
    }

    /**
     * @return The value of {@link #storeCountry}.
     */
    @Nullable
    public StringType storeCountry() {
        return storeCountry;
    }

    /**
     * @return The value of {@link #storeNumber}.
     */
    @Nullable
    public StringType storeNumber() {
        return storeNumber;
    }

    /**
     * @return The value of {@link #storePhone}.
     */
    @Nullable
    public StringType storePhone() {
        return storePhone;
    }

    /**
     * @return The value of {@link #storeState}.
     */
    @Nullable
    public StringType storeState() {
        return storeState;
    }

    /**
     * @return The value of {@link #storeZip}.
     */
    @Nullable
    public StringType storeZip() {
        return storeZip;
    }

    /**
     * @return The value of {@link #subtotal}.
     */
    @Nullable
    public FloatType subtotal() {
        return subtotal;
    }

    /**
     * @return The value of {@link #subtotalMatches}.
     */
    public boolean subtotalMatches() {
        return subtotalMatches;
    }

    /**
     * @return The value of {@link #taxId}.
     */
    @Nullable
    public StringType taxId() {
        return taxId;
    }

    /**
     * @return The value of {@link #taxes}.
     */
    @Nullable
    public FloatType taxes() {
        return taxes;
    }

    /**
     * @return The value of {@link #tip}.
     */
    @Nullable
    public FloatType tip() {
        return tip;
    }

    /**
     * Covers the receipt fields in a fixed order. String-typed fields are wrapped in single quotes
     * so an empty value stays visible. Nulls print as "null".
     */
    @Override
    public String toString() {
        return "FrameResults{" +
                "receiptDate=" + receiptDate +
                ", receiptTime=" + receiptTime +
                ", products=" + products +
                ", coupons=" + coupons +
                ", total=" + total +
                ", tip=" + tip +
                ", subtotal=" + subtotal +
                ", taxes=" + taxes +
                ", storeNumber=" + storeNumber +
                ", merchantName=" + merchantName +
                ", storeAddress=" + storeAddress +
                ", storeCity=" + storeCity +
                ", blinkReceiptId='" + blinkReceiptId + '\'' +
                ", storeState=" + storeState +
                ", storeZip=" + storeZip +
                ", storeCountry=" + storeCountry +
                ", storePhone=" + storePhone +
                ", cashierId=" + cashierId +
                ", transactionId=" + transactionId +
                ", registerId=" + registerId +
                ", paymentMethods=" + paymentMethods +
                ", taxId=" + taxId +
                ", mallName=" + mallName +
                ", last4Digits=" + last4Digits +
                ", merchantSource='" + merchantSource + '\'' +
                ", foundTopEdge=" + foundTopEdge +
                ", foundBottomEdge=" + foundBottomEdge +
                ", longTransactionId=" + longTransactionId +
                ", subtotalMatches=" + subtotalMatches +
                ", receiptDateTime=" + receiptDateTime +
                ", merchantMatchGuess=" + merchantMatchGuess +
                ", extendedFields=" + extendedFields +
                ", purchaseType='" + purchaseType + '\'' +
                ", channel=" + channel +
                '}';
    }

    /**
     * @return The value of {@link #total}.
     */
    @Nullable
    public FloatType total() {
        return total;
    }

    /**
     * @return The value of {@link #transactionId}.
     */
    @Nullable
    public StringType transactionId() {
        return transactionId;
    }

    /**
     * {@link FrameResults} builder.
     */
    public static final class Builder {

        /**
         * Every field starts as null or false, and build() passes these straight through. Any
         * setter left uncalled shows up as that default in the result.
         */
        @Nullable
        private StringType combinedRawText;
        private List<Product> products;
        private List<Coupon> coupons;
        private FloatType tip;
        private FloatType total;
        @Nullable
        private StringType paymentTerminalId;
        @Nullable
        private StringType paymentTransactionId;
        private FloatType subtotal;
        private FloatType taxes;
        private StringType storeNumber;
        private StringType merchantName;
        private StringType storeAddress;
        private StringType storeCity;
        private String blinkReceiptId;
        private StringType storeState;
        private StringType storeZip;
        private StringType storePhone;
        private StringType cashierId;
        private StringType transactionId;
        private StringType registerId;
        private List<PaymentMethod> paymentMethods;
        private StringType taxId;
        private StringType mallName;
        private StringType last4Digits;
        private String merchantSource;
        private StringType receiptDate;
        private StringType receiptTime;
        private StringType storeCountry;
        private boolean foundBottomEdge;
        private boolean foundTopEdge;
        private StringType longTransactionId;
        private boolean subtotalMatches;
        private Date receiptDateTime;
        private StringType merchantMatchGuess;
        @Nullable
        private Bundle extendedFields;
        @Nullable
        private String purchaseType;
        @Nullable
        private StringType channel;
        private boolean instacartShopper;


        /**
         * Sets value for {@link #blinkReceiptId}.
         *
         * @param blinkReceiptId value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder blinkReceiptId(@Nullable String blinkReceiptId) {
            // Accepts null, and build() does not reject it.
            this.blinkReceiptId = blinkReceiptId;
            return this;
        }

        /**
         * Builds {@link FrameResults} instance.
         *
         * @return the new {@link FrameResults} instance.
         */
        @NonNull
        public FrameResults build() {
            // Neither validates nor copies. Calling build() twice gives two results that share the
            // same list, bundle and Date references. Setters called afterwards do not affect
            // already-built results, except through those shared references.
            return new FrameResults(this);
        }

        /**
         * Sets value for {@link #cashierId}.
         *
         * @param cashierId value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder cashierId(@Nullable StringType cashierId) {
            this.cashierId = cashierId;
            return this;
        }

        /**
         * Sets value for {@link #channel}.
         *
         * @param channel value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder channel(@Nullable StringType channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Sets value for {@link #combinedRawText}.
         *
         * @param combinedRawText value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder combinedRawText(@Nullable StringType combinedRawText) {
            this.combinedRawText = combinedRawText;
            return this;
        }

        /**
         * Sets value for {@link #coupons}.
         *
         * @param coupons value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder coupons(@Nullable List<Coupon> coupons) {
            // Keeps the caller's list reference. Mutating it before or after build() is visible in
            // the results.
            this.coupons = coupons;
            return this;
        }

        /**
         * Sets value for {@link #extendedFields}.
         *
         * @param extendedFields value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder extendedFields(@Nullable Bundle extendedFields) {
            // Keeps the bundle reference as given.
            this.extendedFields = extendedFields;
            return this;
        }

        /**
         * Sets value for {@link #foundBottomEdge}.
         *
         * @param foundBottomEdge value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder foundBottomEdge(boolean foundBottomEdge) {
            this.foundBottomEdge = foundBottomEdge;
            return this;
        }

        /**
         * Sets value for {@link #foundTopEdge}.
         *
         * @param foundTopEdge value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder foundTopEdge(boolean foundTopEdge) {
            this.foundTopEdge = foundTopEdge;
            return this;
        }

        /**
         * Sets value for {@link #instacartShopper}.
         *
         * @param instacartShopper value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder instacartShopper(boolean instacartShopper) {
            this.instacartShopper = instacartShopper;
            return this;
        }

        /**
         * Sets value for {@link #last4Digits}.
         *
         * @param last4Digits value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder last4Digits(@Nullable StringType last4Digits) {
            // Feeds the field that FrameResults exposes through last4cc().
            this.last4Digits = last4Digits;
            return this;
        }

        /**
         * Sets value for {@link #longTransactionId}.
         *
         * @param longTransactionId value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder longTransactionId(@Nullable StringType longTransactionId) {
            this.longTransactionId = longTransactionId;
            return this;
        }

        /**
         * Sets value for {@link #mallName}.
         *
         * @param mallName value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder mallName(@Nullable StringType mallName) {
            this.mallName = mallName;
            return this;
        }

        /**
         * Sets value for {@link #merchantMatchGuess}.
         *
         * @param merchantMatchGuess value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder merchantMatchGuess(@Nullable StringType merchantMatchGuess) {
            this.merchantMatchGuess = merchantMatchGuess;
            return this;
        }

        /**
         * Sets value for {@link #merchantName}.
         *
         * @param merchantName value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder merchantName(@Nullable StringType merchantName) {
            this.merchantName = merchantName;
            return this;
        }

        /**
         * Sets value for {@link #merchantSource}.
         *
         * @param merchantSource value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder merchantSource(@Nullable String merchantSource) {
            this.merchantSource = merchantSource;
            return this;
        }

        /**
         * Sets value for {@link #paymentMethods}.
         *
         * @param paymentMethods value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder paymentMethods(@Nullable List<PaymentMethod> paymentMethods) {
            this.paymentMethods = paymentMethods;
            return this;
        }

        /**
         * Sets value for {@link #paymentTerminalId}.
         *
         * @param paymentTerminalId value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder paymentTerminalId(@Nullable StringType paymentTerminalId) {
            this.paymentTerminalId = paymentTerminalId;
            return this;
        }

        /**
         * Sets value for {@link #paymentTransactionId}.
         *
         * @param paymentTransactionId value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder paymentTransactionId(@Nullable StringType paymentTransactionId) {
            this.paymentTransactionId = paymentTransactionId;
            return this;
        }

        /**
         * Sets value for {@link #products}.
         *
         * @param products value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder products(@Nullable List<Product> products) {
            this.products = products;
            return this;
        }

        /**
         * Sets value for {@link #purchaseType}.
         *
         * @param purchaseType value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder purchaseType(@Nullable String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        /**
         * Sets value for {@link #receiptDate}.
         *
         * @param receiptDate value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder receiptDate(@Nullable StringType receiptDate) {
            this.receiptDate = receiptDate;
            return this;
        }

        /**
         * Sets value for {@link #receiptDateTime}.
         *
         * @param receiptDateTime value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder receiptDateTime(@Nullable Date receiptDateTime) {
            // The Date is kept by reference, not cloned.
            this.receiptDateTime = receiptDateTime;
            return this;
        }

        /**
         * Sets value for {@link #receiptTime}.
         *
         * @param receiptTime value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder receiptTime(@Nullable StringType receiptTime) {
            this.receiptTime = receiptTime;
            return this;
        }

        /**
         * Sets value for {@link #registerId}.
         *
         * @param registerId value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder registerId(@Nullable StringType registerId) {
            this.registerId = registerId;
            return this;
        }

        /**
         * Sets value for {@link #storeAddress}.
         *
         * @param storeAddress value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder storeAddress(@Nullable StringType storeAddress) {
            this.storeAddress = storeAddress;
            return this;
        }

        /**
         * Sets value for {@link #storeCity}.
         *
         * @param storeCity value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder storeCity(@Nullable StringType storeCity) {
            this.storeCity = storeCity;
            return this;
        }

        /**
         * Sets value for {@link #storeCountry}.
         *
         * @param storeCountry value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder storeCountry(@Nullable StringType storeCountry) {
            this.storeCountry = storeCountry;
            return this;
        }

        /**
         * Sets value for {@link #storeNumber}.
         *
         * @param storeNumber value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder storeNumber(@Nullable StringType storeNumber) {
            this.storeNumber = storeNumber;
            return this;
        }

        /**
         * Sets value for {@link #storePhone}.
         *
         * @param storePhone value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder storePhone(@Nullable StringType storePhone) {
            this.storePhone = storePhone;
            return this;
        }

        /**
         * Sets value for {@link #storeState}.
         *
         * @param storeState value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder storeState(@Nullable StringType storeState) {
            this.storeState = storeState;
            return this;
        }

        /**
         * Sets value for {@link #storeZip}.
         *
         * @param storeZip value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder storeZip(@Nullable StringType storeZip) {
            this.storeZip = storeZip;
            return this;
        }

        /**
         * Sets value for {@link #subtotal}.
         *
         * @param subTotal value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder subTotal(@Nullable FloatType subTotal) {
            // The setter is spelled subTotal while the field and getter are subtotal.
            this.subtotal = subTotal;
            return this;
        }

        /**
         * Sets value for {@link #subtotalMatches}.
         *
         * @param subtotalMatches value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder subtotalMatches(boolean subtotalMatches) {
            // Stored as given. The builder never computes it from the subtotal or other amounts.
            this.subtotalMatches = subtotalMatches;
            return this;
        }

        /**
         * Sets value for {@link #taxId}.
         *
         * @param taxId value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder taxId(@Nullable StringType taxId) {
            this.taxId = taxId;
            return this;
        }

        /**
         * Sets value for {@link #taxes}.
         *
         * @param taxes value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder taxes(@Nullable FloatType taxes) {
            this.taxes = taxes;
            return this;
        }

        /**
         * Sets value for {@link #tip}.
         *
         * @param tip value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder tip(@Nullable FloatType tip) {
            this.tip = tip;
            return this;
        }

        /**
         * Lists every builder field, including the payment-terminal, payment-transaction and
         * raw-text values.
         */
        @Override
        public String toString() {
            return "Builder{" +
                    "products=" + products +
                    ", coupons=" + coupons +
                    ", tip=" + tip +
                    ", total=" + total +
                    ", subtotal=" + subtotal +
                    ", taxes=" + taxes +
                    ", storeNumber=" + storeNumber +
                    ", merchantName=" + merchantName +
                    ", storeAddress=" + storeAddress +
                    ", storeCity=" + storeCity +
                    ", blinkReceiptId='" + blinkReceiptId + '\'' +
                    ", storeState=" + storeState +
                    ", storeZip=" + storeZip +
                    ", storePhone=" + storePhone +
                    ", cashierId=" + cashierId +
                    ", transactionId=" + transactionId +
                    ", paymentTerminalId=" + paymentTerminalId +
                    ", paymentTransactionId=" + paymentTransactionId +
                    ", combinedRawText=" + combinedRawText +
                    ", registerId=" + registerId +
                    ", paymentMethods=" + paymentMethods +
                    ", taxId=" + taxId +
                    ", mallName=" + mallName +
                    ", last4Digits=" + last4Digits +
                    ", merchantSource='" + merchantSource + '\'' +
                    ", receiptDate=" + receiptDate +
                    ", receiptTime=" + receiptTime +
                    ", storeCountry=" + storeCountry +
                    ", foundBottomEdge=" + foundBottomEdge +
                    ", foundTopEdge=" + foundTopEdge +
                    ", longTransactionId=" + longTransactionId +
                    ", subtotalMatches=" + subtotalMatches +
                    ", receiptDateTime=" + receiptDateTime +
                    ", merchantMatchGuess=" + merchantMatchGuess +
                    ", extendedFields=" + extendedFields +
                    ", purchaseType='" + purchaseType + '\'' +
                    ", channel=" + channel +
                    '}';
        }

        /**
         * Sets value for {@link #total}.
         *
         * @param total value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder total(@Nullable FloatType total) {
            this.total = total;
            return this;
        }

        /**
         * Sets value for {@link #transactionId}.
         *
         * @param transactionId value.
         *
         * @return this instance of builder.
         */
        @NonNull
        public Builder transactionId(@Nullable StringType transactionId) {
            this.transactionId = transactionId;
            return this;
        }

    }
}

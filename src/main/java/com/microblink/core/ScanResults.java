package com.microblink.core;

import android.os.BaseBundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Fields parsed from a scanned receipt.
 *
 * <p>Use {@link #newBuilder()} to obtain an instance
 */
@Keep
public final class ScanResults implements Parcelable {

    private final String pelmeDorRawHtml;

    private final String pelmeDorShippingAddress;

    @NonNull private final Retailer retailerId;

    @Nullable private final StringType combinedRawText;
    private final boolean instacartShopper;

    @Nullable private StringType receiptDate;

    @Nullable private final StringType receiptTime;

    @Nullable private List<Product> products;

    @Nullable private final List<Coupon> coupons;

    @Nullable private final FloatType total;

    @Nullable private final FloatType tip;

    @Nullable private final FloatType subtotal;

    @Nullable private final FloatType taxes;

    @Nullable private final StringType storeNumber;

    @Nullable private final StringType merchantName;

    @Nullable private final StringType storeAddress;

    @Nullable private final StringType storeCity;

    @NonNull private final String blinkReceiptId;

    @Nullable private final StringType storeState;

    @Nullable private final StringType storeZip;

    @Nullable private final StringType storePhone;

    @Nullable private final StringType cashierId;

    @Nullable private final StringType transactionId;

    @Nullable private final StringType registerId;

    @Nullable private final List<PaymentMethod> paymentMethods;

    @Nullable private final StringType taxId;

    @Nullable private final StringType mallName;

    @Nullable private final StringType last4Digits;

    private final float ocrConfidence;

    @Nullable private final String merchantSource;

    private final boolean foundTopEdge;

    private final boolean foundBottomEdge;

    @Nullable private final String pelmeDorOrderNumber;

    @Nullable private final List<Shipment> shipments;

    @Nullable private final StringType longTransactionId;

    private final boolean subtotalMatches;

    @Nullable private final StringType storeCountry;

    @Nullable private final StringType merchantMatchGuess;

    @Nullable private final List<String> duplicateBlinkReceiptIds;

    private final boolean duplicate;

    private final boolean fraudulent;

    @Nullable private Date receiptDateTime;

    @Nullable private List<Promotion> qualifiedPromotions;

    @Nullable private List<Promotion> unqualifiedPromotions;

    @Nullable private Map<String, String> extendedFields;

    @Nullable private Map<String, String> pelmeDorAdditionalFees;

    private final int productsPendingLookup;

    @Nullable private final StringType purchaseType;

    private final boolean loyaltyForBanner;

    @Nullable private final StringType channel;

    @Nullable private Date submissionDate;

    @Nullable private final String pelmeDorOrderStatus;

    @Nullable private final String pelmeDorFulfilledBy;

    @Nullable private final String pelmeDorShippingStatus;

    @Nullable private final String pelmeDorPOSSystem;

    @Nullable private final String pelmeDorSubMerchant;

    private final boolean pelmeDorAuthenticated;

    private final String pelmeDorEmailProvider;

    private final String pelmeDorEmailId;

    /**
     * transient excludes this field from Java serialization only. Parcelling still carries it; see
     * writeToParcel.
     */
    @Nullable private final transient List<Survey> qualifiedSurveys;

    @Nullable private final String barcode;

    @Nullable private final List<ScanResults> pelmeDorComponentEmails;

    @Nullable private final String pelmeDorMerchantEmail;

    @Nullable private final String pelmeDorEmailSubject;

    private final boolean pelmeDor;

    private final float pelmeDorShippingCosts;

    @Nullable private final String currencyCode;

    @Nullable private final String clientMerchantName;

    private final boolean loyaltyProgram;

    @Nullable private final List<Integer> merchantSources;

    @Nullable private final StringType paymentTerminalId;

    @Nullable private final StringType paymentTransactionId;

    /**
     * The receipt date as it was before correctedReceiptDate replaced it. It is not written to the
     * parcel, so originalReceiptDate() returns null after unparcelling.
     */
    @Nullable private transient StringType _receiptDate;

    /**
     * Copies builder references as they are, so lists and maps are shared with the builder. Later
     * changes through the builder's collections show up in this instance.
     */
    public ScanResults(@NonNull final Builder builder) {
        this.instacartShopper = builder.instacartShopper;
        this.paymentTerminalId = builder.paymentTerminalId;
        this.merchantSources = builder.merchantSources;

        this.paymentTransactionId = builder.paymentTransactionId;
        this.combinedRawText = builder.combinedRawText;
        this.receiptDate = builder.receiptDate;
        this.receiptTime = builder.receiptTime;
        this.merchantSource = builder.merchantSource;
        this.retailerId = builder.retailerId;
        this.products = builder.products;
        this.coupons = builder.coupons;
        this.total = builder.total;
        this.tip = builder.tip;
        this.subtotal = builder.subtotal;
        this.taxes = builder.taxes;
        this.storeNumber = builder.storeNumber;
        this.merchantName = builder.merchantName;
        this.storeAddress = builder.storeAddress;
        this.storeCity = builder.storeCity;
        this.blinkReceiptId = builder.blinkReceiptId;
        this.storeState = builder.storeState;
        this.storeZip = builder.storeZip;
        this.storePhone = builder.storePhone;
        this.cashierId = builder.cashierId;
        this.transactionId = builder.transactionId;
        this.registerId = builder.registerId;
        this.paymentMethods = builder.paymentMethods;
        this.taxId = builder.taxId;
        this.mallName = builder.mallName;
        this.last4Digits = builder.last4Digits;
        this.ocrConfidence = builder.ocrConfidence;
        this.foundTopEdge = builder.foundTopEdge;
        this.foundBottomEdge = builder.foundBottomEdge;
        this.pelmeDorOrderNumber = builder.pelmeDorOrderNumber;
        this.pelmeDorOrderStatus = builder.pelmeDorOrderStatus;
        this.shipments = builder.shipments;
        this.longTransactionId = builder.longTransactionId;
        this.subtotalMatches = builder.subtotalMatches;
        this.pelmeDorRawHtml = builder.pelmeDorRawHtml;
        this.pelmeDorShippingAddress = builder.pelmeDorShippingAddress;
        this.pelmeDorEmailProvider = builder.pelmeDorEmailProvider;
        this.pelmeDorEmailId = builder.pelmeDorEmailId;
        this.duplicate = builder.duplicate;
        this.fraudulent = builder.fraudulent;
        this.storeCountry = builder.storeCountry;
        this.receiptDateTime = builder.receiptDateTime;
        this.duplicateBlinkReceiptIds = builder.duplicateBlinkReceiptIds;
        this.merchantMatchGuess = builder.merchantMatchGuess;
        this.productsPendingLookup = builder.productsPendingLookup;
        this.qualifiedPromotions = builder.qualifiedPromotions;
        this.unqualifiedPromotions = builder.unqualifiedPromotions;
        this.extendedFields = builder.extendedFields;
        this.pelmeDorAdditionalFees = builder.pelmeDorAdditionalFees;
        this.purchaseType = builder.purchaseType;
        this.loyaltyForBanner = builder.loyaltyForBanner;
        this.channel = builder.channel;
        this.pelmeDorAuthenticated = builder.pelmeDorAuthenticated;
        this.pelmeDorFulfilledBy = builder.pelmeDorFulfilledBy;
        this.pelmeDorShippingStatus = builder.pelmeDorShippingStatus;
        this.pelmeDorPOSSystem = builder.pelmeDorPOSSystem;
        this.pelmeDorSubMerchant = builder.pelmeDorSubMerchant;
        this.pelmeDorComponentEmails = builder.pelmeDorComponentEmails;
        this.pelmeDor = builder.pelmeDor;
        this.qualifiedSurveys = builder.qualifiedSurveys;
        this.barcode = builder.barcode;
        this.pelmeDorMerchantEmail = builder.pelmeDorMerchantEmail;
        this.pelmeDorEmailSubject = builder.pelmeDorEmailSubject;
        this.pelmeDorShippingCosts = builder.pelmeDorShippingCosts;
        this.currencyCode = builder.currencyCode;
        this.clientMerchantName = builder.clientMerchantName;
        this.loyaltyProgram = builder.loyaltyProgram;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Add Product object manually
     * @param brand product brand
     * @param upc product upc
     * @param productName product name
     * @param imageUrl product image url
     * @param totalPrice product total price
     * @param quantity product quantity
     * @return ScanResults object with newly added Product
     */
    @NonNull
    public ScanResults add(
            @Nullable String brand,
            @Nullable String upc,
            @Nullable String productName,
            @Nullable String imageUrl,
            float totalPrice,
            float quantity) {
        // The list is created lazily, because a builder may leave products null. When a list was
        // passed to the builder, the constructor keeps that same reference. Appending here then
        // changes the caller's list too, and throws if that list cannot be modified.
        if (products == null) {
            products = new ArrayList<>();
        }
        // Products added by hand are flagged with added(true), so they can be told apart from
        // parsed ones. The price is wrapped with a fixed 100.0F second argument, and the quantity
        // is wrapped as given.
        Product product =
                Product.newBuilder()
                        .brand(brand)
                        .upc(upc)
                        .imageUrl(imageUrl)
                        .productName(productName)
                        .totalPrice(TypeValueUtils.valueOf(totalPrice, 100.0F))
                        .quantity(new FloatType(quantity))
                        .added(true)
                        .build();
        products.add(product);

        return this;
    }

    /** @return Barcode scanned on the receipt */
    @Nullable
    public String barcode() {
        return barcode;
    }

    @NonNull
    public String blinkReceiptId() {
        return blinkReceiptId;
    }

    @Nullable
    public StringType cashierId() {
        return cashierId;
    }

    @Nullable
    public StringType channel() {
        return channel;
    }

    @Nullable
    public String clientMerchantName() {
        return clientMerchantName;
    }

    @Nullable
    public StringType combinedRawText() {
        return combinedRawText;
    }

    /**
     * Replaces the receipt date with a manually provided value when it differs, keeping the
     * previous value as the original receipt date.
     *
     * @param receiptDate The corrected receipt date
     * @return A reference to this instance, allowing method chaining
     */
    @NonNull
    public ScanResults correctedReceiptDate(@NonNull String receiptDate) {
        // Both checks must pass. An empty value is never taken as a correction, and an equal value
        // must not move the current date into the original slot.
        if (!StringUtils.isNullOrEmpty(receiptDate)
                && !receiptDate.equalsIgnoreCase(TypeValueUtils.value(this.receiptDate))) {
            // Save the current date before overwriting it; after the next line the old value is no
            // longer reachable.
            this._receiptDate = this.receiptDate;
            // A corrected date is wrapped with the same fixed 100.0F second argument that add()
            // uses for manual prices.
            this.receiptDate = TypeValueUtils.valueOf(receiptDate, 100.0F);
        }
        return this;
    }

    @Nullable
    public List<Coupon> coupons() {
        return coupons;
    }

    @Nullable
    public String currencyCode() {
        return currencyCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean duplicate() {
        return duplicate;
    }

    @Nullable
    public List<String> duplicateBlinkReceiptIds() {
        return duplicateBlinkReceiptIds;
    }

    /** @return <code>true</code> if receipt is pelmeDor, otherwise <code>false</code> */
    public boolean pelmeDor() {
        return pelmeDor;
    }

    @Nullable
    public Map<String, String> pelmeDorAdditionalFees() {
        return pelmeDorAdditionalFees;
    }

    /** @return <code>true</code> if receipt is authenticated pelmeDor, otherwise <code>false</code> */
    public boolean pelmeDorAuthenticated() {
        return pelmeDorAuthenticated;
    }

    /** @return Results of the component emails of the pelmeDor in case of group emails */
    @Nullable
    public List<ScanResults> pelmeDorComponentEmails() {
        return pelmeDorComponentEmails;
    }

    /** @return Email unique identification for parsed pelmeDor email */
    @Nullable
    public String pelmeDorEmailId() {
        return pelmeDorEmailId;
    }

    /** @return The email provider used to send the email receipt */
    @Nullable
    public String pelmeDorEmailProvider() {
        return pelmeDorEmailProvider;
    }

    /** @return The email subject used to send the email pelmeDor */
    @Nullable
    public String pelmeDorEmailSubject() {
        return pelmeDorEmailSubject;
    }

    /** @return The pelmeDor Fulfilled By Field */
    @Nullable
    public String pelmeDorFulfilledBy() {
        return pelmeDorFulfilledBy;
    }

    /** @return The parsed email used to send the email pelmeDor */
    @Nullable
    public String pelmeDorMerchantEmail() {
        return pelmeDorMerchantEmail;
    }

    /** @return The order number listed on pelmeDor */
    @Nullable
    public String pelmeDorOrderNumber() {
        return pelmeDorOrderNumber;
    }

    /** @return The order status listed on pelmeDor */
    @Nullable
    public String pelmeDorOrderStatus() {
        return pelmeDorOrderStatus;
    }

    /** @return The pelmeDor POS System */
    @Nullable
    public String pelmeDorPOSSystem() {
        return pelmeDorPOSSystem;
    }

    /** @return Raw HTML from pelmeDor email */
    @Nullable
    public String pelmeDorRawHtml() {
        return pelmeDorRawHtml;
    }

    @Nullable
    public String pelmeDorShippingAddress() {
        return pelmeDorShippingAddress;
    }

    /** @return Shipping costs listed on pelmeDor */
    public float pelmeDorShippingCosts() {
        return pelmeDorShippingCosts;
    }

    /** @return Shipping status listed on pelmeDor */
    @Nullable
    public String pelmeDorShippingStatus() {
        return pelmeDorShippingStatus;
    }

    /** @return Sub Merchant name listed on pelmeDor */
    @Nullable
    public String pelmeDorSubMerchant() {
        return pelmeDorSubMerchant;
    }

    /**
     * Identity is only the retailer plus blinkReceiptId. Two results with the same pair are equal
     * even if every parsed field differs. retailerId is compared by reference, not with equals().
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScanResults that = (ScanResults) o;
        if (retailerId != that.retailerId) return false;
        return Objects.equals(blinkReceiptId, that.blinkReceiptId);
    }

    @Nullable
    public Map<String, String> extendedFields() {
        return extendedFields;
    }

    public boolean foundBottomEdge() {
        return foundBottomEdge;
    }

    public boolean foundTopEdge() {
        return foundTopEdge;
    }

    /** @return <code>true</code> if receipt is reported as fraudulent, otherwise <code>false</code> */
    public boolean fraudulent() {
        return fraudulent;
    }

    /**
     * Uses the same two fields as equals, so equal results hash alike. Changing one of these
     * methods without the other breaks hash-based collections.
     */
    @Override
    public int hashCode() {
        // A null retailerId or blinkReceiptId adds 0 instead of throwing.
        int result = retailerId != null ? retailerId.hashCode() : 0;
        result = 31 * result + (blinkReceiptId != null ? blinkReceiptId.hashCode() : 0);
        return result;
    }

    /** @return <code>true</code> if instacart shopper, otherwise <code>false</code> */
    public boolean isInstacartShopper() {
        return instacartShopper;
    }

    /** @return last 4 digits of the paying credit card number */
    @Nullable
    public StringType last4cc() {
        return last4Digits;
    }

    @Nullable
    public StringType longTransactionId() {
        return longTransactionId;
    }

    public boolean loyaltyForBanner() {
        return loyaltyForBanner;
    }

    public boolean loyaltyProgram() {
        return loyaltyProgram;
    }

    @Nullable
    public StringType mallName() {
        return mallName;
    }

    @Nullable
    public StringType merchantMatchGuess() {
        return merchantMatchGuess;
    }

    @Nullable
    public StringType merchantName() {
        return merchantName;
    }

    @Nullable
    public String merchantSource() {
        return merchantSource;
    }

    @Nullable
    public List<Integer> merchantSources() {
        return merchantSources;
    }

    public float ocrConfidence() {
        return ocrConfidence;
    }

    @Nullable
    public StringType originalReceiptDate() {
        return _receiptDate;
    }

    @Nullable
    public List<PaymentMethod> paymentMethods() {
        return paymentMethods;
    }

    @Nullable
    public StringType paymentTerminalId() {
        return paymentTerminalId;
    }

    @Nullable
    public StringType paymentTransactionId() {
        return paymentTransactionId;
    }

    @Nullable
    public List<Product> products() {
        return products;
    }

    public int productsPendingLookup() {
        return productsPendingLookup;
    }

    @Nullable
    public StringType purchaseType() {
        return purchaseType;
    }

    @Nullable
    public List<Promotion> qualified() {
        return qualifiedPromotions;
    }

    @Nullable
    public List<Survey> qualifiedSurveys() {
        return qualifiedSurveys;
    }

    @Nullable
    public StringType receiptDate() {
        return receiptDate;
    }

    @Nullable
    public Date receiptDateTime() {
        return receiptDateTime;
    }

    @Nullable
    public StringType receiptTime() {
        return receiptTime;
    }

    @Nullable
    public StringType registerId() {
        return registerId;
    }

    /** @return retailer information */
    @NonNull
    public Retailer retailerId() {
        return retailerId;
    }

    /**
     * @return The list of objects containing shipment information listed on the e-receipt.
     */
    @Nullable
    public List<Shipment> shipments() {
        return shipments;
    }

    @Nullable
    public StringType storeAddress() {
        return storeAddress;
    }

    @Nullable
    public StringType storeCity() {
        return storeCity;
    }

    @Nullable
    public StringType storeCountry() {
        return storeCountry;
    }

    @Nullable
    public StringType storeNumber() {
        return storeNumber;
    }

    @Nullable
    public StringType storePhone() {
        return storePhone;
    }

    @Nullable
    public StringType storeState() {
        return storeState;
    }

    @Nullable
    public StringType storeZip() {
        return storeZip;
    }

    /**
     * Sets the submission date of the results.
     *
     * @param submissionDate the submission date
     * @return A reference to this instance, allowing method chaining
     */
    @NonNull
    public ScanResults submissionDate(@Nullable Date submissionDate) {
        this.submissionDate = submissionDate;
        return this;
    }

    @Nullable
    public FloatType subtotal() {
        return subtotal;
    }

    public boolean subtotalMatches() {
        return subtotalMatches;
    }

    @Nullable
    public StringType taxId() {
        return taxId;
    }

    @Nullable
    public FloatType taxes() {
        return taxes;
    }

    /** @return The tip field for the receipt */
    @Nullable
    public FloatType tip() {
        return tip;
    }

    @NonNull
    @Override
    public String toString() {
        return "ScanResults{"
                + "instacartShopper="
                + instacartShopper
                + ", receiptDate="
                + receiptDate
                + ", receiptTime="
                + receiptTime
                + ", retailerId="
                + retailerId
                + ", products="
                + products
                + ", coupons="
                + coupons
                + ", total="
                + total
                + ", tip="
                + tip
                + ", subtotal="
                + subtotal
                + ", taxes="
                + taxes
                + ", storeNumber="
                + storeNumber
                + ", merchantName="
                + merchantName
                + ", storeAddress="
                + storeAddress
                + ", storeCity="
                + storeCity
                + ", blinkReceiptId='"
                + blinkReceiptId
                + '\''
                + ", storeState="
                + storeState
                + ", storeZip="
                + storeZip
                + ", storeCountry="
                + storeCountry
                + ", storePhone="
                + storePhone
                + ", cashierId="
                + cashierId
                + ", transactionId="
                + transactionId
                + ", registerId="
                + registerId
                + ", paymentMethods="
                + paymentMethods
                + ", taxId="
                + taxId
                + ", mallName="
                + mallName
                + ", last4Digits="
                + last4Digits
                + ", ocrConfidence="
                + ocrConfidence
                + ", merchantSource='"
                + merchantSource
                + '\''
                + ", foundTopEdge="
                + foundTopEdge
                + ", foundBottomEdge="
                + foundBottomEdge
                + ", pelmeDorOrderNumber='"
                + pelmeDorOrderNumber
                + '\''
                + ", pelmeDorOrderStatus='"
                + pelmeDorOrderStatus
                + '\''
                + ", pelmeDorRawHtml='"
                + pelmeDorRawHtml
                + '\''
                + ", pelmeDorShippingAddress='"
                + pelmeDorShippingAddress
                + '\''
                + ", shipments="
                + shipments
                + ", longTransactionId="
                + longTransactionId
                + ", subtotalMatches="
                + subtotalMatches
                + ", pelmeDorEmailProvider='"
                + pelmeDorEmailProvider
                + '\''
                + ", pelmeDorEmailId='"
                + pelmeDorEmailId
                + '\''
                + ", pelmeDorAuthenticated="
                + pelmeDorAuthenticated
                + ", pelmeDor="
                + pelmeDor
                + ", pelmeDorComponentEmails="
                + pelmeDorComponentEmails
                + ", duplicate="
                + duplicate
                + ", fraudulent="
                + fraudulent
                + ", receiptDateTime="
                + receiptDateTime
                + ", duplicateBlinkReceiptIds="
                + duplicateBlinkReceiptIds
                + ", merchantMatchGuess="
                + merchantMatchGuess
                + ", productsPendingLookup="
                + productsPendingLookup
                + ", qualifiedPromotions="
                + qualifiedPromotions
                + ", unqualifiedPromotions="
                + unqualifiedPromotions
                + ", extendedFields="
                + extendedFields
                + ", pelmeDorAdditionalFees="
                + pelmeDorAdditionalFees
                + ", purchaseType='"
                + purchaseType
                + '\''
                + ", loyaltyForBanner="
                + loyaltyForBanner
                + ", channel="
                + channel
                + ", submissionDate="
                + submissionDate
                + ", pelmeDorFulfilledBy='"
                + pelmeDorFulfilledBy
                + '\''
                + ", pelmeDorShippingStatus='"
                + pelmeDorShippingStatus
                + '\''
                + ", pelmeDorPOSSystem='"
                + pelmeDorPOSSystem
                + '\''
                + ", pelmeDorSubMerchant='"
                + pelmeDorSubMerchant
                + '\''
                + ", _receiptDate="
                + _receiptDate
                + ", qualifiedSurveys="
                + qualifiedSurveys
                + ", barcode='"
                + barcode
                + '\''
                + ", pelmeDorMerchantEmail='"
                + pelmeDorMerchantEmail
                + '\''
                + ", pelmeDorEmailSubject='"
                + pelmeDorEmailSubject
                + '\''
                + ", pelmeDorShippingCosts="
                + pelmeDorShippingCosts
                + ", currencyCode='"
                + currencyCode
                + '\''
                + ", clientMerchantName='"
                + clientMerchantName
                + '\''
                + ", loyaltyProgram="
                + loyaltyProgram
                + ", merchantSources="
                + merchantSources
                + ", paymentTerminalId="
                + paymentTerminalId
                + ", paymentTransactionId="
                + paymentTransactionId
                + ", combinedRawText="
                + combinedRawText
                + "}";
    }

    /** @return The total field for the receipt */
    @Nullable
    public FloatType total() {
        return total;
    }

    @Nullable
    public StringType transactionId() {
        return transactionId;
    }

    @Nullable
    public List<Promotion> unqualified() {
        return unqualifiedPromotions;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order here is the wire format that the Parcel constructor reads back step by
        // step. Add new fields at the end of both methods and keep the two lists in the same
        // order.
        dest.writeParcelable(receiptDate, flags);
        dest.writeParcelable(receiptTime, flags);
        dest.writeParcelable(retailerId, flags);
        dest.writeTypedList(products);
        dest.writeTypedList(coupons);
        dest.writeParcelable(total, flags);
        dest.writeParcelable(subtotal, flags);
        dest.writeParcelable(taxes, flags);
        dest.writeParcelable(storeNumber, flags);
        dest.writeParcelable(merchantName, flags);
        dest.writeParcelable(storeAddress, flags);
        dest.writeParcelable(storeCity, flags);
        dest.writeString(blinkReceiptId);
        dest.writeParcelable(storeState, flags);
        dest.writeParcelable(storeZip, flags);
        dest.writeParcelable(storePhone, flags);
        dest.writeParcelable(cashierId, flags);
        dest.writeParcelable(transactionId, flags);
        dest.writeParcelable(registerId, flags);
        dest.writeTypedList(paymentMethods);
        dest.writeParcelable(taxId, flags);
        dest.writeParcelable(mallName, flags);
        dest.writeFloat(ocrConfidence);
        dest.writeString(merchantSource);
        // Booleans travel as one byte each, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte((byte) (foundTopEdge ? 1 : 0));
        dest.writeByte((byte) (foundBottomEdge ? 1 : 0));
        dest.writeString(pelmeDorOrderNumber);
        dest.writeTypedList(shipments);
        dest.writeParcelable(last4Digits, flags);
        dest.writeParcelable(longTransactionId, flags);
        dest.writeByte((byte) (subtotalMatches ? 1 : 0));
        dest.writeString(pelmeDorRawHtml);
        dest.writeString(pelmeDorShippingAddress);
        dest.writeString(pelmeDorEmailProvider);
        dest.writeString(pelmeDorEmailId);
        dest.writeByte((byte) (duplicate ? 1 : 0));
        dest.writeParcelable(storeCountry, flags);
        // A null date is written as -1, because a long cannot hold null. The reader turns -1 back
        // into null, so a Date whose getTime() is exactly -1 also comes back as null.
        long receiptDateTimeLong = receiptDateTime != null ? receiptDateTime.getTime() : -1L;
        dest.writeLong(receiptDateTimeLong);
        dest.writeStringList(duplicateBlinkReceiptIds);
        dest.writeParcelable(merchantMatchGuess, flags);
        dest.writeInt(productsPendingLookup);
        dest.writeTypedList(qualifiedPromotions);
        dest.writeTypedList(unqualifiedPromotions);
        // The map is written as a Bundle. On read, the keys are copied back into a new HashMap,
        // and entries with null or empty values are dropped.
        dest.writeBundle(CollectionUtils.bundle(extendedFields));
        dest.writeParcelable(purchaseType, flags);
        dest.writeByte((byte) (loyaltyForBanner ? 1 : 0));
        dest.writeParcelable(channel, flags);
        // Uses the same -1 marker as receiptDateTime, so null round-trips as null.
        long submissionDateTime = submissionDate != null ? submissionDate.getTime() : -1L;
        dest.writeLong(submissionDateTime);
        dest.writeByte((byte) (pelmeDorAuthenticated ? 1 : 0));
        dest.writeString(pelmeDorFulfilledBy);
        dest.writeString(pelmeDorShippingStatus);
        dest.writeString(pelmeDorPOSSystem);
        dest.writeString(pelmeDorSubMerchant);
        dest.writeByte((byte) (fraudulent ? 1 : 0));
        dest.writeString(pelmeDorOrderStatus);
        dest.writeTypedList(pelmeDorComponentEmails);
        dest.writeByte((byte) (pelmeDor ? 1 : 0));
        // qualifiedSurveys is transient, but transient only affects Java serialization. The field
        // is still written to and read from the parcel here.
        dest.writeTypedList(qualifiedSurveys);
        dest.writeString(barcode);
        dest.writeString(pelmeDorMerchantEmail);
        dest.writeString(pelmeDorEmailSubject);
        dest.writeFloat(pelmeDorShippingCosts);
        dest.writeString(currencyCode);
        dest.writeString(clientMerchantName);
        dest.writeByte((byte) (loyaltyProgram ? 1 : 0));
        // Written with writeList, so element types travel with the values. The reader supplies
        // Integer's class loader.
        dest.writeList(merchantSources);
        dest.writeParcelable(paymentTerminalId, flags);
        dest.writeParcelable(paymentTransactionId, flags);
        dest.writeBundle(CollectionUtils.bundle(pelmeDorAdditionalFees));
        dest.writeParcelable(tip, flags);
        dest.writeByte((byte) (instacartShopper ? 1 : 0));
        dest.writeParcelable(combinedRawText, flags);
    }

    /**
     * Sets the qualified promotions of the results.
     *
     * @param promotionList list of qualified promotions
     * @return A reference to this instance, allowing method chaining
     */
    @NonNull
    public ScanResults qualified(@NonNull List<Promotion> promotionList) {
        this.qualifiedPromotions = promotionList;
        return this;
    }

    @Nullable
    public Date submissionDate() {
        return submissionDate;
    }

    /**
     * Sets the unqualified promotions of the results.
     *
     * @param promotionList list of unqualified promotions
     * @return A reference to this instance, allowing method chaining
     */
    @NonNull
    public ScanResults unqualified(@NonNull List<Promotion> promotionList) {
        this.unqualifiedPromotions = promotionList;
        return this;
    }

    /**
     * Builder for ScanResults. Use this to customize the process of creating a valid
     * ScanResults instance.
     */
    public static final class Builder {

        @Nullable public StringType receiptDate;

        @Nullable public StringType receiptTime;

        @Nullable public StringType storeCountry;

        @Nullable public String merchantSource;

        public float ocrConfidence;

        public boolean foundBottomEdge;

        public boolean foundTopEdge;

        @Nullable public String pelmeDorOrderNumber;

        @Nullable public String pelmeDorOrderStatus;

        @Nullable public String pelmeDorRawHtml;

        @Nullable public String pelmeDorShippingAddress;

        @Nullable public String pelmeDorEmailProvider;

        @Nullable public String pelmeDorEmailId;

        @Nullable public List<Shipment> shipments;

        @Nullable public StringType longTransactionId;

        public boolean subtotalMatches;

        public boolean duplicate;

        public boolean fraudulent;

        @Nullable public StringType merchantMatchGuess;

        @Nullable public List<String> duplicateBlinkReceiptIds;

        @NonNull public Retailer retailerId;

        @Nullable public List<Product> products;

        @Nullable public List<Coupon> coupons;

        @Nullable public String blinkReceiptId;

        @Nullable public FloatType total;

        @Nullable public FloatType subtotal;

        @Nullable public FloatType taxes;

        @Nullable public StringType storeNumber;

        @Nullable public StringType merchantName;

        @Nullable public StringType storeAddress;

        @Nullable public StringType storeCity;

        @Nullable public StringType storeState;

        @Nullable public StringType storeZip;

        @Nullable public StringType storePhone;

        @Nullable public StringType cashierId;

        @Nullable public StringType transactionId;

        @Nullable public StringType registerId;

        @Nullable public List<PaymentMethod> paymentMethods;

        @Nullable public StringType taxId;

        @Nullable public StringType mallName;

        @Nullable public StringType last4Digits;

        @Nullable public StringType combinedRawText;

        @Nullable public Map<String, String> extendedFields;

        @Nullable public FloatType tip;

        @Nullable public Date receiptDateTime;

        public int productsPendingLookup;

        @Nullable public List<Promotion> qualifiedPromotions;

        @Nullable public List<Promotion> unqualifiedPromotions;

        @Nullable public Map<String, String> pelmeDorAdditionalFees;

        @Nullable public StringType purchaseType;

        public boolean loyaltyForBanner;

        @Nullable public StringType channel;

        @Nullable public List<Survey> qualifiedSurveys;

        @Nullable public String barcode;

        public boolean pelmeDor;

        @Nullable public String pelmeDorMerchantEmail;

        @Nullable public String pelmeDorEmailSubject;

        @Nullable public List<ScanResults> pelmeDorComponentEmails;

        public float pelmeDorShippingCosts;

        @Nullable public String pelmeDorShippingStatus;

        @Nullable public String pelmeDorFulfilledBy;

        @Nullable public String pelmeDorPOSSystem;

        @Nullable public String pelmeDorSubMerchant;

        public boolean pelmeDorAuthenticated;

        @Nullable public StringType paymentTerminalId;

        @Nullable public StringType paymentTransactionId;

        @Nullable public String currencyCode;

        public boolean instacartShopper;

        @Nullable public String clientMerchantName;

        public boolean loyaltyProgram;

        @Nullable public List<Integer> merchantSources;

        /**
         * Defaults retailerId to Retailer.UNKNOWN, so a build() that never sets a retailer still
         * meets the non-null contract of retailerId().
         */
        public Builder() {
            retailerId = Retailer.UNKNOWN;
        }

        /**
         * Sets barcode from the scanned receipt
         *
         * @param barcode value of the barcode parsed from the receipt
         * @return This builder.
         */
        @NonNull
        public Builder barcode(@Nullable String barcode) {
            this.barcode = barcode;
            return this;
        }

        /**
         * Sets blink ReceiptId.
         *
         * @param receiptId the blink ReceiptId which uniquely identify this receipt instance.
         * @return This builder.
         */
        @NonNull
        public Builder blinkReceiptId(@Nullable String receiptId) {
            this.blinkReceiptId = receiptId;
            return this;
        }

        /**
         * Creates a ScanResults object with specified fields.
         *
         * @return a new receipt object
         */
        @NonNull
        public ScanResults build() {
            // Performs no validation. Any field left unset keeps its Java default: null, false, 0
            // or 0.0f.
            return new ScanResults(this);
        }

        /**
         * Sets the Cashier ID value for the receipt.
         *
         * @param cashierId cashier ID parsed from the receipt
         * @return This builder.
         */
        @NonNull
        public Builder cashierId(@Nullable StringType cashierId) {
            this.cashierId = cashierId;
            return this;
        }

        /**
         * Sets the channel information of the receipt.
         *
         * @param channel the channel information parsed for the receipt
         * @return This builder.
         */
        @NonNull
        public Builder channel(@Nullable StringType channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Sets the client merchant name.
         *
         * @param clientMerchantName the client merchant name
         * @return This builder.
         */
        @NonNull
        public Builder clientMerchantName(@Nullable String clientMerchantName) {
            this.clientMerchantName = clientMerchantName;
            return this;
        }

        /**
         * Sets the combined raw text.
         *
         * @param combinedRawText The combined raw text to set
         * @return This builder for method chaining
         */
        @NonNull
        public Builder combinedRawText(@Nullable StringType combinedRawText) {
            this.combinedRawText = combinedRawText;
            return this;
        }

        /**
         * Sets coupon for the Receipt.
         *
         * @param coupons list of Coupons detected on the receipt
         * @return This Builder.
         */
        @NonNull
        public Builder coupons(@Nullable List<Coupon> coupons) {
            this.coupons = coupons;
            return this;
        }

        /**
         * Add the currencyCode to the results.
         *
         * @return This instance of Builder.
         */
        @NonNull
        public Builder currencyCode(@Nullable String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        /**
         * Add the duplicate flag to the results.
         *
         * @param duplicate The receipt has duplicates if true otherwise no
         * @return This instance of Builder.
         */
        @NonNull
        public Builder duplicate(boolean duplicate) {
            this.duplicate = duplicate;
            return this;
        }

        /**
         * Add the duplicate receipt ids to the results.
         *
         * @param duplicateBlinkReceiptIds list of blink receipt ids to which current receipt is
         *     considered duplicate of
         * @return This instance of Builder.
         */
        @NonNull
        public Builder duplicateBlinkReceiptIds(@Nullable List<String> duplicateBlinkReceiptIds) {
            this.duplicateBlinkReceiptIds = duplicateBlinkReceiptIds;
            return this;
        }

        /**
         * To associate the pelmeDor flag with the built ScanResults instance.
         *
         * @param pelmeDor <code>true</code> if receipt is pelmeDor, otherwise <code>false</code>
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDor(boolean pelmeDor) {
            this.pelmeDor = pelmeDor;
            return this;
        }

        /**
         * To associate the pelmeDorAdditionalFees with the built ScanResults instance.
         *
         * @param pelmeDorAdditionalFees map of additional fees parsed from the pelmeDor
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorAdditionalFees(@Nullable Map<String, String> pelmeDorAdditionalFees) {
            this.pelmeDorAdditionalFees = pelmeDorAdditionalFees;
            return this;
        }

        /**
         * To associate the pelmeDorAuthenticated flag with the built ScanResults instance.
         *
         * @param pelmeDorAuthenticated <code>true</code> if receipt is an authenticated pelmeDor,
         *     otherwise <code>false</code>
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorAuthenticated(boolean pelmeDorAuthenticated) {
            this.pelmeDorAuthenticated = pelmeDorAuthenticated;
            return this;
        }

        /**
         * To associate the pelmeDorComponentEmails with the built ScanResults instance.
         *
         * @param pelmeDorComponentEmails results of the component emails of the pelmeDor
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorComponentEmails(@Nullable List<ScanResults> pelmeDorComponentEmails) {
            this.pelmeDorComponentEmails = pelmeDorComponentEmails;
            return this;
        }

        /**
         * To associate the pelmeDorEmailId with the built ScanResults instance.
         *
         * @param pelmeDorEmailId Email unique identification for parsed pelmeDor email
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorEmailId(@Nullable String pelmeDorEmailId) {
            this.pelmeDorEmailId = pelmeDorEmailId;
            return this;
        }

        /**
         * To associate the pelmeDorEmailProvider with the built ScanResults instance.
         *
         * @param emailProvider The email provider used to send the email receipt
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorEmailProvider(@Nullable String emailProvider) {
            this.pelmeDorEmailProvider = emailProvider;
            return this;
        }

        /**
         * To associate the pelmeDorEmailSubject with the built ScanResults instance.
         *
         * @param emailSubject The email subject used to send the email pelmeDor
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorEmailSubject(@Nullable String emailSubject) {
            this.pelmeDorEmailSubject = emailSubject;
            return this;
        }

        /**
         * To associate the pelmeDorFulfilledBy flag with the built ScanResults instance.
         *
         * @param pelmeDorFulfilledBy pelmeDor Fulfilled By Field
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorFulfilledBy(@Nullable String pelmeDorFulfilledBy) {
            this.pelmeDorFulfilledBy = pelmeDorFulfilledBy;
            return this;
        }

        /**
         * To associate the pelmeDorMerchantEmail with the built ScanResults instance.
         *
         * @param merchantEmail Parsed pelmeDor merchant email address
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorMerchantEmail(@Nullable String merchantEmail) {
            this.pelmeDorMerchantEmail = merchantEmail;
            return this;
        }

        /**
         * To associate the pelmeDorOrderNumber with the built ScanResults instance.
         *
         * @param orderNumber The order number listed on pelmeDor
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorOrderNumber(@Nullable String orderNumber) {
            this.pelmeDorOrderNumber = orderNumber;
            return this;
        }

        /**
         * To associate the pelmeDorOrderStatus with the built ScanResults instance.
         *
         * @param orderStatus The order status listed on pelmeDor
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorOrderStatus(@Nullable String orderStatus) {
            this.pelmeDorOrderStatus = orderStatus;
            return this;
        }

        /**
         * To associate the pelmeDorPOSSystem with the built ScanResults instance.
         *
         * @param ePOSSystem pelmeDor POS System
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorPOSSystem(@Nullable String ePOSSystem) {
            this.pelmeDorPOSSystem = ePOSSystem;
            return this;
        }

        /**
         * To associate the pelmeDorRawHtml with the built ScanResults instance.
         *
         * @param rawHtml raw html from the pelmeDor email
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorRawHtml(@Nullable String rawHtml) {
            this.pelmeDorRawHtml = rawHtml;
            return this;
        }

        /**
         * To associate the pelmeDorShippingAddress with the built ScanResults instance.
         *
         * @param pelmeDorShippingAddress pelmeDor Shipping Address
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorShippingAddress(@Nullable String pelmeDorShippingAddress) {
            this.pelmeDorShippingAddress = pelmeDorShippingAddress;
            return this;
        }

        /**
         * To associate the pelmeDorShippingCosts with the built ScanResults instance.
         *
         * @param pelmeDorShippingCosts Shipping costs listed on pelmeDor
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorShippingCosts(float pelmeDorShippingCosts) {
            this.pelmeDorShippingCosts = pelmeDorShippingCosts;
            return this;
        }

        /**
         * To associate the pelmeDorShippingStatus with the built ScanResults instance.
         *
         * @param pelmeDorShippingStatus pelmeDor Shipping Status
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorShippingStatus(@Nullable String pelmeDorShippingStatus) {
            this.pelmeDorShippingStatus = pelmeDorShippingStatus;
            return this;
        }

        /**
         * To associate the pelmeDorSubMerchant with the built ScanResults instance.
         *
         * @param subMerchant Sub Merchant from the pelmeDor
         * @return This builder.
         */
        @NonNull
        public Builder pelmeDorSubMerchant(@Nullable String subMerchant) {
            this.pelmeDorSubMerchant = subMerchant;
            return this;
        }

        /**
         * Associate a set of extended fields (string to string key values) with the ScanResults
         * instance.
         *
         * @param extendedFields map of key string to value string representing extended fields
         * @return This builder.
         */
        @NonNull
        public Builder extendedFields(@Nullable Map<String, String> extendedFields) {
            this.extendedFields = extendedFields;
            return this;
        }

        /**
         * Sets the foundBottomEdge value for the receipt.
         *
         * @param foundBottomEdge <code>true</code> if receipt has its bottom edge somewhere in the
         *     scanned image, <code>false</code> otherwise.
         * @return This builder.
         */
        @NonNull
        public Builder foundBottomEdge(boolean foundBottomEdge) {
            this.foundBottomEdge = foundBottomEdge;
            return this;
        }

        /**
         * Sets the foundTopEdge value for the receipt.
         *
         * @param foundTopEdge <code>true</code> if receipt has its top edge somewhere in the scanned
         *     image, <code>false</code> otherwise.
         * @return This builder.
         */
        @NonNull
        public Builder foundTopEdge(boolean foundTopEdge) {
            this.foundTopEdge = foundTopEdge;
            return this;
        }

        /**
         * Sets fraudulent to the Receipt results.
         *
         * @param fraudulent <code>true</code> if receipt is fraudulent, otherwise <code>false</code>
         * @return This builder.
         */
        @NonNull
        public Builder fraudulent(boolean fraudulent) {
            this.fraudulent = fraudulent;
            return this;
        }

        /**
         * Determines if the receipt belongs to an instacart shopper.
         *
         * @param instacartShopper <code>true</code> if it is an instacart receipt, otherwise <code>false
         *     </code>
         * @return This Builder.
         */
        @NonNull
        public Builder instacartShopper(boolean instacartShopper) {
            this.instacartShopper = instacartShopper;
            return this;
        }

        @NonNull
        public Builder last4Digits(@Nullable StringType last4Digits) {
            this.last4Digits = last4Digits;
            return this;
        }

        /**
         * Associate a longTransactionID with the built ScanResults instance.
         *
         * @param longTransactionId long transaction id
         * @return This builder.
         */
        @NonNull
        public Builder longTransactionId(@Nullable StringType longTransactionId) {
            this.longTransactionId = longTransactionId;
            return this;
        }

        /**
         * To associate the loyaltyForBanner flag with the built ScanResults instance
         *
         * @param loyaltyForBanner <code>true</code> if receipt supports loyalty, otherwise <code>false
         *     </code>
         * @return This builder.
         */
        @NonNull
        public Builder loyaltyForBanner(boolean loyaltyForBanner) {
            this.loyaltyForBanner = loyaltyForBanner;
            return this;
        }

        /**
         * To associate the loyaltyProgram flag with the built ScanResults instance
         *
         * @param loyaltyProgram <code>true</code> if receipt supports loyalty, otherwise <code>false
         * </code>
         * @return This builder.
         */
        @NonNull
        public Builder loyaltyProgram(boolean loyaltyProgram) {
            this.loyaltyProgram = loyaltyProgram;
            return this;
        }

        @NonNull
        public Builder mallName(@Nullable StringType mallName) {
            this.mallName = mallName;
            return this;
        }

        /**
         * To associate the merchantMatchGuess with the built ScanResults instance
         *
         * @param merchantGuess merchant string in raw data of receipt
         * @return This builder.
         */
        @NonNull
        public Builder merchantMatchGuess(@Nullable StringType merchantGuess) {
            this.merchantMatchGuess = merchantGuess;
            return this;
        }

        /**
         * Sets the merchant name value for the receipt.
         *
         * @param merchantName The merchant name for the receipt
         * @return This builder.
         */
        @NonNull
        public Builder merchantName(@Nullable StringType merchantName) {
            this.merchantName = merchantName;
            return this;
        }

        /**
         * Sets the merchantSource value for the receipt.
         *
         * @param merchantSource Source of the merchant name on the receipt
         * @return This builder.
         */
        @NonNull
        public Builder merchantSource(@Nullable String merchantSource) {
            this.merchantSource = merchantSource;
            return this;
        }

        /**
         * To associate the merchantSources with the built ScanResults instance.
         *
         * @param merchantSources list of merchant sources
         * @return This builder.
         */
        @NonNull
        public Builder merchantSources(@Nullable List<Integer> merchantSources) {
            this.merchantSources = merchantSources;
            return this;
        }

        /**
         * Sets the ocrConfidence value for the receipt.
         *
         * @param ocrConfidence OCR confidence for the receipt
         * @return This builder.
         */
        @NonNull
        public Builder ocrConfidence(float ocrConfidence) {
            this.ocrConfidence = ocrConfidence;
            return this;
        }

        /**
         * Sets the payment methods information for the receipt.
         *
         * <p>A single receipt instance can contain more than one payment method entries.
         *
         * @param paymentMethods payment method information parsed from the receipt
         * @return This builder.
         */
        @NonNull
        public Builder paymentMethods(@Nullable List<PaymentMethod> paymentMethods) {
            this.paymentMethods = paymentMethods;
            return this;
        }

        /**
         * To associate the paymentTerminalId with the built ScanResults instance.
         *
         * @param paymentTerminalId payment terminal id parsed from the receipt
         * @return This builder.
         */
        @NonNull
        public Builder paymentTerminalId(@Nullable StringType paymentTerminalId) {
            this.paymentTerminalId = paymentTerminalId;
            return this;
        }

        /**
         * To associate the paymentTransactionId with the built ScanResults instance.
         *
         * @param paymentTransactionId payment transaction id parsed from the receipt
         * @return This builder.
         */
        @NonNull
        public Builder paymentTransactionId(@Nullable StringType paymentTransactionId) {
            this.paymentTransactionId = paymentTransactionId;
            return this;
        }

        /**
         * The product field for the receipt.
         *
         * @param products The list of product that was parsed from the receipt.
         * @return This builder.
         */
        @NonNull
        public Builder products(@Nullable List<Product> products) {
            this.products = products;
            return this;
        }

        @NonNull
        public Builder productsPendingLookup(int productsPendingLookup) {
            this.productsPendingLookup = productsPendingLookup;
            return this;
        }

        /**
         * To associate the purchaseType flag with the built ScanResults instance
         *
         * @param purchaseType the purchaseType parsed from the receipt
         * @return This builder.
         */
        @NonNull
        public Builder purchaseType(@Nullable StringType purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        /**
         * Sets qualified promotions into results.
         *
         * @param qualifiedPromotions list of promotions relevant to the receipt
         * @return This builder.
         */
        @NonNull
        public Builder qualifiedPromotions(@Nullable List<Promotion> qualifiedPromotions) {
            this.qualifiedPromotions = qualifiedPromotions;
            return this;
        }

        /**
         * To associate qualified surveys with Receipt scan results.
         *
         * @param qualifiedSurveys list of qualified surveys
         * @return This builder.
         */
        @NonNull
        public Builder qualifiedSurveys(@Nullable List<Survey> qualifiedSurveys) {
            this.qualifiedSurveys = qualifiedSurveys;
            return this;
        }

        /**
         * Adds purchase date into results.
         *
         * @param receiptDate receipt date as type value
         * @return A reference to this instance, allowing method chaining
         */
        @NonNull
        public Builder receiptDate(@Nullable StringType receiptDate) {
            this.receiptDate = receiptDate;
            return this;
        }

        /**
         * Adds purchase date time into results.
         *
         * @param receiptDateTime date time for the purchase
         * @return A reference to this instance, allowing method chaining
         */
        @NonNull
        public Builder receiptDateTime(@Nullable Date receiptDateTime) {
            this.receiptDateTime = receiptDateTime;
            return this;
        }

        /**
         * Adds purchase time into results.
         *
         * @param receiptTime receipt time as type value
         * @return A reference to this instance, allowing method chaining
         */
        @NonNull
        public Builder receiptTime(@Nullable StringType receiptTime) {
            this.receiptTime = receiptTime;
            return this;
        }

        /**
         * To associate the registerId with the built ScanResults instance
         *
         * @param registerId the registerId parsed from the receipt
         * @return This builder.
         */
        @NonNull
        public Builder registerId(@Nullable StringType registerId) {
            this.registerId = registerId;
            return this;
        }

        /**
         * Sets the receipt retailer details.
         *
         * @param retailerId detail information about the retailer
         * @return This Builder.
         */
        @NonNull
        public Builder retailerId(@NonNull Retailer retailerId) {
            this.retailerId = retailerId;
            return this;
        }

        /**
         * The shipments field for the e-receipt.
         *
         * @param shipments The list of Shipment objects parsed on the e-receipt.
         * @return This builder.
         */
        @NonNull
        public Builder shipments(@Nullable List<Shipment> shipments) {
            this.shipments = shipments;
            return this;
        }

        @NonNull
        public Builder storeAddress(@Nullable StringType storeAddress) {
            this.storeAddress = storeAddress;
            return this;
        }

        @NonNull
        public Builder storeCity(@Nullable StringType storeCity) {
            this.storeCity = storeCity;
            return this;
        }

        @NonNull
        public Builder storeCountry(@Nullable StringType storeCountry) {
            this.storeCountry = storeCountry;
            return this;
        }

        /**
         * Associate a store number with the built ScanResults instance.
         *
         * @param storeNumber store number
         * @return This builder.
         */
        @NonNull
        public Builder storeNumber(@Nullable StringType storeNumber) {
            this.storeNumber = storeNumber;
            return this;
        }

        @NonNull
        public Builder storePhone(@Nullable StringType storePhone) {
            this.storePhone = storePhone;
            return this;
        }

        @NonNull
        public Builder storeState(@Nullable StringType storeState) {
            this.storeState = storeState;
            return this;
        }

        @NonNull
        public Builder storeZip(@Nullable StringType storeZip) {
            this.storeZip = storeZip;
            return this;
        }

        /**
         * Associate a subtotal with the built ScanResults instance.
         *
         * @param subtotal receipt subtotal
         * @return This builder.
         */
        @NonNull
        public Builder subTotal(@Nullable FloatType subtotal) {
            this.subtotal = subtotal;
            return this;
        }

        /**
         * Adds the subtotalMatches flag into the results
         *
         * @param subtotalMatches The Subtotal matches if true otherwise not
         * @return This builder.
         */
        @NonNull
        public Builder subtotalMatches(boolean subtotalMatches) {
            this.subtotalMatches = subtotalMatches;
            return this;
        }

        /**
         * Sets the Tax Id value for the receipt.
         *
         * @param taxId Tax ID parsed from the receipt
         * @return This builder.
         */
        @NonNull
        public Builder taxId(@Nullable StringType taxId) {
            this.taxId = taxId;
            return this;
        }

        /**
         * Associate a tax with the built ScanResults instance.
         *
         * @param taxes receipt tax
         * @return This builder.
         */
        @NonNull
        public Builder taxes(@Nullable FloatType taxes) {
            this.taxes = taxes;
            return this;
        }

        /**
         * Sets the tip for the Receipt.
         *
         * @param tip The tip information detected on the receipt
         * @return This builder.
         */
        @NonNull
        public Builder tip(@Nullable FloatType tip) {
            this.tip = tip;
            return this;
        }

        /**
         * To associate the total with the built ScanResults instance
         *
         * @param total the total parsed from the receipt
         * @return This builder.
         */
        @NonNull
        public Builder total(@Nullable FloatType total) {
            this.total = total;
            return this;
        }

        /**
         * To associate the transactionId with the built ScanResults instance
         *
         * @param transactionId the transactionId parsed from the receipt
         * @return This builder.
         */
        @NonNull
        public Builder transactionId(@Nullable StringType transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /**
         * Sets unqualified promotions into results.
         *
         * @param unqualifiedPromotions list of unqualified promotions
         * @return This builder.
         */
        @NonNull
        public Builder unQualifiedPromotions(@Nullable List<Promotion> unqualifiedPromotions) {
            this.unqualifiedPromotions = unqualifiedPromotions;
            return this;
        }

        @Override
        public String toString() {
            return "Builder{"
                    + "retailerId="
                    + retailerId
                    + ", instacartShopper="
                    + instacartShopper
                    + ", products="
                    + products
                    + ", coupons="
                    + coupons
                    + ", total="
                    + total
                    + ", tip="
                    + tip
                    + ", subtotal="
                    + subtotal
                    + ", taxes="
                    + taxes
                    + ", storeNumber="
                    + storeNumber
                    + ", merchantName="
                    + merchantName
                    + ", storeAddress="
                    + storeAddress
                    + ", storeCity="
                    + storeCity
                    + ", blinkReceiptId='"
                    + blinkReceiptId
                    + '\''
                    + ", storeState="
                    + storeState
                    + ", storeZip="
                    + storeZip
                    + ", storePhone="
                    + storePhone
                    + ", cashierId="
                    + cashierId
                    + ", transactionId="
                    + transactionId
                    + ", registerId="
                    + registerId
                    + ", paymentMethods="
                    + paymentMethods
                    + ", taxId="
                    + taxId
                    + ", mallName="
                    + mallName
                    + ", last4Digits="
                    + last4Digits
                    + ", ocrConfidence="
                    + ocrConfidence
                    + ", merchantSource='"
                    + merchantSource
                    + '\''
                    + ", receiptDate="
                    + receiptDate
                    + ", receiptTime="
                    + receiptTime
                    + ", storeCountry="
                    + storeCountry
                    + ", foundBottomEdge="
                    + foundBottomEdge
                    + ", foundTopEdge="
                    + foundTopEdge
                    + ", pelmeDorOrderNumber='"
                    + pelmeDorOrderNumber
                    + '\''
                    + ", pelmeDorOrderStatus='"
                    + pelmeDorOrderStatus
                    + '\''
                    + ", pelmeDorRawHtml='"
                    + pelmeDorRawHtml
                    + '\''
                    + ", pelmeDorEmailProvider='"
                    + pelmeDorEmailProvider
                    + '\''
                    + ", pelmeDorShippingAddress='"
                    + pelmeDorShippingAddress
                    + '\''
                    + ", pelmeDorEmailId='"
                    + pelmeDorEmailId
                    + '\''
                    + ", shipments="
                    + shipments
                    + ", longTransactionId="
                    + longTransactionId
                    + ", subtotalMatches="
                    + subtotalMatches
                    + ", duplicate="
                    + duplicate
                    + ", paymentTerminalId="
                    + paymentTerminalId
                    + ", paymentTransactionId="
                    + paymentTransactionId
                    + ", combinedRawText="
                    + combinedRawText
                    + ", fraudulent="
                    + fraudulent
                    + ", receiptDateTime="
                    + receiptDateTime
                    + ", duplicateBlinkReceiptIds="
                    + duplicateBlinkReceiptIds
                    + ", merchantMatchGuess="
                    + merchantMatchGuess
                    + ", productsPendingLookup="
                    + productsPendingLookup
                    + ", qualifiedPromotions="
                    + qualifiedPromotions
                    + ", unqualifiedPromotions="
                    + unqualifiedPromotions
                    + ", extendedFields="
                    + extendedFields
                    + ", pelmeDorAdditionalFees="
                    + pelmeDorAdditionalFees
                    + ", purchaseType='"
                    + purchaseType
                    + '\''
                    + ", loyaltyForBanner="
                    + loyaltyForBanner
                    + ", channel="
                    + channel
                    + ", pelmeDorAuthenticated="
                    + pelmeDorAuthenticated
                    + ", pelmeDorFulfilledBy='"
                    + pelmeDorFulfilledBy
                    + '\''
                    + ", pelmeDorShippingStatus='"
                    + pelmeDorShippingStatus
                    + '\''
                    + ", pelmeDorPOSSystem='"
                    + pelmeDorPOSSystem
                    + '\''
                    + ", pelmeDorSubMerchant='"
                    + pelmeDorSubMerchant
                    + '\''
                    + ", pelmeDorComponentEmails="
                    + pelmeDorComponentEmails
                    + ", pelmeDor="
                    + pelmeDor
                    + ", qualifiedSurveys="
                    + qualifiedSurveys
                    + ", barcode='"
                    + barcode
                    + '\''
                    + ", pelmeDorMerchantEmail='"
                    + pelmeDorMerchantEmail
                    + '\''
                    + ", pelmeDorEmailSubject='"
                    + pelmeDorEmailSubject
                    + '\''
                    + ", pelmeDorShippingCosts="
                    + pelmeDorShippingCosts
                    + ", currencyCode='"
                    + currencyCode
                    + '\''
                    + ", clientMerchantName='"
                    + clientMerchantName
                    + '\''
                    + ", loyaltyProgram="
                    + loyaltyProgram
                    + ", merchantSources="
                    + merchantSources
                    + '}';
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A parcel carries no field
     * names, so any change to one method's order, count or types must be made in the other as
     * well, or every later field is read from the wrong bytes.
     */
    public ScanResults(@NonNull Parcel in) {
        receiptDate = in.readParcelable(StringType.class.getClassLoader());
        receiptTime = in.readParcelable(StringType.class.getClassLoader());
        retailerId = in.readParcelable(Retailer.class.getClassLoader());
        products = in.createTypedArrayList(Product.CREATOR);
        coupons = in.createTypedArrayList(Coupon.CREATOR);
        total = in.readParcelable(FloatType.class.getClassLoader());
        subtotal = in.readParcelable(FloatType.class.getClassLoader());
        taxes = in.readParcelable(FloatType.class.getClassLoader());
        storeNumber = in.readParcelable(StringType.class.getClassLoader());
        merchantName = in.readParcelable(StringType.class.getClassLoader());
        storeAddress = in.readParcelable(StringType.class.getClassLoader());
        storeCity = in.readParcelable(StringType.class.getClassLoader());
        blinkReceiptId = in.readString();
        storeState = in.readParcelable(StringType.class.getClassLoader());
        storeZip = in.readParcelable(StringType.class.getClassLoader());
        storePhone = in.readParcelable(StringType.class.getClassLoader());
        cashierId = in.readParcelable(StringType.class.getClassLoader());
        transactionId = in.readParcelable(StringType.class.getClassLoader());
        registerId = in.readParcelable(StringType.class.getClassLoader());
        paymentMethods = in.createTypedArrayList(PaymentMethod.CREATOR);
        taxId = in.readParcelable(StringType.class.getClassLoader());
        mallName = in.readParcelable(StringType.class.getClassLoader());
        ocrConfidence = in.readFloat();
        merchantSource = in.readString();
        foundTopEdge = in.readByte() != 0;
        foundBottomEdge = in.readByte() != 0;
        pelmeDorOrderNumber = in.readString();
        shipments = in.createTypedArrayList(Shipment.CREATOR);
        last4Digits = in.readParcelable(StringType.class.getClassLoader());
        longTransactionId = in.readParcelable(StringType.class.getClassLoader());
        subtotalMatches = in.readByte() != 0;
        pelmeDorRawHtml = in.readString();
        pelmeDorShippingAddress = in.readString();
        pelmeDorEmailProvider = in.readString();
        pelmeDorEmailId = in.readString();
        duplicate = in.readByte() != 0;
        storeCountry = in.readParcelable(StringType.class.getClassLoader());
        // -1 marks a date that was null when written; see writeToParcel. Any other value,
        // including 0, is rebuilt as a Date.
        long receiptDateTimeLong = in.readLong();
        if (receiptDateTimeLong != -1L) {
            this.receiptDateTime = new Date(receiptDateTimeLong);
        }
        duplicateBlinkReceiptIds = in.createStringArrayList();
        merchantMatchGuess = in.readParcelable(StringType.class.getClassLoader());
        productsPendingLookup = in.readInt();
        qualifiedPromotions = in.createTypedArrayList(Promotion.CREATOR);
        unqualifiedPromotions = in.createTypedArrayList(Promotion.CREATOR);
        // The map is rebuilt only when the bundle has at least one key. A null or empty bundle
        // leaves extendedFields null, so an empty map written on one side comes back as null.
        // Values that are null or empty are skipped, so {"a":"1","b":""} comes back as {"a":"1"}.
        BaseBundle extendedFieldsBundle = in.readBundle(ScanResults.class.getClassLoader());
        if (extendedFieldsBundle != null) {
            final Set<String> keys = extendedFieldsBundle.keySet();
            if (!CollectionUtils.isNullOrEmpty(keys)) {
                extendedFields = new HashMap<>();
                for (final String key : keys) {
                    final String value = extendedFieldsBundle.getString(key);
                    if (!StringUtils.isNullOrEmpty(value)) {
                        extendedFields.put(key, value);
                    }
                }
            }
        }
        purchaseType = in.readParcelable(StringType.class.getClassLoader());
        loyaltyForBanner = in.readByte() != 0;
        channel = in.readParcelable(StringType.class.getClassLoader());
        // -1 means submissionDate was null when written. Any other value is rebuilt as a Date.
        long submissionDateTime = in.readLong();
        if (submissionDateTime != -1L) {
            this.submissionDate = new Date(submissionDateTime);
        }
        pelmeDorAuthenticated = in.readByte() != 0;
        pelmeDorFulfilledBy = in.readString();
        pelmeDorShippingStatus = in.readString();
        pelmeDorPOSSystem = in.readString();
        pelmeDorSubMerchant = in.readString();
        fraudulent = in.readByte() != 0;
        pelmeDorOrderStatus = in.readString();
        // Component emails are themselves ScanResults, so this reads them recursively through the
        // same CREATOR and the same field order.
        pelmeDorComponentEmails = in.createTypedArrayList(ScanResults.CREATOR);
        pelmeDor = in.readByte() != 0;
        qualifiedSurveys = in.createTypedArrayList(Survey.CREATOR);
        barcode = in.readString();
        pelmeDorMerchantEmail = in.readString();
        pelmeDorEmailSubject = in.readString();
        pelmeDorShippingCosts = in.readFloat();
        currencyCode = in.readString();
        clientMerchantName = in.readString();
        loyaltyProgram = in.readByte() != 0;
        // The list is always created before readList fills it. After unparcelling, merchantSources
        // is never null, even when the written list was null.
        merchantSources = new ArrayList<>();
        in.readList(merchantSources, Integer.class.getClassLoader());
        paymentTerminalId = in.readParcelable(StringType.class.getClassLoader());
        paymentTransactionId = in.readParcelable(StringType.class.getClassLoader());
        // Same rebuild rules as extendedFields: no keys gives null, and entries with null or empty
        // values are dropped.
        BaseBundle pelmeDorAdditionalFeesBundle = in.readBundle(ScanResults.class.getClassLoader());
        if (pelmeDorAdditionalFeesBundle != null) {
            final Set<String> keys = pelmeDorAdditionalFeesBundle.keySet();
            if (!CollectionUtils.isNullOrEmpty(keys)) {
                pelmeDorAdditionalFees = new HashMap<>();
                for (final String key : keys) {
                    final String value = pelmeDorAdditionalFeesBundle.getString(key);
                    if (!StringUtils.isNullOrEmpty(value)) {
                        pelmeDorAdditionalFees.put(key, value);
                    }
                }
            }
        }
        tip = in.readParcelable(FloatType.class.getClassLoader());
        instacartShopper = in.readByte() != 0;
        combinedRawText = in.readParcelable(StringType.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract. It is also used for nested component emails.
     */
    @NonNull
    public static final Creator<ScanResults> CREATOR =
            new Creator<ScanResults>() {

                @NonNull
                @Override
                public ScanResults createFromParcel(@NonNull Parcel in) {
                    return new ScanResults(in);
                }

                @NonNull
                @Override
                public ScanResults[] newArray(int size) {
                    return new ScanResults[size];
                }
            };
}

/*
 * Holds one receipt as Gson reads it from JSON, with nested product lines, images and qualified
 * promotions held as lists of ReceiptProduct, ReceiptImage and ReceiptPromotion. Gson sets the
 * private fields by their SerializedName keys, and the class offers getters but no setters. Object
 * fields are null when their key is absent, while primitive fields such as total or frameCount
 * fall back to 0 or false, so a missing value and a real zero look the same. Some getters use
 * shorter names than their keys, e.g. date() for purchased_date.
 */
package com.microblink.core.internal.services;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Affects IDE and compiler warnings only; it changes nothing at runtime.
 */
@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public final class Receipt {

    @Nullable public String address() {
        return address;
    }

    public int bannerId() {
        return bannerId;
    }

    @Nullable public String barcode() {
        return barcode;
    }

    @Nullable public String cardIssuer() {
        return cardIssuer;
    }

    @Nullable public String cardType() {
        return cardType;
    }

    @Nullable public String cashierId() {
        return cashierId;
    }

    @Nullable public String cashierName() {
        return cashierName;
    }

    @Nullable public String channel() {
        return channel;
    }

    @Nullable public String blinkReceiptId() {
        return blinkReceiptId;
    }

    @Nullable public String city() {
        return city;
    }

    @Nullable public String clientUserId() {
        return clientUserId;
    }

    @Nullable public String countryCode() {
        return countryCode;
    }

    public long deviceId() {
        return deviceId;
    }

    // Returns purchased_date as the raw string from the JSON; no date parsing happens here, so its
    // format is whatever was received.
    @Nullable public String date() {
        return purchasedDate;
    }

    public int frameCount() {
        return frameCount;
    }

    public int framesTimedOut() {
        return framesTimedOut;
    }

    // A numeric long, unlike blinkReceiptId(), which is a String read from a different key.
    public long id() {
        return id;
    }

    // Returns the list read from receipt_images, which is null rather than empty when the key is
    // absent.
    @Nullable public List<ReceiptImage> images() {
        return receiptImages;
    }

    @Nullable public String last4cc() {
        return last4cc;
    }

    // Latitude and longitude default to 0.0 when absent, which is also a real coordinate, so 0.0
    // alone does not show that a location was sent.
    public double latitude() {
        return latitude;
    }

    @Nullable public String linuxFailedMessage() {
        return linuxFailedMessage;
    }

    public double longitude() {
        return longitude;
    }

    @Nullable public String merchantName() {
        return merchantName;
    }

    @Nullable public String paymentMethod() {
        return paymentMethod;
    }

    @Nullable public String phoneNumber() {
        return phoneNumber;
    }

    public int productCount() {
        return productCount;
    }

    public int productsPendingLookup() {
        return productsPendingLookup;
    }

    // Returns product_receipts; each entry can carry its own subproducts, so walking every line
    // means recursing through ReceiptProduct.subProducts().
    @Nullable public List<ReceiptProduct> products() {
        return productReceipts;
    }

    // Returns false both when the JSON says false and when pvp_call_succeeded is missing.
    public boolean pvpCallSucceeded() {
        return pvpCallSucceeded;
    }

    // Returns qualified_promotions, which are ReceiptPromotion objects attached to the receipt
    // itself and a different type from the QualifyingPromotion entries in Promotions.
    @Nullable public List<ReceiptPromotion> qualifiedPromotions() {
        return qualifiedPromotions;
    }

    @Nullable public String registerId() {
        return registerId;
    }

    @Nullable public String scanSettings() {
        return scanSettings;
    }

    @Nullable public String sdkVersion() {
        return sdkVersion;
    }

    public double sessionLength() {
        return sessionLength;
    }

    @Nullable public String state() {
        return state;
    }

    @Nullable public String storeLocationNumber() {
        return storeLocationNumber;
    }

    // subtotal, taxes and total are binary floats, so a JSON 0.1 is stored as the nearest float
    // and sums can drift by small fractions; ReceiptPromotion uses BigDecimal for its reward total
    // instead.
    public float subtotal() {
        return subtotal;
    }

    @Nullable public String taxId() {
        return taxId;
    }

    public float taxes() {
        return taxes;
    }

    // Returns purchased_time unparsed, kept separate from date().
    @Nullable public String time() {
        return purchasedTime;
    }

    public float total() {
        return total;
    }

    @Nullable public String transactionId() {
        return transactionId;
    }

    @Nullable public String zipCode() {
        return zipCode;
    }

    @Override
    public String toString() {
        // Prints every field, with nested lists printed through their own toString, so the output
        // includes the last card digits, the phone number and the address read from the receipt.
        return "Receipt{" +
                "id=" + id +
                ", bannerId=" + bannerId +
                ", deviceId=" + deviceId +
                ", date='" + purchasedDate + '\'' +
                ", time='" + purchasedTime + '\'' +
                ", productCount=" + productCount +
                ", subtotal=" + subtotal +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", transactionId='" + transactionId + '\'' +
                ", storeLocationNumber='" + storeLocationNumber + '\'' +
                ", cashierId='" + cashierId + '\'' +
                ", cashierName='" + cashierName + '\'' +
                ", registerId='" + registerId + '\'' +
                ", frameCount=" + frameCount +
                ", sessionLength=" + sessionLength +
                ", blinkReceiptId='" + blinkReceiptId + '\'' +
                ", barcode='" + barcode + '\'' +
                ", last4cc='" + last4cc + '\'' +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", cardIssuer='" + cardIssuer + '\'' +
                ", scanSettings='" + scanSettings + '\'' +
                ", clientUserId='" + clientUserId + '\'' +
                ", pvpCallSucceeded=" + pvpCallSucceeded +
                ", cardType='" + cardType + '\'' +
                ", productsPendingLookup=" + productsPendingLookup +
                ", linuxFailedMessage='" + linuxFailedMessage + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", products=" + productReceipts +
                ", images=" + receiptImages +
                ", framesTimedOut=" + framesTimedOut +
                ", total=" + total +
                ", taxes=" + taxes +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", taxId='" + taxId + '\'' +
                ", channel='" + channel + '\'' +
                ", qualifiedPromotions=" + qualifiedPromotions +
                '}';
    }

    // The fields are declared after the methods; Gson matches them by their SerializedName key,
    // not by Java name or position.
    @SerializedName("zip_code") private String zipCode;
    @SerializedName("tax_id") private String taxId;
    @SerializedName("client_user_id") private String clientUserId;
    @SerializedName("city") private String city;
    @SerializedName("phone_number") private String phoneNumber;
    // An int count that is 0 both when none are pending and when the key is missing.
    @SerializedName("products_pending_lookup") private int productsPendingLookup;
    @SerializedName("linux_failed_message") private String linuxFailedMessage;
    @SerializedName("card_issuer") private String cardIssuer;
    @SerializedName("card_type") private String cardType;
    @SerializedName("address") private String address;
    @SerializedName("subtotal") private float subtotal;
    @SerializedName("id") private long id;
    @SerializedName("banner_id") private int bannerId;
    @SerializedName("device_id") private long deviceId;
    @SerializedName("purchased_date") private String purchasedDate;
    @SerializedName("purchased_time") private String purchasedTime;
    @SerializedName("product_count") private int productCount;
    @SerializedName("latitude") private double latitude;
    @SerializedName("longitude") private double longitude;
    @SerializedName("transaction_id") private String transactionId;
    @SerializedName("store_location_number") private String storeLocationNumber;
    @SerializedName("cashier_id") private String cashierId;
    @SerializedName("cashier_name") private String cashierName;
    @SerializedName("register_id") private String registerId;
    // frame_count and frames_timed_out are separate ints, and nothing here links them or checks
    // one against the other.
    @SerializedName("frame_count") private int frameCount;
    @SerializedName("session_length") private double sessionLength;
    @SerializedName("blink_receipt_id") private String blinkReceiptId;
    @SerializedName("barcode") private String barcode;
    // Read from the JSON key last_4_cc and held as a String, so leading zeros are kept.
    @SerializedName("last_4_cc") private String last4cc;
    @SerializedName("payment_method") private String paymentMethod;
    @SerializedName("merchant_name") private String merchantName;
    @SerializedName("state") private String state;
    @SerializedName("scan_settings") private String scanSettings;
    @SerializedName("sdk_version") private String sdkVersion;
    // Gson fills this list with ReceiptProduct objects, taking the element type from this field's
    // generic declaration.
    @SerializedName("product_receipts") private List<ReceiptProduct> productReceipts;
    @SerializedName("receipt_images") private List<ReceiptImage> receiptImages;
    @SerializedName("frames_timed_out") private int framesTimedOut;
    @SerializedName("pvp_call_succeeded") private boolean pvpCallSucceeded;
    @SerializedName("total") private float total;
    @SerializedName("taxes") private float taxes;
    @SerializedName("country_code") private String countryCode;
    @SerializedName("channel") private String channel;
    @SerializedName("qualified_promotions") private List<ReceiptPromotion> qualifiedPromotions;
}

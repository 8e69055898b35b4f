/*
 * Order data parsed from a JSON record (merchant, order, totals, products, promotions and related
 * ids), plus four public fields for the source message's subject, html, email id and sender, which
 * have no @SerializedName and are filled through fluent setters. The private fields are set from
 * the keys named in their annotations and read through accessors. copy() builds a new instance
 * with every field assigned from the source, while the setters change the instance in place and
 * return this.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.util.List;

public final class Mailbox {

    /**
     * Each private field is filled from the key in its annotation. A key missing from the JSON
     * leaves the field at its initial value, which is null, 0 or false for every field except
     * pelmeDorStatus.
     */
    @SerializedName("client_merchant_name")
    private String clientMerchantName;
    @SerializedName("banner_id")
    private int bannerId;
    @SerializedName("fulfilled_by")
    private String fulfilledBy;
    @SerializedName("order_status")
    private String orderStatus;
    @SerializedName("blink_receipt_id")
    private String blinkReceiptId;
    @SerializedName("message")
    private String message;
    @SerializedName("index")
    private int index;
    /**
     * Date and time arrive as separate strings and are kept unparsed; the date(String) and
     * time(String) setters overwrite them.
     */
    @SerializedName("email_date")
    private String date;
    @SerializedName("email_time")
    private String time;
    @SerializedName("merchant_name")
    private String merchant;
    @SerializedName("order_number")
    private String orderNumber;
    /**
     * Money amounts are floats read straight from the JSON; a missing amount reads as 0 and can't
     * be told apart from an explicit zero.
     */
    @SerializedName("subtotal")
    private float subtotal;
    @SerializedName("total")
    private float total;
    @SerializedName("taxes")
    private float taxes;
    @SerializedName("shipping_address")
    private String shippingAddress;
    /**
     * products and possibleProducts are separate lists, and each one is null when its key is
     * absent.
     */
    @SerializedName("products")
    private List<ProductInfo> products;
    @SerializedName("shipping_status")
    private String shippingStatus;
    @SerializedName("purchase_type")
    private String purchaseType;
    /**
     * Stays false when the key is absent.
     */
    @SerializedName("authenticated")
    private boolean authenticated;
    @SerializedName("possible_products")
    private List<PossibleProduct> possibleProducts;
    @SerializedName("sub_merchant")
    private String subMerchant;
    @SerializedName("pos_system")
    private String posSystem;
    /**
     * These two keys are camelCase, unlike the others, so the JSON has to use exactly
     * qualifiedPromotions and unqualifiedPromotions.
     */
    @SerializedName("qualifiedPromotions")
    private List<QualifyingPromotion> qualifiedPromotions;
    @SerializedName("unqualifiedPromotions")
    private List<QualifyingPromotion> unqualifiedPromotions;
    /**
     * Read from this record's own related_blink_receipt_ids key, apart from the list with the same
     * key that PelmeDor reads at its own level.
     */
    @SerializedName("related_blink_receipt_ids")
    private List<String> relatedBlinkReceiptIds;
    @SerializedName("shipping_costs")
    private float shippingCosts;
    @SerializedName("currency_code")
    private String currencyCode;
    // 1 marks the mailbox as an e-receipt
    @SerializedName("is_e_receipt")
    private int pelmeDorStatus = -1;
    /**
     * Public and set through the fluent setters below or by direct assignment.
     */
    @Nullable
    public String subject;
    @Nullable
    public String html;
    @Nullable
    public String emailId;
    @Nullable
    public String sender;

    /**
     * Shallow copy: primitive values are copied and strings are shared but immutable. The five
     * list fields end up referencing the same lists as the source, so a change to a list's
     * contents made through one Mailbox shows in the other.
     */
    public static @NonNull Mailbox copy(@NonNull Mailbox mailbox) {
        Mailbox copy = new Mailbox();
        copy.clientMerchantName = mailbox.clientMerchantName;
        copy.bannerId = mailbox.bannerId;
        copy.fulfilledBy = mailbox.fulfilledBy;
        copy.orderStatus = mailbox.orderStatus;
        copy.blinkReceiptId = mailbox.blinkReceiptId;
        copy.message = mailbox.message;
        copy.index = mailbox.index;
        copy.date = mailbox.date;
        copy.time = mailbox.time;
        copy.merchant = mailbox.merchant;
        copy.orderNumber = mailbox.orderNumber;
        copy.subtotal = mailbox.subtotal;
        copy.total = mailbox.total;
        copy.taxes = mailbox.taxes;
        copy.shippingAddress = mailbox.shippingAddress;
        copy.products = mailbox.products;
        copy.shippingStatus = mailbox.shippingStatus;
        copy.purchaseType = mailbox.purchaseType;
        copy.authenticated = mailbox.authenticated;
        copy.possibleProducts = mailbox.possibleProducts;
        copy.subMerchant = mailbox.subMerchant;
        copy.posSystem = mailbox.posSystem;
        copy.qualifiedPromotions = mailbox.qualifiedPromotions;
        copy.unqualifiedPromotions = mailbox.unqualifiedPromotions;
        copy.relatedBlinkReceiptIds = mailbox.relatedBlinkReceiptIds;
        copy.shippingCosts = mailbox.shippingCosts;
        copy.currencyCode = mailbox.currencyCode;
        // Copying the raw status rather than the result of pelmeDor() keeps the -1 initial value
        // distinct from an explicit 0.
        copy.pelmeDorStatus = mailbox.pelmeDorStatus;
        copy.subject = mailbox.subject;
        copy.html = mailbox.html;
        copy.emailId = mailbox.emailId;
        copy.sender = mailbox.sender;
        return copy;
    }

    public boolean authenticated() {
        return authenticated;
    }

    public int bannerId() {
        return bannerId;
    }

    public @NonNull String blinkReceiptId() {
        return blinkReceiptId;
    }

    public @Nullable String clientMerchantName() {
        return clientMerchantName;
    }

    public @Nullable String currencyCode() {
        return currencyCode;
    }

    public @Nullable String date() {
        return date;
    }

    /**
     * True only when the status equals 1; the -1 initial value (key absent), 0 and every other
     * number give false.
     */
    public boolean pelmeDor() {
        return pelmeDorStatus == 1;
    }

    public @Nullable String emailId() {
        return emailId;
    }

    public @Nullable String fulfilledBy() {
        return fulfilledBy;
    }

    public @Nullable String html() {
        return html;
    }

    public int index() {
        return index;
    }

    public @Nullable String merchant() {
        return merchant;
    }

    public @Nullable String message() {
        return message;
    }

    public @Nullable String orderNumber() {
        return orderNumber;
    }

    public @Nullable String orderStatus() {
        return orderStatus;
    }

    public @Nullable String posSystem() {
        return posSystem;
    }

    public @Nullable List<PossibleProduct> possibleProducts() {
        return possibleProducts;
    }

    public @Nullable List<ProductInfo> products() {
        return products;
    }

    public @Nullable String purchaseType() {
        return purchaseType;
    }

    public @Nullable List<QualifyingPromotion> qualifiedPromotions() {
        return qualifiedPromotions;
    }

    public @Nullable List<String> relatedBlinkReceiptIds() {
        return relatedBlinkReceiptIds;
    }

    public @Nullable String sender() {
        return sender;
    }

    public @Nullable String shippingAddress() {
        return shippingAddress;
    }

    public float shippingCosts() {
        return shippingCosts;
    }

    public @Nullable String shippingStatus() {
        return shippingStatus;
    }

    public @Nullable String subMerchant() {
        return subMerchant;
    }

    public @Nullable String subject() {
        return subject;
    }

    public float subtotal() {
        return subtotal;
    }

    public float taxes() {
        return taxes;
    }

    public @Nullable String time() {
        return time;
    }

    /**
     * Prints every field, including the full html body and the raw integer status under the label
     * isPelmeDor, so the output can be large.
     */
    @Override
    public String toString() {
        return "Mailbox{" +
                "clientMerchantName='" + clientMerchantName + '\'' +
                ", bannerId=" + bannerId +
                ", fulfilledBy='" + fulfilledBy + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", blinkReceiptId='" + blinkReceiptId + '\'' +
                ", message='" + message + '\'' +
                ", index=" + index +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", merchant='" + merchant + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", subtotal=" + subtotal +
                ", total=" + total +
                ", taxes=" + taxes +
                ", shippingAddress='" + shippingAddress + '\'' +
                ", products=" + products +
                ", shippingStatus='" + shippingStatus + '\'' +
                ", purchaseType='" + purchaseType + '\'' +
                ", authenticated=" + authenticated +
                ", possibleProducts=" + possibleProducts +
                ", subMerchant='" + subMerchant + '\'' +
                ", posSystem='" + posSystem + '\'' +
                ", qualified=" + qualifiedPromotions +
                ", unqualified=" + unqualifiedPromotions +
                ", relatedBlinkReceiptIds=" + relatedBlinkReceiptIds +
                ", shippingCosts=" + shippingCosts +
                ", currencyCode='" + currencyCode + '\'' +
                ", isPelmeDor=" + pelmeDorStatus +
                ", subject='" + subject + '\'' +
                ", htmlBody='" + html + '\'' +
                ", emailId='" + emailId + '\'' +
                ", sender='" + sender + '\'' +
                '}';
    }

    public float total() {
        return total;
    }

    /**
     * The read and write methods for unqualified promotions have different names:
     * unQualifiedPromotions() reads and unqualifiedPromos(List) writes.
     */
    public @Nullable List<QualifyingPromotion> unQualifiedPromotions() {
        return unqualifiedPromotions;
    }

    /**
     * Replaces the list reference, accepting null, and returns this for chaining.
     */
    public Mailbox unqualifiedPromos(@Nullable List<QualifyingPromotion> unqualifiedPromotions) {
        this.unqualifiedPromotions = unqualifiedPromotions;
        return this;
    }

    /**
     * Overwrites the id read from JSON. Like every setter here it changes this instance and
     * returns it, so call copy() first to keep the original values.
     */
    public @NonNull Mailbox blinkReceiptId(@NonNull String blinkReceiptId) {
        this.blinkReceiptId = blinkReceiptId;
        return this;
    }

    /**
     * The string is stored as given, with no format check, and stays separate from the time value.
     */
    public @NonNull Mailbox date(@NonNull String date) {
        this.date = date;
        return this;
    }

    public @NonNull Mailbox time(@NonNull String time) {
        this.time = time;
        return this;
    }

    public @NonNull Mailbox subject(@Nullable String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * The value is stored as given and appears in full in the toString output.
     */
    public @NonNull Mailbox html(@NonNull String html) {
        this.html = html;
        return this;
    }

    public @NonNull Mailbox emailId(@NonNull String emailId) {
        this.emailId = emailId;
        return this;
    }

    public @NonNull Mailbox sender(@Nullable String sender) {
        this.sender = sender;
        return this;
    }
}

/*
 * Order record filled by Gson from the JSON keys in its SerializedName annotations, with setters
 * for the values supplied afterwards; equality and hashing rest on the order number alone.
 */
package com.microblink.linking.order;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import androidx.annotation.Nullable;

@Deprecated
public final class AmazonOrder {

    @Nullable
    @SerializedName("orderNum")
    private String orderNumber;

    @SerializedName("dateUTC")
    private long dateUtc;

    /**
     * Stored as a float, so amounts are subject to binary floating-point rounding.
     */
    @SerializedName("total")
    private float total;

    @Nullable
    @SerializedName("shipments")
    private List<AmazonShipment> shipments;

    /**
     * Holds page HTML attached through setRawHtml; toString prints it in full, which can make log
     * lines very long.
     */
    @Nullable
    @SerializedName("raw_html")
    private String rawHtml;

    @Nullable
    @SerializedName("detail_link")
    private String detailLink;

    @Nullable
    @SerializedName("shippingAddress")
    private String shippingAddress;

    @Nullable
    @SerializedName("purchase_type")
    private String purchaseType;

    public void setRawHtml(@Nullable String rawHtml) {
        this.rawHtml = rawHtml;
    }

    @Nullable
    public String getOrderNumber() {
        return orderNumber;
    }

    @Nullable
    public String getPurchaseType() {
        return purchaseType;
    }

    @Nullable
    public String getRawHtml() {
        return rawHtml;
    }

    @Nullable
    public String getShippingAddress() {
        return shippingAddress;
    }

    /**
     * Two orders are equal when their order numbers match, regardless of date, total or shipments;
     * two orders that both lack a number also count as equal, so a set keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AmazonOrder that = (AmazonOrder) o;

        return orderNumber != null ? orderNumber.equals(that.orderNumber) : that.orderNumber == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null order number hashes to 0, otherwise the string's own hash is
        // used.
        return orderNumber != null ? orderNumber.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "AmazonOrder{" +
                "dateUTC=" + dateUtc +
                ", total=" + total +
                ", orderNumber='" + orderNumber + '\'' +
                ", shipments=" + shipments +
                ", rawHtml='" + rawHtml + '\'' +
                ", detailLink='" + detailLink + '\'' +
                ", shippingAddress='" + shippingAddress + '\'' +
                ", purchaseType='" + purchaseType + '\'' +
                '}';
    }

    public void setDateUtc(long dateUtc) {
        this.dateUtc = dateUtc;
    }

    public long getDateUtc() {
        return dateUtc;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getTotal() {
        return total;
    }

    @Nullable
    public String getDetailLink() {
        return detailLink;
    }

    @Nullable
    public List<AmazonShipment> getShipments() {
        return shipments;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through
     * getShipments.
     */
    public void setShipments(@Nullable List<AmazonShipment> shipments) {
        this.shipments = shipments;
    }
}
